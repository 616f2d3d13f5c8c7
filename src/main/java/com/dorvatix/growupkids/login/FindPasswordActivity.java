/*
 * Runs the two-step password recovery. The user enters a phone number and asks for a verification
 * code, which starts a 60-second countdown and blocks repeat requests until it ends. Submitting
 * the phone number and code posts them to the server. HttpUtil reports back through onSuccess and
 * onFailure, which act on the response type: a GetVarCodeResp only shows its info text. A
 * VarCodeResp builds a UserInfo from the phone number and the server's randcode and secretcode,
 * then opens ReSetPasswordActivity and closes this screen.
 */
package com.dorvatix.growupkids.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.base.BaseActivity;
import com.dorvatix.growupkids.meta.GetVarCodeResp;
import com.dorvatix.growupkids.meta.UserInfo;
import com.dorvatix.growupkids.meta.VarCodeResp;
import com.dorvatix.growupkids.net.HttpUtil;
import com.dorvatix.growupkids.utils.CustomToast;
import com.dorvatix.growupkids.utils.MyConstants.TitleBarTheme;
import com.client.growupkids.R;
import com.loopj.android.http.RequestParams;

/**
 * 找回密碼
 *
 */
public class FindPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private Button sureBtn, getCodeBtn;
	private EditText usernameEt, codeEt;
	private TextView timeTv;
	/**
	 * Created anew for each code request; it stays non-null after its countdown ends.
	 */
	private MyCount myCount;
	private ProgressDialog progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_find_password);
		findViews();
		initView();
	}

	private void findViews() {
		sureBtn = (Button) findViewById(R.id.btn_sure);
		getCodeBtn = (Button) findViewById(R.id.btn_get_code);
		usernameEt = (EditText) findViewById(R.id.et_user_name);
		codeEt = (EditText) findViewById(R.id.et_code);
		timeTv = (TextView) findViewById(R.id.tv_time);

		sureBtn.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
	}

	private void initView() {
		titleText.setText(getString(R.string.get_code));
		titleRight.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right:
			finish();
			break;

		case R.id.btn_get_code:
			if (checkNumber()) {
				// Sends a request only if no countdown was ever started, or the last one finished
				// and hid timeTv. Taps during the 60 seconds are ignored without a message.
				if(myCount == null || timeTv.getVisibility() != View.VISIBLE){
				doGetCodeReq();
				}
			}
			break;

		case R.id.btn_sure:// 提交
			if (checkInput()) {
				doVarCodeReq();
			}
			break;


		default:
			break;
		}

	}

	/**
	 * The toast names the first empty field, the phone number before the code; it returns true
	 * only when both are filled.
	 */
	private boolean checkInput() {
		String username = usernameEt.getText().toString().trim();
		String code = codeEt.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			CustomToast.shortShow(getString(R.string.comm_please_input_phone_number));
		} else if (TextUtils.isEmpty(code)) {
			CustomToast.shortShow(getString(R.string.comm_please_input_ver));
		} else {
			return true;
		}

		return false;
	}
	
	private boolean checkNumber() {
		String username = usernameEt.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			CustomToast.shortShow(getString(R.string.comm_please_input_phone_number));
		} else {
			return true;
		}

		return false;
	}
	

	private void doGetCodeReq(){
		// 60000 ms in total with 1000 ms ticks gives a one-minute lockout. It starts before the
		// request is sent, so it runs even if the request fails.
		myCount = new MyCount(60000, 1000);  
		timeTv.setVisibility(View.VISIBLE);
        myCount.start();  
		RequestParams params = new RequestParams();
		params.put("telphone", usernameEt.getText().toString().trim());
		showProgress();
		// Passing this as the callback routes the result to onSuccess or onFailure below.
		HttpUtil.post(Config.GET_VALIDATE_CODE_URL, params, GetVarCodeResp.class, this);
	}
	
	private void doVarCodeReq() {
		RequestParams params = new RequestParams();
		params.put("telphone", usernameEt.getText().toString().trim());
		params.put("code", codeEt.getText().toString().trim());
		showProgress();
		HttpUtil.post(Config.VALIDATE_CODE_URL, params, VarCodeResp.class, this);
	}
	
	@Override
	public void onSuccess(final Object resp) {
		super.onSuccess(resp);
		// The two checks are independent instanceof tests, so each response type is handled by its
		// own branch.
		if(resp instanceof GetVarCodeResp) {
			CustomToast.shortShow(((GetVarCodeResp) resp).getInfo());
		}
		if(resp instanceof VarCodeResp){
			startActivity(ReSetPasswordActivity.actionToActivity(this, getUserInfo((VarCodeResp)resp)));
			// Closing here means Back from the reset screen does not return to code entry.
			finish();
		}
		if(progress != null) {
			progress.dismiss();
		}
	}



	@Override
	public void onFailure(final String info) {
		super.onFailure(info);
		CustomToast.shortShow(info);
		if(progress != null) {
			progress.dismiss();
		}
	}
	
	/**
	 * Reads the phone number from the field when the response arrives, not from the value that was
	 * submitted.
	 */
	private UserInfo getUserInfo(VarCodeResp resp){
		UserInfo userInfo = new UserInfo();
		userInfo.setTelphone(usernameEt.getText().toString().trim());
		userInfo.setRandcode(resp.getRandcode());
		userInfo.setSecretcode(resp.getSecretcode());
		return userInfo;
	}
	

	public static Intent actionToActivity(Context context) {
		return new Intent(context, FindPasswordActivity.class);
	}

	@Override
	protected int getTitleStyle() {
		return TitleBarTheme.RED_WITH_WAVES;
	}
	
    /*定义一个倒计时的内部类*/  
    class MyCount extends CountDownTimer {            
        public MyCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);              
        }  
        @Override  
        public void onFinish() {      
        	// Hiding timeTv is what lets onClick send the next code request.
        	timeTv.setVisibility(View.INVISIBLE);
        }  
      
        @Override  
        public void onTick(long millisUntilFinished){  
        	// Integer division floors the seconds: 45300 ms remaining shows 45.
        	timeTv.setText("请在" + millisUntilFinished / 1000 + "秒后重新获取");  
        }  
    }   
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Stops the countdown so its callbacks do not touch views after the activity is gone.
    	if (myCount != null) {
			myCount.cancel();
		}
    }  
	
	

}
