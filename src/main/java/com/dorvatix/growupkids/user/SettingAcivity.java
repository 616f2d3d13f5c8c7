/*
 * Settings screen offering about, review, data-privacy and FAQ web pages, app sharing, feedback,
 * the public-album switch, cache clearing and logout. The four page links come from the version
 * data that PersonalSquareActivity passes in under the "android" extra. The public-album checkbox
 * is driven by the server: a tap is undone at once and doReq posts the wanted status. Only
 * onSuccess then flips the box and the cached user's isopen flag, while onFailure just shows the
 * message. Cache clearing and logout each wait for a confirmation dialog, and logout's
 * confirmation comes back through this activity's own onDialogClick.
 */
package com.dorvatix.growupkids.user;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.baidu.mobstat.StatService;
import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.base.BaseActivity;
import com.dorvatix.growupkids.meta.UserInfo;
import com.dorvatix.growupkids.net.AbstractResult;
import com.dorvatix.growupkids.net.HttpUtil;
import com.dorvatix.growupkids.utils.BundleKeys;
import com.dorvatix.growupkids.utils.CacheCleanManager;
import com.dorvatix.growupkids.utils.CustomToast;
import com.dorvatix.growupkids.utils.DialogUtils;
import com.dorvatix.growupkids.utils.MyConstants.PublicStatus;
import com.dorvatix.growupkids.utils.MyConstants.ShareType;
import com.dorvatix.growupkids.utils.MyConstants.TitleBarTheme;
import com.dorvatix.growupkids.workspace.WorkSpaceActivity;
import com.client.growupkids.R;
import com.loopj.android.http.RequestParams;

