/*
 * Lets the signed-in user edit nickname, gender and birthday and replace the portrait, keeping the
 * UserInfo cached in KidsApplication in step with the server. onCreate binds the views and fills
 * them from that cached UserInfo. Tapping the portrait opens HeadIconActivity, and a new image URI
 * arriving through onNewIntent is uploaded at once. The title-bar button validates and posts the
 * text fields, and onSuccess tells the two replies apart by type and writes the changes back into
 * the cached object. Birthdays come from the server as seconds but are shown and posted as
 * yyyy-MM-dd text.
 */
package com.dorvatix.growupkids.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.base.BaseActivity;
import com.dorvatix.growupkids.meta.UpdateVator;
import com.dorvatix.growupkids.meta.UserInfo;
import com.dorvatix.growupkids.net.AbstractResult;
import com.dorvatix.growupkids.net.HttpUtil;
import com.dorvatix.growupkids.utils.BundleKeys;
import com.dorvatix.growupkids.utils.CustomToast;
import com.dorvatix.growupkids.utils.DialogUtils;
import com.dorvatix.growupkids.utils.ImageLoaderUtils;
import com.dorvatix.growupkids.utils.MyConstants.TitleBarTheme;
import com.dorvatix.growupkids.view.CircleImageView;
import com.dorvatix.growupkids.view.timewheel.WheelTime;
import com.client.growupkids.R;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 修改个人信息 界面
 * 
 */
