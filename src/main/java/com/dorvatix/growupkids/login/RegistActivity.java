/*
 * Second registration step: collects and confirms a password for the phone number chosen in the
 * first step. The UserInfo extra carries that number. A confirm tap logs an analytics event and
 * validates the two fields, and valid input opens a message dialog. The dialog's button puts the
 * typed password on the UserInfo, opens InputUserInfoActivity with it and closes this screen; no
 * request is sent from here.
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

import com.baidu.mobstat.StatService;
import com.dorvatix.growupkids.base.BaseActivity;
import com.dorvatix.growupkids.meta.UserInfo;
import com.dorvatix.growupkids.utils.BundleKeys;
import com.dorvatix.growupkids.utils.CustomToast;
import com.dorvatix.growupkids.utils.DialogUtils;
import com.dorvatix.growupkids.utils.MyConstants.TitleBarTheme;
import com.client.growupkids.R;

/**
 * 注册第二步，输入密码界面
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener
{
	private Button sureBtn;
	private EditText pwdAgainEt;
	private EditText pwdEt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step2);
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
		titleText.setText(getString(R.string.regist_title_input_pwd));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			StatService.onEvent(RegistActivity.this, getString(R.string.event_submit_pass_btn), getString(R.string.label_submit_pass_btn));
			// Same rules as in ReSetPasswordActivity: both trimmed fields are required and must
			// match.
			if (checkInput()) {
				DialogUtils.showMsgDialog(this, "注册成功，请建立孩子档案。", new DialogUtils.OnDialogClickListener() {
					
					@Override
					public void onDialogClick(Dialog dialog) {
						startActivity(InputUserInfoActivity.actionToActivity(RegistActivity.this, getUserInfo()));
						// Finishing removes this step from the back stack, so going back from the
						// profile screen skips it.
						finish();
					}
				});
				
			}
			break;
		default:
			break;
		}
	}
	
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
		// Reads the extra on each call and sets the trimmed password on it, so the password
		// travels to the next screen inside UserInfo. The screen must be started through
		// actionToActivity or this extra is null.
		UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra(BundleKeys.USER_INFO);
		userInfo.setPassword(pwdEt.getText().toString().trim());
		return userInfo;
	}
	
	/**
	 * 进入界面
	 * @param context
	 * @param userInfo
	 * @return
	 */
	public static Intent actionToActivity(Context context, UserInfo userInfo) {
		// ValidatePhoneActivity passes a UserInfo that holds only the phone number.
		Intent intent = new Intent(context, RegistActivity.class);
		intent.putExtra(BundleKeys.USER_INFO, userInfo);
		return intent;
	}
	
	@Override
	protected int getTitleStyle()
	{
		return TitleBarTheme.RED_WITH_WAVES;
	}
}
