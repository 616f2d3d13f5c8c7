/*
 * Last registration step: collects a nickname, a gender and a birthday, and merges them into the
 * UserInfo passed in the intent. It then posts the registration. After a RegistResp it logs in at
 * once, through WeChat if the UserInfo has an openid and by phone and password if not. After a
 * LoginResp it stores the user in KidsApplication. On the WeChat path it opens WorkSpaceActivity
 * and asks the registered callback to finish. On the phone path it returns to LoginActivity with
 * the LOGIN launch flag, and LoginActivity goes on to the workspace. Each request replaces the
 * single progress dialog, and every response dismisses it or the next one.
 */
package com.dorvatix.growupkids.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.base.BaseActivity;
import com.dorvatix.growupkids.meta.LoginResp;
import com.dorvatix.growupkids.meta.RegistResp;
import com.dorvatix.growupkids.meta.UserInfo;
import com.dorvatix.growupkids.net.HttpUtil;
import com.dorvatix.growupkids.utils.BundleKeys;
import com.dorvatix.growupkids.utils.CustomToast;
import com.dorvatix.growupkids.utils.DialogUtils;
import com.dorvatix.growupkids.utils.MyConstants;
import com.dorvatix.growupkids.utils.MyConstants.TitleBarTheme;
import com.dorvatix.growupkids.utils.ProgressUtils;
import com.dorvatix.growupkids.utils.ShareManager;
import com.dorvatix.growupkids.view.timewheel.WheelTime;
import com.dorvatix.growupkids.workspace.WorkSpaceActivity;
import com.client.growupkids.R;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.Calendar;

