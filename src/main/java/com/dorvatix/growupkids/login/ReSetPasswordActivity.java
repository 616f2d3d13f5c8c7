/*
 * Sets a new password for a verified phone and then logs in with it. The UserInfo extra supplies
 * the telephone, randcode and secretcode. A confirm tap validates the two password fields and
 * posts them together with the typed password to the reset URL. A ReSetPawResp success shows a
 * message dialog, and its button sends a login request with the same phone and password. A
 * LoginResp success stores the user app-wide and returns to LoginActivity. Both requests use this
 * activity as the handler, so one onSuccess serves both and branches on the response type.
 */
package com.dorvatix.growupkids.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.base.BaseActivity;
import com.dorvatix.growupkids.meta.LoginResp;
import com.dorvatix.growupkids.meta.ReSetPawResp;
import com.dorvatix.growupkids.meta.UserInfo;
import com.dorvatix.growupkids.net.HttpUtil;
import com.dorvatix.growupkids.utils.BundleKeys;
import com.dorvatix.growupkids.utils.CustomToast;
import com.dorvatix.growupkids.utils.DialogUtils;
import com.dorvatix.growupkids.utils.MyConstants;
import com.dorvatix.growupkids.utils.MyConstants.TitleBarTheme;
import com.client.growupkids.R;
import com.loopj.android.http.RequestParams;

/**
 * 重设密码
 */
public class ReSetPasswordActivity extends BaseActivity implements View.OnClickListener
{
	private Button sureBtn;
	private EditText pwdAgainEt;
	private EditText pwdEt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpaw);
		findViews();
		initView();
	}

	private void findViews()
	{
		sureBtn = (Button)findViewById(R.id.btn_sure);
		pwdAgainEt = (EditText)findViewById(R.id.et_pwd_again);
		pwdEt = (EditText)findViewById(R.id.et_pwd);
		
		sureBtn.setOnClickListener(this);
	}

	private void initView()
	{
		// The title reuses the registration step's password-entry string.
		titleText.setText(getString(R.string.regist_title_input_pwd));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			if (checkInput()) {
				doResetPawReq();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onSuccess(Object resp) {
		super.onSuccess(resp);
		// Stage one of two: the login request waits until the user presses the dialog button.
		if (resp instanceof ReSetPawResp) {
			DialogUtils.showMsgDialog(this, "密码修改成功", new DialogUtils.OnDialogClickListener() {
				
				@Override
				public void onDialogClick(Dialog dialog) {
					// pwdEt is read again at this point, so the login uses whatever the field
					// holds when the button is pressed.
					doLoginReq();
				}
			});
		}
		
		// Stage two: progress is the inherited dialog field, dismissed once the login reply
		// arrives.
		if (resp instanceof LoginResp) {
			if (progress != null) {
				progress.dismiss();
			}
			UserInfo userInfo = ((LoginResp)resp).getUserobj();
			// As on the phone login screen, the photo total is copied onto the user before it is
			// stored in the application instance.
			userInfo.setPhotototal(((LoginResp) resp).getPhotototal());
			KidsApplication.getInstance().setUserInfo(userInfo);
			Intent intent = new Intent(ReSetPasswordActivity.this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(BundleKeys.LAUNCH, MyConstants.Launch.LOGIN);
			startActivity(intent);
		}
	}

	/**
	 * 发送重设密码请求
	 */
	private void doResetPawReq() {
		RequestParams params = new RequestParams();
		// All three identifiers come from the UserInfo extra, which getUserInfo reads afresh on
		// each call.
		params.put("telphone", getUserInfo().getTelphone());
		params.put("randcode", getUserInfo().getRandcode());
		params.put("secretcode", getUserInfo().getSecretcode());
		params.put("password", pwdEt.getText().toString().trim());
		showProgress();
		HttpUtil.post(Config.RESET_PAW_URL, params, ReSetPawResp.class, this);
	}
	
	/**
	 * 登陆
	 */
	private void doLoginReq()
	{
		RequestParams params = new RequestParams();
		params.put("telphone", getUserInfo().getTelphone());
		params.put("password", pwdEt.getText().toString().trim());
		showProgress();
		HttpUtil.post(Config.LOGIN_PHONE_URL, params, LoginResp.class, this);
	}


	/**
	 * Both fields are trimmed; if either is empty the enter-password toast shows, otherwise they
	 * must be equal. For example, "abc12" and "abc13" give the mismatch toast and return false.
	 */
	private boolean checkInput() {
		boolean result = false;
		String pwd = pwdEt.getText().toString().trim();
		String pwdAgain = pwdAgainEt.getText().toString().trim();
		if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwdAgain)) {
			CustomToast.shortShow(getString(R.string.comm_please_input_pwd));
		} else if (!pwd.equals(pwdAgain)) {
			CustomToast.shortShow(getString(R.string.comm_enter_the_password_twice_inconsistent));
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * @return UserInfo
	 */
	private UserInfo getUserInfo() {
		// Returns null if the screen was started without the USER_INFO extra, so it should be
		// opened through actionToActivity.
		return (UserInfo) getIntent().getSerializableExtra(BundleKeys.USER_INFO);
	}
	
	/**
	 * 进入界面
	 * @param context
	 * @param userInfo
	 * @return
	 */
	public static Intent actionToActivity(Context context, UserInfo userInfo) {
		// The UserInfo passed here must carry the telephone, randcode and secretcode that the
		// reset request sends.
		Intent intent = new Intent(context, ReSetPasswordActivity.class);
		intent.putExtra(BundleKeys.USER_INFO, userInfo);
		return intent;
	}
	
	@Override
	protected int getTitleStyle()
	{
		return TitleBarTheme.RED_WITH_WAVES;
	}
}
