/*
 * First registration step: takes a phone number and checks it with the server before moving on. A
 * confirm tap logs an analytics event, validates the number and posts it while a progress dialog
 * shows. Success opens RegistActivity with a fresh UserInfo holding the phone number and closes
 * this screen. Failure dismisses the dialog and shows the returned message as a toast.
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

import com.baidu.mobstat.StatService;
import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.base.BaseActivity;
import com.dorvatix.growupkids.meta.UserInfo;
import com.dorvatix.growupkids.net.AbstractResult;
import com.dorvatix.growupkids.net.HttpUtil;
import com.dorvatix.growupkids.utils.CustomToast;
import com.dorvatix.growupkids.utils.MyConstants.TitleBarTheme;
import com.dorvatix.growupkids.utils.ProgressUtils;
import com.dorvatix.growupkids.utils.StringUtil;
import com.client.growupkids.R;
import com.loopj.android.http.RequestParams;

/**
 * 注册第一步，输入手机号界面
 * 
 */
public class ValidatePhoneActivity extends BaseActivity implements View.OnClickListener
{
	private Button sureBtn;
	private EditText userNameEt;
	/**
	 * Null until doreq shows the dialog, hence the null checks in the callbacks.
	 */
	private ProgressDialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step1);
		findViews();
	}

	private void findViews()
	{
		// The title is set here because this screen has no separate initView step.
		titleText.setText(getString(R.string.input_phone));
		sureBtn = (Button)findViewById(R.id.btn_sure);
		userNameEt = (EditText)findViewById(R.id.et_user_name);
		sureBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			StatService.onEvent(ValidatePhoneActivity.this, getString(R.string.event_input_telphone_btn), getString(R.string.label_input_telphone_btn));
			if (checkInput()) {
				doreq();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The number is trimmed; an empty value gives the enter-phone toast, otherwise
	 * StringUtil.isMobileNO must accept it.
	 */
	private boolean checkInput() {
		boolean result = false;
		String text = userNameEt.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			CustomToast.shortShow(getString(R.string.comm_please_input_phone_number));
		} else if (!StringUtil.isMobileNO(text)) {
			CustomToast.shortShow(getString(R.string.comm_please_input_the_correct_phone_number));
		} else {
			result = true;
		}
		return result;
	}
	
	private void doreq() {
		UserInfo userInfo = getUserInfo();
		RequestParams params = new RequestParams();
		// Only the phone number is sent, and AbstractResult.class is the response type because
		// onSuccess reads nothing from the body.
		params.put("telphone", userInfo.getTelphone());
		progress = ProgressUtils.show(this, getString(R.string.comm_loading));
		HttpUtil.post(Config.VALIDATE_PHONE_URL, params, AbstractResult.class, this);
	}
	
	@Override
	public void onSuccess(Object resp) {
		super.onSuccess(resp);
		// Any success moves on whatever the response object is. The UserInfo is rebuilt from the
		// field, so RegistActivity gets the number as the field holds it at this moment.
		startActivity(RegistActivity.actionToActivity(this, getUserInfo()));
		finish();
		if (progress != null) {
			progress.dismiss();
		}
	}
	
	@Override
	public void onFailure(String info, int errorCode) {
		// The error code is passed on to the base class but not used here; only the message is
		// shown.
		super.onFailure(info, errorCode);
		if (progress != null) {
			progress.dismiss();
		}
		CustomToast.shortShow(info);
	}
	
	private UserInfo getUserInfo() {
		// Each call builds a new UserInfo with only the telephone set.
		UserInfo userInfo = new UserInfo();
		userInfo.setTelphone(userNameEt.getText().toString().trim());
		return userInfo;
	}
	
	public static Intent actionToActivity(Context context)
	{
		return new Intent(context, ValidatePhoneActivity.class);
	}
	
	@Override
	protected int getTitleStyle()
	{
		return TitleBarTheme.RED_WITH_WAVES;
	}
}
