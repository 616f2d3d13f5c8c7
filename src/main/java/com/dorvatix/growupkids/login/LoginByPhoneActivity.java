/*
 * Signs a user in with a phone number and password. onCreate binds the views and pre-fills the
 * phone field from the "phone" extra. A tap on the confirm button logs an analytics event,
 * validates the input and posts the credentials while a progress dialog shows. A LoginResp success
 * stores the returned user, with its photo total copied onto it, in the application instance and
 * returns to LoginActivity; success and failure both dismiss the dialog. The title-bar register
 * button and the forgot-password button open the registration and password-recovery screens.
 */
package com.dorvatix.growupkids.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.base.BaseActivity;
import com.dorvatix.growupkids.meta.LoginResp;
import com.dorvatix.growupkids.meta.UserInfo;
import com.dorvatix.growupkids.net.HttpUtil;
import com.dorvatix.growupkids.utils.BundleKeys;
import com.dorvatix.growupkids.utils.CustomToast;
import com.dorvatix.growupkids.utils.MyConstants;
import com.dorvatix.growupkids.utils.MyConstants.TitleBarTheme;
import com.dorvatix.growupkids.utils.ProgressUtils;
import com.dorvatix.growupkids.utils.StringUtil;
import com.client.growupkids.R;
import com.loopj.android.http.RequestParams;

/**
 * 手机号登陆页面
 * 
 */
public class LoginByPhoneActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleTv;
	private Button returnBtn;
	private Button rightBtn;
	private Button sureBtn;
	private Button registBtn;

	private EditText usernameEt;
	private EditText pwdEt;
	/**
	 * Set by doreq and dismissed in onSuccess or onFailure; it stays null until the first request,
	 * hence the null checks there.
	 */
	private ProgressDialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_phone);
		findViews();
		initView();
	}
	
	private void findViews() {

		sureBtn = (Button) findViewById(R.id.btn_sure);
		registBtn = (Button) findViewById(R.id.btn_regist);
		usernameEt = (EditText) findViewById(R.id.et_user_name);
		pwdEt = (EditText) findViewById(R.id.et_pwd);

		sureBtn.setOnClickListener(this);
		registBtn.setOnClickListener(this);
		// The forgot-password button is wired without a field because onClick only needs its id.
		findViewById(R.id.btn_forget_pwd).setOnClickListener(this);
	}

	private void initView() {

		// titleText and titleRight are inherited from BaseActivity; the right title button is
		// shown here as a shortcut to registration.
		titleText.setText(getString(R.string.login));
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setText(getString(R.string.regist));
		titleRight.setOnClickListener(this);
		// When the screen is opened through the one-argument actionToActivity there is no "phone"
		// extra, getStringExtra returns null and the field starts empty.
		usernameEt.setText(getIntent().getStringExtra("phone"));
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.title_right:
			startActivity(ValidatePhoneActivity.actionToActivity(this));
			break;
		case R.id.btn_sure:
			StatService.onEvent(LoginByPhoneActivity.this, getString(R.string.event_submit_login_btn), getString(R.string.label_submit_login_btn));
			// Only valid input reaches the network; checkInput has already shown a toast
			// otherwise.
			if (checkInput()) {
				doreq();
			}
			break;
		case R.id.btn_forget_pwd:
			StatService.onEvent(LoginByPhoneActivity.this, getString(R.string.event_forget_btn), getString(R.string.label_forget_btn));
			startActivity(new Intent(this, FindPasswordActivity.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks in order and stops at the first problem, showing one toast: empty phone, then a phone
	 * that StringUtil.isMobileNO rejects, then an empty password. Both fields are trimmed first,
	 * so a field holding only spaces counts as empty.
	 */
	private boolean checkInput() {
		boolean result = false;
		String username = usernameEt.getText().toString().trim();
		String pwd = pwdEt.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			CustomToast.shortShow(getString(R.string.comm_please_input_phone_number));
		} else if (!StringUtil.isMobileNO(username)) {
			CustomToast.shortShow(getString(R.string.comm_please_input_the_correct_phone_number));
		} else if (TextUtils.isEmpty(pwd)) {
			CustomToast.shortShow(getString(R.string.comm_please_input_pwd));
		} else {
			result = true;
		}
		return result;
	}

	private void doreq()
	{
		RequestParams params = new RequestParams();
		// The fields are read and trimmed again, so the values sent match the ones checkInput
		// accepted.
		params.put("telphone", usernameEt.getText().toString().trim());
		params.put("password", pwdEt.getText().toString().trim());

		progress = ProgressUtils.show(this, getString(R.string.comm_loading_login));
		// The activity itself is passed as the handler, and LoginResp.class names the expected
		// response type that onSuccess tests for.
		HttpUtil.post(Config.LOGIN_PHONE_URL, params, LoginResp.class, this);
	}

	@Override
	public void onSuccess(Object resp) {
		super.onSuccess(resp);
		// Any other response type skips the login steps but still reaches the dialog dismissal
		// below.
		if (resp instanceof LoginResp) {
			UserInfo userInfo = ((LoginResp)resp).getUserobj();
			// The photo count comes beside the user object in the response, so it is copied onto
			// UserInfo before the user is stored app-wide.
			userInfo.setPhotototal(((LoginResp) resp).getPhotototal());
			KidsApplication.getInstance().setUserInfo(userInfo);
			CustomToast.shortShow(((LoginResp)resp).getInfo());
			Intent intent = new Intent(LoginByPhoneActivity.this, LoginActivity.class);  
			// With CLEAR_TOP, if a LoginActivity is already in the task, the activities above it
			// are finished, this one included; Launch.LOGIN goes under the BundleKeys.LAUNCH key.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(BundleKeys.LAUNCH, MyConstants.Launch.LOGIN);
			LoginByPhoneActivity.this.startActivity(intent);
		}
		
		if (progress != null) {
			progress.dismiss();
		}
	}

	@Override
	public void onFailure(String info) {
		super.onFailure(info);
		CustomToast.shortShow(info);
		if (progress != null) {
			progress.dismiss();
		}
	}
	
	/**
	 * Pre-fills the phone field through the "phone" extra that initView reads.
	 */
	public static Intent actionToActivity(Context context, String phone)
	{
		Intent intent = new Intent(context, LoginByPhoneActivity.class);
		intent.putExtra("phone", phone);
		return intent;
	}
	
	public static Intent actionToActivity(Context context)
	{
		return new Intent(context, LoginByPhoneActivity.class);
	}
	
	@Override
	protected int getTitleStyle() {
		return TitleBarTheme.RED_WITH_WAVES;
	}
}
