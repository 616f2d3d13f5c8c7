/*
 * Shows the cached user's portrait, nickname, age in years and album count, and sends taps to the
 * profile, album, photo and settings screens. Views are bound once in onCreate, but initView runs
 * on every onResume. It fills the fields from the user cached in KidsApplication, then posts an
 * album request whose reply arrives in onSuccess. That reply replaces the album count, writes it
 * back into the cached user, and stores the version's Android link data in mAndroid, which the
 * settings tap passes to SettingAcivity.
 */
package com.dorvatix.growupkids.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.base.BaseActivity;
import com.dorvatix.growupkids.meta.MyAlbumResp;
import com.dorvatix.growupkids.meta.UserInfo;
import com.dorvatix.growupkids.net.AbstractResult;
import com.dorvatix.growupkids.net.HttpUtil;
import com.dorvatix.growupkids.utils.ImageLoaderUtils;
import com.dorvatix.growupkids.utils.MyConstants.TitleBarTheme;
import com.client.growupkids.R;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;

public class PersonalSquareActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView iv;
	private TextView nickTv;
	private TextView ageTv;
	private TextView albumTv;

	private Button checkAlbumBtn;
	private Button checkPhotoBtn;
	private Button settingBtn;

	private LinearLayout userInfoLayout;

	private Button titleLeft;

	/**
	 * Version link data from the latest album reply; null until a reply arrives or the settings
	 * button is first tapped, which then fills it with an empty instance.
	 */
	private AbstractResult.Version.Android mAndroid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_square);
		findViews();
	}

	private void findViews() {
		iv = (ImageView) findViewById(R.id.iv);
		nickTv = (TextView) findViewById(R.id.tv_nick);
		albumTv = (TextView) findViewById(R.id.tv_album);
		ageTv = (TextView) findViewById(R.id.tv_age);

		checkAlbumBtn = (Button) findViewById(R.id.btn_check_photo_album);
		checkPhotoBtn = (Button) findViewById(R.id.btn_check_photo);
		settingBtn = (Button) findViewById(R.id.btn_setting);

		userInfoLayout = (LinearLayout) findViewById(R.id.layout_userinfo);

		titleLeft = (Button) findViewById(R.id.title_left);

		checkAlbumBtn.setOnClickListener(this);
		checkPhotoBtn.setOnClickListener(this);
		settingBtn.setOnClickListener(this);
		userInfoLayout.setOnClickListener(this);
		titleLeft.setOnClickListener(this);

		titleText.setText(getString(R.string.personal_square));
		titleLeft.setText(getString(R.string.home_pager));
	}

	@Override
	protected void onResume() {
		super.onResume();
		initView();
	}

	/**
	 * Runs on every resume, so edits made in the screens opened from here show when the user
	 * returns. With no cached user the defaults apply (empty nick, 0 for age and album), no
	 * portrait is loaded and no request is sent.
	 */
	private void initView() {
		UserInfo userInfo = KidsApplication.getInstance().getUserInfo();
		String nick = "";
		String album = String.valueOf(0);
		String age = String.valueOf(0);
		if (userInfo != null) {
			nick = userInfo.getNickname();
			age = String.valueOf(getAge(userInfo.getBirthdate()));
			// A missing or empty cached total shows as 0 until the server reply supplies the real
			// count.
			if (TextUtils.isEmpty(userInfo.getPhotototal())) {
				album = "0";
			} else {
				album = userInfo.getPhotototal();
			}
			mImageLoader.displayImage(userInfo.getPic(), iv,
					ImageLoaderUtils.PORTRAIT_DISPLAY_OPTIONS);
			// The cached values set here are shown first; onSuccess later overwrites the album
			// text with the server total.
			doReqList();
		}
		nickTv.setText(nick);
		albumTv.setText(getString(R.string.user_theme_album, album));
		ageTv.setText(getString(R.string.user_age, age));

	}

	/**
	 * Counts calendar years only, ignoring month and day, so a birth timestamp in December of last
	 * year already gives 1 in January. Null or empty input gives 0, while a non-numeric string
	 * makes Long.valueOf throw NumberFormatException, which is not caught here. Both years are
	 * read in the device's default time zone.
	 */
	private int getAge(String birthDate) {
		if (TextUtils.isEmpty(birthDate)) {
			return 0;
		}
		Calendar cal = Calendar.getInstance();
		int cYear = cal.get(Calendar.YEAR);
		// birthDate is a Unix timestamp in seconds
		cal.setTimeInMillis(Long.valueOf(birthDate) * 1000L);
		int bYear = cal.get(Calendar.YEAR);
		return cYear - bYear;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.layout_userinfo:
			StatService.onEvent(this,
					getString(R.string.event_usercenter_view_info_btn),
					getString(R.string.label_usercenter_view_info_btn));
			startActivity(UserInfoActivity.actionToActivity(this));
			break;
		case R.id.btn_check_photo_album:
			StatService.onEvent(this,
					getString(R.string.event_usercenter_view_photolist_btn),
					getString(R.string.label_usercenter_view_photolist_btn));
			startActivity(MyAlbumActivity.actionToActivity(this));
			break;
		case R.id.btn_check_photo:
			StatService.onEvent(this,
					getString(R.string.event_usercenter_view_imagelist_btn),
					getString(R.string.label_usercenter_view_imagelist_btn));
			startActivity(new Intent(PersonalSquareActivity.this,
					MyPhotosActivity.class));
			break;
		case R.id.btn_setting:
			// If no album reply has arrived yet, an empty link object is created so the extra
			// passed to SettingAcivity is never null.
			if (mAndroid == null) {
				mAndroid = new AbstractResult.Version.Android();
			}
			StatService.onEvent(this,
					getString(R.string.event_usercenter_config_btn),
					getString(R.string.label_usercenter_config_btn));
			startActivity(SettingAcivity.actionToActivity(this).putExtra(
					"android", mAndroid));
			break;
		default:
			break;
		}
	}

	public static Intent actionToActivity(Context context) {
		return new Intent(context, PersonalSquareActivity.class);
	}

	@Override
	protected int getTitleStyle() {
		return TitleBarTheme.BLUE_WITH_WAVES;
	}

	/**
	 * Asks for page 1 of the user's album list, of which only the total and the version are used.
	 * This activity is passed as the callback, so the reply reaches its onSuccess override.
	 */
	private void doReqList() {
		RequestParams params = new RequestParams();
		params.put("token", getToken());
		params.put("pageno", "1");
		HttpUtil.post(Config.MY_ALBUM, params, MyAlbumResp.class, this);
	}

	@Override
	public void onSuccess(Object resp) {
		super.onSuccess(resp);
		dismissProgress();
		// Only album replies are handled. The total is both shown and saved into the cached user,
		// so the next initView shows it before a new reply comes back.
		if (resp instanceof MyAlbumResp) {
			mAndroid = ((MyAlbumResp) resp).getVersion().getAndroid();
			String totalStr = ((MyAlbumResp) resp).total;
			if (totalStr != null) {
				albumTv.setText(getString(R.string.user_theme_album, totalStr));
				UserInfo userInfo = KidsApplication.getInstance().getUserInfo();
				userInfo.setPhotototal(totalStr);
				KidsApplication.getInstance().setUserInfo(userInfo);
			}
		}
	}
}
