/*
 * Shows a grid of share platforms and sends one share payload (title, text, link and image) for
 * the case chosen by the launching intent's type extra: a generated theme album, a published photo
 * album, or the app itself. findViews resolves the payload fields and starts loading the share
 * image. That load's callback later fills imageLocalPath and wexinBit, which the Weixin route and
 * showShare read, so a tap before the load finishes sees the initial empty path and null bitmap. A
 * grid tap picks a route from the platform tag on the item: Weixin goes through ShareManager, Sina
 * Weibo and Douban first show a comment dialog, and QQ and QZone go straight to the ShareSDK
 * one-key share, whose result shareListener reports.
 */
package com.dorvatix.growupkids.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.baidu.mobstat.StatService;
import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.base.BaseActivity;
import com.dorvatix.growupkids.base.BaseListAdapter;
import com.dorvatix.growupkids.meta.GenerateResult;
import com.dorvatix.growupkids.meta.ShareInfo;
import com.dorvatix.growupkids.meta.UserInfo;
import com.dorvatix.growupkids.net.AbstractResult;
import com.dorvatix.growupkids.utils.CustomToast;
import com.dorvatix.growupkids.utils.ImageLoaderUtils;
import com.dorvatix.growupkids.utils.MyConstants.ShareType;
import com.dorvatix.growupkids.utils.PhoneUtils;
import com.dorvatix.growupkids.utils.ShareManager;
import com.dorvatix.growupkids.utils.log.LogUtil;
import com.dorvatix.growupkids.view.HeaderGridView;
import com.client.growupkids.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享页面，展示各种分享平台<br>
 * 登录新浪微博 QQ等需埋点
 */
