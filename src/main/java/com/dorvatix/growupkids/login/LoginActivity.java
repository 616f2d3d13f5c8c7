/*
 * Entry screen offering three paths: WeChat sign-in through the WeChat SDK, phone login on its own
 * screen, or going straight to WorkSpaceActivity without logging in. It stores itself in the
 * static MyConstants.callbackListener, so later screens can close it through Finish(LOGIN). It
 * clears that reference on destroy only if it still holds it. When a later screen brings it back
 * with LAUNCH=LOGIN, onNewIntent continues to the workspace and closes it.
 */
package com.dorvatix.growupkids.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorvatix.growupkids.base.BaseActivity;
import com.dorvatix.growupkids.meta.LoginResp;
import com.dorvatix.growupkids.net.HttpUtil;
import com.dorvatix.growupkids.utils.BundleKeys;
import com.dorvatix.growupkids.utils.MyConstants;
import com.dorvatix.growupkids.utils.PhoneUtils;
import com.dorvatix.growupkids.utils.ShareManager;
import com.dorvatix.growupkids.workspace.WorkSpaceActivity;
import com.client.growupkids.R;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.Calendar;

/**
 * 登入
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener , MyConstants.CallBackListener {

	private Button phoneBtn, wexinBtn, skipBtn;
	private TextView verTv;
	private IWXAPI iwxapi;
	/**
	 * Today's date, taken at creation; mMonth keeps Calendar's 0-based month.
	 */
	private int mYear, mMonth, mDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_login);
		findViews();
		initView();

		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	private void findViews() {
		phoneBtn = (Button) findViewById(R.id.btn_phone);
		wexinBtn = (Button) findViewById(R.id.btn_wexin);
		skipBtn = (Button) findViewById(R.id.btn_skip);
		verTv = (TextView) findViewById(R.id.tv_version);
		phoneBtn.setOnClickListener(this);
		wexinBtn.setOnClickListener(this);
		skipBtn.setOnClickListener(this);
	}

	private void initView() {
		verTv.setText(getString(R.string.login_version, PhoneUtils.getVersion()));
		iwxapi = ShareManager.getIWXAPI(this);

		// The newest LoginActivity to reach initView becomes the one later screens can close.
		MyConstants.callbackListener = this;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_wexin:
			StatService.onEvent(this, getString(R.string.event_login_btn), getString(R.string.label_login_btn));
			wechatLogin();
			break;
		case R.id.btn_phone:
			StatService.onEvent(this, getString(R.string.event_telphone_btn), getString(R.string.label_telphone_btn));
			startActivity(LoginByPhoneActivity.actionToActivity(this));
			break;

		case R.id.btn_skip:// 沒有登入過直接開啟實景空間
				startActivity(new Intent(this, WorkSpaceActivity.class));
				finish();
			break;

		default:
			break;
		}
	}

	private void wechatLogin() {
		SendAuth.Req req = new SendAuth.Req();
		// The scope asks WeChat for access to the user's profile; the state string comes back
		// unchanged with the auth response.
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		iwxapi.sendReq(req);
	}

	/** 请求 */
	private void doreq() {

		RequestParams params = new RequestParams();

		HttpUtil.post("", params, LoginResp.class, this);

	}

	public static Intent actionToActivity(Context context) {
		return new Intent(context, LoginActivity.class);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getIntExtra defaults to 0, so only an intent that sets LAUNCH to LOGIN moves on to the
		// workspace.
		if (intent != null && MyConstants.Launch.LOGIN == intent.getIntExtra(BundleKeys.LAUNCH, 0)) {
			startActivity(new Intent(this, WorkSpaceActivity.class));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The finished screen lets go of the callback, unless a newer one took it.
		if (MyConstants.callbackListener == this) {
			MyConstants.callbackListener = null;
		}
	}

	@Override
	public void Finish(int launch) {
		// Other launch codes leave this screen open.
		if(launch == MyConstants.Launch.LOGIN) {
			finish();
		}
	}

}