public class InputUserInfoActivity extends BaseActivity implements
		View.OnClickListener, DialogUtils.OnTimeDialogClickListener {

	private Button sureBtn;
	private EditText nickEt;
	private RadioGroup sexGroup;
	private TextView birthdayTv;
	private IWXAPI iwxapi;
	/**
	 * The dialog of the latest request; wechatLogin and phoneLogin overwrite it with a new one.
	 */
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register_step3);
		findViews();
		initView();
	}

	private void findViews() {
		sureBtn = (Button) findViewById(R.id.btn_sure);
		nickEt = (EditText) findViewById(R.id.et_nick);
		sexGroup = (RadioGroup) findViewById(R.id.rgroup_sex);
		birthdayTv = (TextView) findViewById(R.id.et_birthday);

		sureBtn.setOnClickListener(this);
		birthdayTv.setOnClickListener(this);
	}

	private void initView() {
		titleText.setText(getString(R.string.user_info));
		iwxapi = ShareManager.getIWXAPI(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:// 儲存會員資訊
			// The statistics event is recorded before validation, so rejected taps are counted
			// too.
			StatService.onEvent(this, getString(R.string.event_submit_userinfo_btn), getString(R.string.label_submit_userinfo_btn));
			if (checkInput()) {
				doreq();
			}
			break;
			
		case R.id.et_birthday://选择生日
			// Reuses a date already picked: "2015-03-08" gives 2015, 3, 8. With no date yet, today
			// is used, and 1 is added because Calendar.MONTH starts at 0, so the dialog always
			// gets a 1-based month.
			String[] dateArrays = birthdayTv.getText().toString().split("-");
			int year = 0, month = 0 , day = 0;
			if(dateArrays.length > 2) {
				year = Integer.valueOf(dateArrays[0]);
				month = Integer.valueOf(dateArrays[1]);
				day = Integer.valueOf(dateArrays[2]);
			}else {
				Calendar cal = Calendar.getInstance();
				year = cal.get(Calendar.YEAR);
				month = cal.get(Calendar.MONTH)+1;
				day = cal.get(Calendar.DAY_OF_MONTH);
			}
			DialogUtils.showDateDialog(this, this, year ,month , day);
			break;


		default:
			break;
		}
	}
	
	
	private boolean checkInput() {
		String nick = nickEt.getText().toString().trim();
		if (TextUtils.isEmpty(nick)) {
			CustomToast.shortShow(getString(R.string.comm_please_input_nick));
		} else {
			return true;
		}
		return false;
	}

	
	private UserInfo getUserInfo(){
		// Every call reads the intent extra again and writes the current field values into it. The
		// gender comes from the checked button's tag, so a radio button must be checked.
		UserInfo userInfo = (UserInfo)getIntent().getSerializableExtra(BundleKeys.USER_INFO);
		userInfo.setNickname(nickEt.getText().toString().trim());
		userInfo.setBirthdate(birthdayTv.getText().toString().trim());
		String tag = sexGroup.findViewById(
				sexGroup.getCheckedRadioButtonId()).getTag().toString();
		userInfo.setGender(tag);
		return userInfo;
	}
	
	private void doreq() {
		UserInfo userInfo = getUserInfo();
		RequestParams params = new RequestParams();
		params.put("telphone", userInfo.getTelphone());
		params.put("password", userInfo.getPassword());
		params.put("gender", userInfo.getGender());
		params.put("birthdate", userInfo.getBirthdate());
		params.put("nickname",userInfo.getNickname());
		params.put("openid", userInfo.getOpenid());
		progress = ProgressUtils.show(this, getString(R.string.comm_loading_regist));
		HttpUtil.post(Config.REGIST_URL, params, RegistResp.class, this);
	}

	@Override
	public void onSuccess(Object resp) {
		super.onSuccess(resp);
		if(progress != null) {
			progress.dismiss();
		}
		if(resp instanceof RegistResp) {
			CustomToast.shortShow(((RegistResp) resp).getInfo());
			// A non-empty openid chooses WeChat login; otherwise the phone number and password
			// that came in the intent's UserInfo are used.
			if (!TextUtils.isEmpty(getUserInfo().getOpenid())) {
				wechatLogin(getUserInfo().getOpenid());
			} else {
				phoneLogin(getUserInfo().getTelphone(), getUserInfo().getPassword());
			}
		}else if(resp instanceof LoginResp) {
			UserInfo userInfo = ((LoginResp) resp).getUserobj();
			// The photo total comes on the response rather than inside the user object, so it is
			// copied in before the user is stored application-wide.
			userInfo.setPhotototal(((LoginResp) resp).getPhotototal());
			KidsApplication.getInstance().setUserInfo(userInfo);
			CustomToast.shortShow(((LoginResp) resp).getInfo());
			if (!TextUtils.isEmpty(getUserInfo().getOpenid())) {
				Intent intent = new Intent(this, WorkSpaceActivity.class);
				startActivity(intent);
				// Lets the LoginActivity that registered itself close, so it does not stay under
				// the workspace.
				if (MyConstants.callbackListener != null) {
					MyConstants.callbackListener.Finish(MyConstants.Launch.LOGIN);
				}
				finish();
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				// CLEAR_TOP returns to the LoginActivity already in the task, and LAUNCH=LOGIN
				// makes its onNewIntent continue to WorkSpaceActivity.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(BundleKeys.LAUNCH, MyConstants.Launch.LOGIN);
				startActivity(intent);
			}
			
		}
	}

	// 微信登录
	private void wechatLogin(String openId) {
		RequestParams params = new RequestParams();
		params.put("openid", openId);
		HttpUtil.post(Config.WECHAT_LOGIN, params, LoginResp.class, this);
		progress = ProgressUtils.show(this,
				getString(R.string.comm_loading_login));
	}
	
	private void phoneLogin(String telphone , String pwd) {
		RequestParams params = new RequestParams();
		params.put("telphone", telphone);
		params.put("password", pwd);
		progress = ProgressUtils.show(this,
				getString(R.string.comm_loading_login));
		HttpUtil.post(Config.LOGIN_PHONE_URL, params, LoginResp.class, this);
	}

	@Override
	public void onFailure(String info) {
		super.onFailure(info);
		CustomToast.shortShow(info);
		if(progress != null) {
			progress.dismiss();
		}
	}
	
	public static Intent actionToActivity(Context context , UserInfo userInfo) {
		Intent intent = new Intent(context, InputUserInfoActivity.class);
		intent.putExtra(BundleKeys.USER_INFO, userInfo);
		return intent;
	}
	
	@Override
	protected int getTitleStyle() {
		return TitleBarTheme.RED_WITH_WAVES;
	}

	@Override
	public void onTimeDialogClick(Dialog dialog, WheelTime data) {
		String monthStr,dayStr;
		// Months and days under 10 get a leading zero: 2015/3/8 becomes "2015-03-08", the form the
		// birthday click handler splits and parses back.
		if(data.getMonth() < 10) {
			monthStr = "0" + data.getMonth() ;
		}else {
			monthStr = data.getMonth() + "";
		}
		if(data.getDay() < 10) {
			dayStr = "0" + data.getDay();
		}else {
			dayStr = data.getDay()+ "";
		}
		birthdayTv.setText(data.getYear()+ "-" + monthStr + "-"+dayStr);
	}

}
