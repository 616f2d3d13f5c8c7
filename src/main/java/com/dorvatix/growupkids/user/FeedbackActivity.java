/*
 * Dialog-styled feedback form. Send checks the text and the email first, then posts them with the
 * user's token and shows a progress indicator. A reply of type AbstractResult shows its info
 * message and closes the screen; a failure shows its message and keeps the form open for another
 * try.
 */
package com.dorvatix.growupkids.user;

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
import com.dorvatix.growupkids.net.AbstractResult;
import com.dorvatix.growupkids.net.HttpUtil;
import com.dorvatix.growupkids.utils.BundleKeys;
import com.dorvatix.growupkids.utils.CustomToast;
import com.dorvatix.growupkids.utils.StringUtil;
import com.client.growupkids.R;
import com.loopj.android.http.RequestParams;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private Button sendBtn;
	private Button finishBtn;
	private EditText feedbackEt;
	private EditText emailEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate because Android applies a theme only if it is set
		// before the content is built.
		hideTitle();
		setTheme(R.style.cusDialog);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		findViews();
	}

	private void findViews() {
		sendBtn = (Button) findViewById(R.id.btn_send);
		finishBtn = (Button) findViewById(R.id.btn_finish);
		feedbackEt = (EditText) findViewById(R.id.et_feedback);
		emailEt = (EditText) findViewById(R.id.et_email);
		finishBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			onBackPressed();
			break;
		case R.id.btn_send:
			doReq();
			break;
		}
	}
	
	/**
	 * Checks stop at the first problem, so only one message is shown at a time; both fields are
	 * trimmed before they are checked.
	 */
	private boolean checkInput(){
		String email = emailEt.getText().toString().trim();
		String content= feedbackEt.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			CustomToast.shortShow("请输入反馈内容");
			return false;
		}
		// Counts UTF-16 characters: exactly 1000 passes and 1001 is rejected.
		if (content.length()>1000) {
			CustomToast.shortShow("反馈内容不能超过1000字");
			return false;
		}
		if (TextUtils.isEmpty(email)) {
			CustomToast.shortShow("请输入email地址");
			return false;
		}
		if (!StringUtil.isEmail(email)) {
			CustomToast.shortShow("请输入正确email地址");
			return false;
		}
		return true;
	}
	
	private void doReq(){
		if (checkInput()) {
			RequestParams params = new RequestParams();
			// The token is read from the current user at send time.
			params.put(BundleKeys.TOKEN, KidsApplication.getInstance()
					.getUserInfo().getToken());
			// Read and trimmed again here, so the values sent match the ones just checked.
			params.put("content", feedbackEt.getText().toString().trim());
			params.put("email", emailEt.getText().toString().trim());
			HttpUtil.post(Config.FEED_BACK, params, AbstractResult.class,
					this);
			// Shown after the request starts; onSuccess and onFailure both dismiss it.
			showProgress();
		}
	}

	@Override
	public void onSuccess(Object resp) {
		super.onSuccess(resp);
		dismissProgress();
		// A reply of any other type only clears the progress indicator and leaves the form open.
		if (resp instanceof AbstractResult) {
				CustomToast.shortShow(((AbstractResult)resp).info);
				onBackPressed();
		}
	}

	@Override
	public void onFailure(String info) {
		super.onFailure(info);
		dismissProgress();
		// The form stays open, so the user can send again.
		CustomToast.shortShow(info);
	}

	/**
	 * Callers start the screen with this intent.
	 */
	public static Intent actionToActivity(Context context) {
		return new Intent(context, FeedbackActivity.class);
	}

}