public class ShareActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private static final String TAG = ShareActivity.class.getSimpleName();
	/**
	 * Intent extra key that actionToActivity writes and findViews reads; an intent without it
	 * falls back to APP_SHARE.
	 */
	private static String TYPE = "type";// 分享的类型，1-HOME页主题相册,2-个人成长相册，其他-分享应用
	private static String SHARE_IMG_NAME = "shareImg";// 文件名
	private HeaderGridView gv;
	private int shareType = ShareType.APP_SHARE;// 分享的类型，1-HOME页主题相册,2-个人成长相册，其他-分享应用

	private TextView titleShareTv;
	private Button effectBtn;
	/**
	 * Filled in findViews from the app's Android version record, and left empty when that record
	 * or its URL is missing; it is the fallback share link and is appended to the app-share text.
	 */
	private String downloadUrl = "";
	private String defaultImageUrl = "";
	private String shareTitle = "这样长大";
	private String shareContent = "";
	private String imageUrl = "";
	private String shareUrl = "";
	/**
	 * Set only when loadShareImage completes, from the image loader's disk cache, and passed to
	 * OnekeyShare as the image path.
	 */
	private String imageLocalPath = "";// 本地图片地址
	/**
	 * Passed to OnekeyShare.setSilent and never changed in this class.
	 */
	private boolean isSilent = true;
	/**
	 * Bitmap handed to ShareManager.weixinShare; it stays null until loadShareImage completes.
	 */
	private Bitmap wexinBit;
	/**
	 * Each callback posts its toast through runOnUiThread, so the toast runs on the UI thread
	 * whichever thread the SDK reports on.
	 */
	PlatformActionListener shareListener = new PlatformActionListener() {

		@Override
		public void onError(final Platform platform, final int arg1,
				final Throwable error) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					LogUtil.i(TAG, "platform =" + platform.getName() + ",error"
							+ error.getMessage());
					CustomToast.shortShow("分享失败");
				}
			});
		}

		@Override
		public void onComplete(final Platform platform, final int arg1,
				final HashMap<String, Object> arg2) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					CustomToast.shortShow("分享成功");
				}
			});
		}

		@Override
		public void onCancel(final Platform arg0, final int arg1) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					CustomToast.shortShow("分享取消");
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		hideTitle();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// findViews runs before initView so shareType, the payload fields and any album header
		// already exist when the grid adapter is set.
		findViews();
		initView();
	}

	private void findViews() {
		shareType = this.getIntent().getIntExtra(TYPE, ShareType.APP_SHARE);
		titleShareTv = (TextView) this.findViewById(R.id.tv_title_share);
		gv = (HeaderGridView) this.findViewById(R.id.gv);
		this.titleLeft = (Button) findViewById(R.id.title_left);
		this.titleText = (TextView) findViewById(R.id.title_text);
		this.titleContent = findViewById(R.id.title_content);
		this.titleLeft.setText(getString(R.string.cancel));
		this.titleLeft.setCompoundDrawables(null, null, null, null);
		/** 设置标题 */
		this.titleContent.setBackgroundColor(getResources().getColor(
				R.color.title_bar_red));
		this.titleLeft.setOnClickListener(this);
		// 分享标题
		shareTitle = getResources().getString(R.string.app_name);
		// 地址
		AbstractResult.Version.Android android = KidsApplication.getInstance().getAndroid();
		// Missing version data gives an empty download URL rather than null, so the later
		// TextUtils fallbacks and string concatenation always have a value.
		this.downloadUrl = (android != null && !TextUtils
				.isEmpty(android.downloadurl)) ? android.downloadurl : "";
		// 图片
		this.defaultImageUrl = "drawable://" + R.drawable.ic_launcher;
		// Both helpers read shareType and downloadUrl, so they run only after those are set; the
		// branches below may still replace the title.
		shareContent = getShareContent();
		shareTitle = getShareTitle();
		// Album share takes the cover picture, link and title from the generateresult extra, keeps
		// the computed title when the result's title is empty, and adds the header with the
		// preview button.
		if (ShareType.ALBUM_SHARE == this.shareType) {
			titleText.setText(this.getString(R.string.share));
			initShareHeader();
			titleShareTv.setVisibility(View.GONE);
			GenerateResult generateResult = (GenerateResult) getIntent()
					.getSerializableExtra("generateresult");
			imageUrl = generateResult.front_pic;
			shareUrl = generateResult.shareurl;
			shareTitle = TextUtils.isEmpty(generateResult.title) ? shareTitle
					: generateResult.title;
		} else if (ShareType.ALBUM_SHARE_PUBLISH_PHOTO == this.shareType) {
			titleText.setText(this.getString(R.string.share));
			imageUrl = getIntent().getStringExtra("front_pic");
			shareUrl = getIntent().getStringExtra("url");
		} else {
			titleText.setText(this.getString(R.string.shareApp));
			shareUrl = downloadUrl;
			imageUrl = defaultImageUrl;
		}
		// url
		shareUrl = (TextUtils.isEmpty(shareUrl)) ? downloadUrl : shareUrl;
		imageUrl = (TextUtils.isEmpty(imageUrl)) ? defaultImageUrl : imageUrl;
		loadShareImage(imageUrl);
	}

	private void initView() {
		// 集成第三方分享平台
		ShareSDK.initSDK(this);
		shareAdapter adapter = new shareAdapter(this, getData());
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
	}

	/**
	 * 获取分享的内容
	 * 
	 * @return
	 */
	private String getShareContent() {
		String content = "";
		if (ShareType.ALBUM_SHARE == this.shareType) {
			content = "我在#这样长大#发布了一个主题相册，我的成长需要你的用心关注哦，为我加分吧！";
		} else if (ShareType.ALBUM_SHARE_PUBLISH_PHOTO == this.shareType) {
			UserInfo userInfo = KidsApplication.getInstance().getUserInfo();
			if (userInfo != null && !TextUtils.isEmpty(userInfo.getNickname())) {
				content = "#" + userInfo.getNickname()
						+ "#的成长相册- 这样长大，用主题相册记录宝宝的成长美刻！";
			} else {
				content = "这样长大，用主题相册记录宝宝的成长美刻！";
			}
		} else {
			// Because downloadUrl is appended, it must be set before this call; when it is empty,
			// the text is just the slogan.
			content = "“这样长大”——不同阶段的记录主题，可爱动态相册模板，简单留住成长的每段精彩。"
					+ this.downloadUrl;
		}
		return content;
	}

	/**
	 * 获取标题
	 * 
	 * @return
	 */
	private String getShareTitle() {
		String shareTitle = "这样长大";
		if (this.shareType == ShareType.APP_SHARE) {
			shareTitle = "用主题相册记录宝宝的成长美刻！";
		} else if (ShareType.ALBUM_SHARE_PUBLISH_PHOTO == this.shareType) {
			// getStringExtra returns null when the caller did not add a title extra.
			shareTitle = this.getIntent().getStringExtra("title");
		}
		return shareTitle;
	}

	private List<ShareInfo> getData() {
		String[] names = getResources().getStringArray(R.array.share_name);
		TypedArray logos = getResources().obtainTypedArray(R.array.share_logo);
		String[] logoStrs = getResources().getStringArray(R.array.share_logo);
		String[] tags = getResources().getStringArray(R.array.share_platform);
		List<ShareInfo> infos = new ArrayList<ShareInfo>();

		// Builds one entry per index up to the shorter of the logo and name arrays; tags is read
		// with the same index, so share_platform needs at least that many entries.
		for (int i = 0; i < (logoStrs.length < names.length ? logoStrs.length
				: names.length); i++) {
			ShareInfo share = new ShareInfo(names[i],
					logos.getResourceId(i, 0), tags[i]);
			infos.add(share);

		}
		// The TypedArray is recycled only after every resource id has been read from it.
		logos.recycle();
		return infos;
	}

	/***
	 * 移除已经授权的记录。
	 * 
	 * @param platformName
	 */
	private void removeAccount(String platformName) {
		// Only Sina Weibo and Douban have their stored authorization cleared, and only when it is
		// currently valid, so each share on those two starts without a saved login.
		if (platformName.equals(SinaWeibo.NAME)
				|| platformName.equals(Douban.NAME)) {
			Platform platform = ShareSDK.getPlatform(this, platformName);
			if (platform.isValid()) {
				platform.removeAccount(true);
			}
		}
	}

	/**
	 * 弹出分享页面
	 */
	private void showShare(String platform, String comment) {
		removeAccount(platform);
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher,
				this.getString(R.string.app_name));
		oks.setTitle(shareTitle);
		// 新浪微博，豆瓣附加评论和链接
		if (platform.equals(SinaWeibo.NAME) || platform.equals(Douban.NAME)) {
			oks.setText(comment + "\n" + shareContent + shareUrl);
		} else {
			oks.setText(shareContent);
		}
		oks.setTitleUrl(shareUrl);// 标题的超链接
		oks.setImagePath(imageLocalPath);// 确保SDcard下面存在此张图片
		oks.setSite(getResources().getString(R.string.app_name));
		oks.setSilent(isSilent);
		// 指定分享的平台
		if (platform != null) {
			// Naming the platform makes OnekeyShare share to it directly instead of offering its
			// own platform list.
			oks.setPlatform(platform);
		}
		oks.disableSSOWhenAuthorize();
		oks.setCallback(shareListener);
		// 启动分享GUI
		oks.show(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The platform name comes from the tag that shareAdapter.getView sets on the item's name
		// TextView; an untagged item matches no branch and does nothing.
		TextView tv = (TextView) view.findViewById(R.id.tv);
		String platform = "";
		if (tv.getTag() != null) {
			platform = tv.getTag().toString();
		}

		// 运营分析加埋点
		if ("WechatMoments".equals(platform)) {
			// 统计埋点
			StatService.onEvent(this,
					getString(R.string.event_themes_share_weixin_friendlist_btn),
					getString(R.string.label_themes_share_weixin_friendlist_btn));
			// The Moments call passes shareContent as both title and text, while the friend call
			// below passes shareTitle as the title.
			ShareManager.weixinShare(this, true, shareContent, shareContent,
					shareUrl, wexinBit);
		} else if ("Wechat".equals(platform)) {
			// 统计埋点
			StatService.onEvent(this,
					getString(R.string.event_themes_share_weixin_friend_btn),
					getString(R.string.label_themes_share_weixin_friend_btn));
			ShareManager.weixinShare(this, false, shareTitle, shareContent,
					shareUrl, wexinBit);
		} else if (SinaWeibo.NAME.equals(platform)) {
			// 统计埋点
			StatService.onEvent(this,
					getString(R.string.event_themes_share_sina_weibo_btn),
					getString(R.string.label_themes_share_sina_weibo_btn));
			// Sina Weibo and Douban share only when the dialog's send button passes the typed
			// comment to showShare.
			this.showEditDialog(platform);
		} else if (Douban.NAME.equals(platform)) {
			// 统计埋点
			StatService.onEvent(this,
					getString(R.string.event_themes_share_douban_btn),
					getString(R.string.label_themes_share_douban_btn));
			this.showEditDialog(platform);
		} else if (QQ.NAME.equals(platform)) {
			// 统计埋点
			StatService.onEvent(this,
					getString(R.string.event_themes_share_qq_btn),
					getString(R.string.label_themes_share_qq_btn));
			// QQ and QZone share at once with an empty comment, so they receive only shareContent
			// as text.
			showShare(tv.getTag().toString(), "");
		} else if (QZone.NAME.equals(platform)) {
			// 统计埋点
			StatService.onEvent(this,
					getString(R.string.event_themes_share_qq_zone_btn),
					getString(R.string.label_themes_share_qq_zone_btn));
			showShare(tv.getTag().toString(), "");
		}
	}

	/**
	 * 微博编辑框
	 * 
	 * @param platform
	 */
	private void showEditDialog(final String platform) {
		final Dialog dialog = new Dialog(this, R.style.cusDialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_share_edit, null);
		ImageView iv = (ImageView) view.findViewById(R.id.iv);
		mImageLoader.displayImage(imageUrl, iv,
				ImageLoaderUtils.DEFAULT_DISPLAY_OPTIONS);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		// The preview shows the same content-plus-link text that showShare posts after the
		// comment.
		tv.setText(shareContent + shareUrl);
		final EditText et = (EditText) view.findViewById(R.id.et);
		view.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});
		view.findViewById(R.id.btn_send).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 关闭对话框，弹出分享窗口。
						dialog.dismiss();
						// A null editor text becomes an empty comment, so showShare always gets a
						// string.
						showShare(platform,
								(et.getText() == null) ? "" : et.getText()
										.toString());
					}
				});
		dialog.setContentView(view);
		dialog.show();
		// The width is set after show(): the first value from PhoneUtils.getResolution minus twice
		// dialog_start, for example 1080 − 2 × 40 = 1000.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		int margin = (int) (getResources().getDimension(R.dimen.dialog_start));
		params.width = PhoneUtils.getResolution(this)[0] - margin * 2;
		dialog.getWindow().setAttributes(params);
	}

	class shareAdapter extends BaseListAdapter<ShareInfo> {

		public shareAdapter(Context context, List<ShareInfo> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches the child views only for a fresh row; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflate(R.layout.item_share, null);
				holder.logoIv = (ImageView) convertView.findViewById(R.id.iv);
				holder.nameTv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ShareInfo share = getItem(position);
			holder.logoIv.setImageResource(share.getShareLogo());
			holder.nameTv.setText(share.getShareName());
			// This tag is what onItemClick reads to choose the share route.
			holder.nameTv.setTag(share.getSharePlatform());
			return convertView;
		}

		class ViewHolder {
			ImageView logoIv;
			TextView nameTv;
		}
	}

	/**
	 * Only the type extra is added; album and photo types also need the caller to add
	 * generateresult, or front_pic, url and title.
	 */
	public static Intent actionToActivity(Context context, int type) {
		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra(TYPE, type);
		return intent;
	}

	/**
	 * 分享头部布局
	 */
	private void initShareHeader() {
		// headerViews
		View headerView = this.getLayoutInflater().inflate(
				R.layout.layout_share_header, null);
		gv.addHeaderView(headerView);
		effectBtn = (Button) headerView.findViewById(R.id.btn_effect);
		effectBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 取消 按钮
		case R.id.title_left:
			// 统计埋点
			StatService.onEvent(this,
					getString(R.string.event_themes_cancel_preview_btn),
					getString(R.string.label_themes_cancel_preview_btn));
			finish();
			break;
		// 预览按钮
		case R.id.btn_effect:
			// 统计埋点
			StatService.onEvent(this,
					getString(R.string.event_themes_preview_btn),
					getString(R.string.label_themes_preview_btn));
			// The preview opens the viewurl from the same generateresult extra that findViews
			// used, titled with its title.
			GenerateResult result = (GenerateResult) this.getIntent()
					.getSerializableExtra("generateresult");
			this.startActivity(WebActivity.actionToActivity(this,
					result.title, result.viewurl, "", true));
			break;
		default:
			break;
		}
	}

	/**
	 * 加载分享图片，失败时改用默认图片
	 * 
	 * @param imageUrl
	 */
	private void loadShareImage(final String imageUrl) {
		// Loads without a target view; results go only into fields that the share routes read
		// later.
		mImageLoader.loadImage(imageUrl, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// On failure, retry with the default image, unless that is what failed.
				if (!defaultImageUrl.equals(imageUrl))
					loadShareImage(defaultImageUrl);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// The local file is looked up in the loader's disk cache under the requested URL,
				// and the decoded bitmap is kept for the Weixin route.
				File imageFile = mImageLoader.getDiskCache().get(
						imageUrl);
				imageLocalPath = imageFile.getAbsolutePath();
				wexinBit = loadedImage;
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}

		});
	}
}