public class SettingAcivity extends BaseActivity implements View.OnClickListener,
		DialogUtils.OnDialogClickListener {
	private Button shareBtn;
	private Button aboutBtn;
	private Button commentBtn;
	private Button safeBtn;
	private Button questionBtn;
	private Button feedbackBtn;

	private CheckBox publicAlbumCb;
	private Button clearCacheBtn;
	private Button switchUserBtn;
	private Button titleLeft;

	/**
	 * Link set read from the intent; it is never null after onCreate, though its fields may be.
	 */
	private AbstractResult.Version.Android mAndroid;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mAndroid = (AbstractResult.Version.Android) getIntent().getSerializableExtra("android");
		// Opened without it, the links are unset, as the personal screen hands them before its
		// reply.
		if (mAndroid == null) {
			mAndroid = new AbstractResult.Version.Android();
		}
		findViews();
		initView();
	}

	private void findViews() {
		shareBtn = (Button) findViewById(R.id.btn_share);
		aboutBtn = (Button) findViewById(R.id.btn_about);
		commentBtn = (Button) findViewById(R.id.btn_comment);
		safeBtn = (Button) findViewById(R.id.btn_safe);
		questionBtn = (Button) findViewById(R.id.btn_question);
		feedbackBtn = (Button) findViewById(R.id.btn_feedback);

		publicAlbumCb = (CheckBox) findViewById(R.id.cb_cancel_public);
		clearCacheBtn = (Button) findViewById(R.id.btn_clear_cache);
		switchUserBtn = (Button) findViewById(R.id.btn_swith_user);

		shareBtn.setOnClickListener(this);
		aboutBtn.setOnClickListener(this);
		commentBtn.setOnClickListener(this);
		safeBtn.setOnClickListener(this);
		questionBtn.setOnClickListener(this);
		feedbackBtn.setOnClickListener(this);

		publicAlbumCb.setOnClickListener(this);
		clearCacheBtn.setOnClickListener(this);
		switchUserBtn.setOnClickListener(this);
	}

	/**
	 * An isopen value of "1" means public and checks the box; any other value, null included,
	 * leaves it unchecked. With no cached user the box keeps its state from the layout.
	 */
	private void initView() {
		titleText.setText("设置");
		UserInfo userInfo = KidsApplication.getInstance().getUserInfo();
		if (userInfo != null) {
			boolean isOpen = "1".equals(userInfo.getIsopen());
			publicAlbumCb.setChecked(isOpen);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			startActivity(new Intent(SettingAcivity.this, WorkSpaceActivity.class));
			break;

		case R.id.btn_share:
			StatService.onEvent(this,
					getString(R.string.event_config_invite_btn),
					getString(R.string.label_config_invite_btn));
			startActivity(ShareActivity.actionToActivity(this, ShareType.APP_SHARE));
			break;
		case R.id.btn_about:
			StatService.onEvent(this,
					getString(R.string.event_config_aboutus_btn),
					getString(R.string.label_config_aboutus_btn));
			// These URLs come from the version info handed over by the personal screen. They are
			// unset if that screen's album response had not arrived yet, or none was handed over.
			startActivity(WebActivity.actionToActivity(this, "关于我们",
					mAndroid.app_about));
			break;
		case R.id.btn_comment:
			StatService.onEvent(this,
					getString(R.string.event_config_appraisal_btn),
					getString(R.string.label_config_appraisal_btn));
			startActivity(WebActivity.actionToActivity(this, "评价",
					mAndroid.app_review));
			break;
		case R.id.btn_safe:
			StatService.onEvent(this,
					getString(R.string.event_config_data_btn),
					getString(R.string.label_config_data_btn));
			startActivity(WebActivity.actionToActivity(this, "数据安全和隐私",
					mAndroid.app_data_readme));
			break;
		case R.id.btn_question:
			StatService.onEvent(this, getString(R.string.event_config_qa_btn),
					getString(R.string.label_config_qa_btn));
			startActivity(WebActivity.actionToActivity(this, "常见问题",
					mAndroid.app_qa));
			break;
		case R.id.btn_feedback:
			StatService.onEvent(this,
					getString(R.string.event_config_feedback_btn),
					getString(R.string.label_config_feedback_btn));
			startActivity(FeedbackActivity.actionToActivity(this));
			break;

		case R.id.cb_cancel_public:
			StatService.onEvent(this,
					getString(R.string.event_config_change_isopen_btn),
					getString(R.string.label_config_change_isopen_btn));
			// Undo the click's toggle; the box flips once the server confirms
			if (publicAlbumCb.isChecked()) {
				publicAlbumCb.setChecked(false);
				doReq(PublicStatus.ALLOW);
			} else {
				publicAlbumCb.setChecked(true);
				doReq(PublicStatus.FORBID);
			}
			break;
		case R.id.btn_clear_cache:
			StatService.onEvent(this,
					getString(R.string.event_config_clear_cache_btn),
					getString(R.string.label_config_clear_cache_btn));
			// Nothing under Config.BASE_DIR is deleted until the dialog calls back.
			DialogUtils.showMsgDialog(this, "确定清理缓存？",
					new DialogUtils.OnDialogClickListener() {

						@Override
						public void onDialogClick(Dialog dialog) {
							CacheCleanManager.cleanApplicationData(SettingAcivity.this,
									Config.BASE_DIR);
						}
					});
			break;
		case R.id.btn_swith_user:
			StatService.onEvent(this, getString(R.string.event_config_loginout_btn),
					getString(R.string.label_config_loginout_btn));
			// Passes this activity as the listener, so confirming runs onDialogClick below and
			// logs out.
			DialogUtils.showMsgDialog(this, "确定切换账号？", this);
			break;
		default:
			break;
		}
	}

	private void goToAndroidMarket() {
		Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the token from the cached user, so a signed-in user is required; type is the
	 * PublicStatus value wanted. The reply reaches this activity's onSuccess or onFailure.
	 */
	private void doReq(int type) {
		RequestParams params = new RequestParams();
		params.put(BundleKeys.TOKEN, KidsApplication.getInstance().getUserInfo()
				.getToken());
		params.put("type", type);
		HttpUtil.post(Config.UPDATE_OPEN_STATUS, params, AbstractResult.class, this);
	}

	@Override
	public void onSuccess(Object resp) {
		super.onSuccess(resp);
		// doReq is the only request this screen sends, so any AbstractResult here confirms the
		// status change. The box is toggled into the requested state, and the cached flag is
		// flipped between "1" and "0" to match, so initView shows the right state on the next
		// visit.
		if (resp instanceof AbstractResult) {
			CustomToast.shortShow(((AbstractResult) resp).info);
			publicAlbumCb.toggle();
			boolean isOpen = "1".equals(KidsApplication.getInstance().getUserInfo()
					.getIsopen());
			if (isOpen) {
				KidsApplication.getInstance().getUserInfo().setIsopen("0");
			} else {
				KidsApplication.getInstance().getUserInfo().setIsopen("1");
			}
		}
	}

	@Override
	public void onFailure(String info) {
		super.onFailure(info);
		CustomToast.shortShow(info);
	}

	public static Intent actionToActivity(Context context) {
		return new Intent(context, SettingAcivity.class);
	}

	@Override
	protected int getTitleStyle() {
		return TitleBarTheme.BLUE_WITH_WAVES;
	}

	@Override
	public void onDialogClick(Dialog dialog) {
		KidsApplication.getInstance().setUserInfo(null);
		Intent intent = new Intent(SettingAcivity.this, WorkSpaceActivity.class);
		intent.setAction("logout");
		startActivity(intent);
	}
}