public class UserInfoActivity extends BaseActivity
		implements View.OnClickListener, DialogUtils.OnTimeDialogClickListener {
	private UserInfo userInfo;// 用户信息
	private EditText nameEt;// 名字
	private TextView birthdayTv;
	private RadioGroup sexRgroup;// 性别
	private CircleImageView potraitIv;// 头像
	private Button updatePotraitBtn;
	private LinearLayout birthdayLayout;// 生日

	/**
	 * Set only in onNewIntent and read by getFilePath, so it holds the last picked image until
	 * another one arrives.
	 */
	private Uri newPotraitUri = null;// 新头像地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		findViews();
		initView();
	}

	/**
	 * 初始化View
	 */
	private void findViews() {

		nameEt = (EditText) findViewById(R.id.et_name);

		// 生日
		birthdayTv = (TextView) findViewById(R.id.et_birthday);
		birthdayLayout = (LinearLayout) findViewById(R.id.layout_birthday);

		sexRgroup = (RadioGroup) findViewById(R.id.rgroup_sex);

		// 更改头像
		updatePotraitBtn = (Button) findViewById(R.id.btn_update_portrait);
		potraitIv = (CircleImageView) findViewById(R.id.iv);

		// 监听事件
		updatePotraitBtn.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		findViewById(R.id.iv).setOnClickListener(this);
	}

	/**
	 * 初始化View
	 */
	private void initView() {

		// 获得用户信息
		titleRight.setText("完成");
		titleText.setText(getString(R.string.user_info));
		userInfo = KidsApplication.getInstance().getUserInfo();
		if (null != userInfo) {
			titleText.setText(userInfo.getNickname());
			nameEt.setText(userInfo.getNickname());
			birthdayTv.setText(getBirthday(userInfo.getBirthdate()));
			if (null != userInfo.getGender()) {
				// The gender string is matched against the tags of the radio buttons, so each
				// button's tag must equal a gender value the server sends.
				sexRgroup.check(sexRgroup.findViewWithTag(userInfo.getGender())
						.getId());
			}
			// 显示用户头像
			mImageLoader.displayImage(userInfo.getPic(), potraitIv,
					ImageLoaderUtils.PORTRAIT_DISPLAY_OPTIONS);
		}
	}

	/**
	 * 客户端获取生日时间(秒),转成 年月日
	 * 
	 * @param birthDate
	 * @return yyyy-MM-dd 格式的生日,为空时返回空串
	 */
	private String getBirthday(String birthDate) {
		String birthday = "";
		if (TextUtils.isEmpty(birthDate)) {
			return birthday;
		}
		// The stored value is in seconds, so it is scaled to milliseconds: "86400" becomes
		// 86,400,000 ms, shown as 1970-01-02 when the default time zone is UTC.
		Date date = new Date(Long.valueOf(birthDate) * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		birthday = sdf.format(date);
		return birthday;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// The chosen portrait comes back as the data URI of a new intent; an intent without data
		// changes nothing and starts no upload.
		Uri uri = intent.getData();
		if (null != uri) {
			newPotraitUri = uri;
			updatePortrait();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right:// 完成修改
			updateUserInfo();
			break;
		case R.id.iv:
			Intent intent = new Intent(this, HeadIconActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_birthday:// 生日
			int year = 0;
			int month = 0;
			int day = 0;
			String time = birthdayTv.getText().toString();
			// Text like "2015-03-08" splits into three parts, giving year 2015, month 3 and day 8;
			// an empty field gives one part, so the dialog opens on today's date instead.
			String[] dateArrays = time.split("-");
			if (dateArrays.length > 2) {
				year = Integer.valueOf(dateArrays[0]);
				month = Integer.valueOf(dateArrays[1]);
				day = Integer.valueOf(dateArrays[2]);
			} else {
				Calendar cal = Calendar.getInstance();
				year = cal.get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, so 1 is added to match the 1–12 months parsed from
				// the text.
				month = cal.get(Calendar.MONTH) + 1;
				day = cal.get(Calendar.DAY_OF_MONTH);
			}
			DialogUtils
					.showDateDialog(this, this, year, month, day);
			break;

		default:
			break;
		}
	}

	/**
	 * 获得新头像的文件
	 * 
	 * @return 新头像文件,没有时返回null
	 */
	private File getFilePath() {

		String path = null;

		if (null != newPotraitUri) {
			// Only the URI's path component is used, taken as a file system path.
			path = newPotraitUri.getPath();
			return new File(path);
		}

		return null;
	}

	/**
	 * 修改头像
	 */
	private void updatePortrait() {
		RequestParams params = new RequestParams();

		// token
		params.put(
				BundleKeys.TOKEN,
				KidsApplication.getInstance().getUserInfo().getToken());

		// 文件路径
		try {
			// The image is sent as a generic binary part named "pic"; a FileNotFoundException is
			// only logged and the request is still posted.
			params.put("pic", getFilePath(), "application/octet-stream");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		HttpUtil.post(Config.UPDATE_VATOR, params, UpdateVator.class, this,
				true);
		// The progress shown here is dismissed in onSuccess or onFailure.
		showProgress("更新头像中");
	}

	/**
	 * 判断输入框中的内容是否合法
	 * 
	 * @return 判断结果 :合法-true 不合法-false
	 */
	private boolean checkInput() {
		boolean res = false;
		// The birthday is checked first, so when both fields are empty only the birthday toast
		// appears.
		if (TextUtils.isEmpty(birthdayTv.getText().toString().trim())) {// 判断生日中的输入的合法性
			CustomToast.shortShow(getString(R.string.please_input_birthday));
		} else if (TextUtils.isEmpty(nameEt.getText().toString().trim())) {// 判断昵称的合法性
			CustomToast.shortShow(getString(R.string.comm_please_input_nick));
		} else {
			res = true;
		}
		return res;
	}

	/**
	 * 修改用户信息
	 */
	private void updateUserInfo() {

		if (checkInput()) {// 判断输入框中的内容是否合法
			RequestParams params = new RequestParams();

			// token
			params.put(BundleKeys.TOKEN, KidsApplication.getInstance()
					.getUserInfo().getToken());

			// 性别
			params.put(
					"gender",
					sexRgroup.findViewById(sexRgroup.getCheckedRadioButtonId())
							.getTag().toString());
			// The birthday is posted as the displayed yyyy-MM-dd text, not as seconds.
			params.put("birthdate", birthdayTv.getText().toString());
			// 昵称
			params.put("nickname", nameEt.getText().toString());
			// 发送请求
			HttpUtil.post(Config.UPDATE_INFO, params, AbstractResult.class,
					this);
			showProgress();
		}
	}

	@Override
	public void onSuccess(Object resp) {
		// 调用父类方法
		super.onSuccess(resp);
		dismissProgress();
		// Replies are told apart by class: an UpdateVator answers the portrait upload, any other
		// AbstractResult answers the info update.
		if (resp instanceof UpdateVator) {// 更换头像
			// 相应新的图片
			String img = ((UpdateVator) resp).getPic();
			// 显示新头像, 对应修改本地缓存
			mImageLoader.displayImage(img, potraitIv);
			userInfo.setPic(img);

			// Writing the object back to the application makes the new portrait visible to other
			// screens that read the cached user.
			KidsApplication.getInstance().setUserInfo(userInfo);
			CustomToast.shortShow(((UpdateVator) resp).info);
		} else if (resp instanceof AbstractResult) {// 修改信息
			// 更新缓存

			userInfo.setGender(sexRgroup
					.findViewById(sexRgroup.getCheckedRadioButtonId()).getTag()
					.toString());
			userInfo.setNickname(nameEt.getText().toString());
			// getTime returns 0 when parsing fails, and the birthdate is then left as it was; a
			// date that maps to exactly 0 seconds is skipped the same way.
			long time = getTime(birthdayTv.getText().toString());
			if (0L != time)
				userInfo.setBirthdate(String.valueOf(time));

			KidsApplication.getInstance().setUserInfo(userInfo);
			titleText.setText(userInfo.getNickname());
			CustomToast.shortShow(((AbstractResult) resp).info);
		}
	}

	/**
	 * Parses yyyy-MM-dd in the default time zone and returns seconds at that day's midnight, the
	 * reverse of getBirthday: "1970-01-02" in UTC gives 86400. It returns 0 when the text cannot
	 * be parsed.
	 */
	private long getTime(String dateStr) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dt1;
		long lTime = 0L;
		try {
			dt1 = sdf.parse(dateStr);
			lTime = dt1.getTime() / 1000;

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return lTime;
	}

	@Override
	public void onFailure(String info) {
		// 调用父类方法
		super.onFailure(info);
		// The server's message is shown and the progress from either request is dismissed.
		CustomToast.shortShow(info);
		dismissProgress();

	}

	/**
	 * 启动
	 * 
	 * @param context
	 */
	public static Intent actionToActivity(Context context) {
		return new Intent(context, UserInfoActivity.class);
	}

	@Override
	protected int getTitleStyle() {
		return TitleBarTheme.BLUE_WITH_WAVES;
	}

	@Override
	public void onTimeDialogClick(Dialog dialog, WheelTime data) {
		String month = "";
		String day = "";
		// Months and days below 10 get a leading zero: month 3 and day 12 give "2015-03-12". This
		// is the same format getBirthday produces and onClick splits.
		if (data.getMonth() < 10) {
			month = "0" + data.getMonth();
		} else {
			month = data.getMonth() + "";
		}
		if (data.getDay() < 10) {
			day = "0" + data.getDay();
		} else {
			day = data.getDay() + "";
		}
		birthdayTv.setText(data.getYear() + "-" + month + "-" + day);
	}
}
