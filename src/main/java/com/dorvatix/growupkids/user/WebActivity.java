/*
 * Shows a web page in a WebView, either a plain page named in the launch intent or a square album
 * looked up by photo id. When the intent action is "fromSquare", onCreate posts the photo id, and
 * onSuccess loads the returned viewurl and fills a square-specific title bar. Otherwise initView
 * loads the "url" extra and may offer a share button. One WebViewClient shows the progress bar
 * while each page loads, and the WebView is paused and resumed with the activity. finish blanks
 * the page and logs a statistics event for square or album views.
 */
package com.dorvatix.growupkids.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.base.BaseActivity;
import com.dorvatix.growupkids.meta.SquareAlbum;
import com.dorvatix.growupkids.meta.SquareTask;
import com.dorvatix.growupkids.meta.UserInfo;
import com.dorvatix.growupkids.net.HttpUtil;
import com.dorvatix.growupkids.utils.ImageLoaderUtils;
import com.dorvatix.growupkids.utils.MyConstants.ShareType;
import com.dorvatix.growupkids.utils.MyConstants.TitleBarTheme;
import com.dorvatix.growupkids.view.CircleImageView;
import com.client.growupkids.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网页显示界面(也用于广场相册)
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

	private WebView wv;
	private ProgressBar progress;
	private WebSettings mWebSettings;
	/**
	 * Set in onCreate before setContentView; getTitleLayout picks the title layout from it.
	 */
	private boolean frowSquare = false;
	private String front_pic = "";
	/**
	 * When true, the share button stays visible even without a share URL, and finish logs the
	 * statistics event.
	 */
	private boolean isBlum = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		frowSquare = "fromSquare".equals(getIntent().getAction());

		setContentView(R.layout.activity_webview);
		findViews();
		if (frowSquare) {
			// The square entry is read from the Serializable extra "SquareInfo", and its id is
			// sent as photo_id.
			SquareTask.SquareInfo sqare = (SquareTask.SquareInfo) getIntent().getSerializableExtra(
					"SquareInfo");
			doGetInfoByPhotoId(sqare);
		} else {
			initView();
		}
	}

	@Override
	protected int getTitleLayout() {
		return frowSquare ? R.layout.layout_title_square : super
				.getTitleLayout();
	}

	/**
	 * 根据照片id获取广场相册信息
	 * 
	 * @param squareInfo
	 */
	private void doGetInfoByPhotoId(SquareTask.SquareInfo squareInfo) {
		UserInfo userInfo = KidsApplication.getInstance().getUserInfo();
		RequestParams params = new RequestParams();
		params.put("token", userInfo.getToken());
		params.put("photo_id", squareInfo.id);
		HttpUtil.post(Config.GETINFOBYPHOTOID, params, SquareAlbum.class, this);
	}

	@Override
	public void onSuccess(Object resp) {
		super.onSuccess(resp);
		if (resp instanceof SquareAlbum) {
			SquareAlbum info = (SquareAlbum) resp;
			wv.loadUrl(info.viewurl);

			// In the square title layout the title_text id is a CircleImageView, which shows the
			// author's portrait in place of a text title.
			CircleImageView headView = (CircleImageView) findViewById(R.id.title_text);
			ImageLoader.getInstance().displayImage(info.user_pic, headView,
					ImageLoaderUtils.PORTRAIT_DISPLAY_OPTIONS);
			TextView name = (TextView) findViewById(R.id.nicknmae);
			// Nickname and age are joined by four spaces on one line.
			name.setText(info.nickname + "    " + info.age);

			TextView total = (TextView) findViewById(R.id.photototal);
			total.setText("创建时间：" + info.createdate);

		}
	}

	/**
	 * Created as a field initializer, so it exists by the time findViews attaches it; the progress
	 * bar is visible from the start of each page load until it finishes.
	 */
	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progress.setVisibility(View.GONE);
		}

	};

	private void findViews() {
		wv = (WebView) findViewById(R.id.wv);
		mWebSettings = wv.getSettings();
		// JavaScript is enabled and may open windows itself, so scripted pages and their pop-ups
		// can run.
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setPluginState(WebSettings.PluginState.ON);
		progress = (ProgressBar) findViewById(R.id.progress);
		progress.setVisibility(View.GONE);

		wv.setWebViewClient(webViewClient);
		wv.setWebChromeClient(new WebChromeClient());
	}

	private void initView() {
		titleRight.setOnClickListener(this);
		titleRight.setText("分享");
		titleText.setText(getIntent().getStringExtra("title"));
		front_pic = getIntent().getStringExtra("front_pic");
		isBlum = getIntent().getBooleanExtra("isBlum", false);
		// The share button is hidden only when the page is not an album and no share URL was
		// passed.
		if (!isBlum && TextUtils.isEmpty(getIntent().getStringExtra("shareUrl"))) {
			titleRight.setVisibility(View.GONE);
		}
		wv.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right:
			// The share screen gets the cover picture, the share URL and the title taken from this
			// activity's launch extras.
			Intent intent = ShareActivity.actionToActivity(this, ShareType.ALBUM_SHARE_PUBLISH_PHOTO);
			intent.putExtra("front_pic", front_pic);
			intent.putExtra("url", getIntent().getStringExtra("shareUrl"));
			intent.putExtra("title", getIntent().getStringExtra("title"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public static Intent actionToActivity(Context context, String title,
			String url, String shareUrl, boolean isBlum) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("shareUrl", shareUrl);
		intent.putExtra("isBlum", isBlum);
		return intent;
	}

	/**
	 * This overload sets no share URL, so the share button is hidden unless isBlum is true, which
	 * this overload never sets.
	 */
	public static Intent actionToActivity(Context context, String title,
			String url) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("isBlum", false);
		return intent;
	}

	@Override
	protected int getTitleStyle() {
		return TitleBarTheme.BLUE_WITH_WAVES;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The WebView is resumed and paused together with the activity.
		wv.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		wv.onPause();
	}

	@Override
	public void finish() {
		// Loading a blank page before finishing replaces the current page's content.
		wv.loadUrl("about:blank");
		if (frowSquare || isBlum) {
			StatService.onEvent(this,
					getString(R.string.event_view_photolist_return_btn),
					getString(R.string.label_themes_change_btn_1));
		}
		super.finish();
	}
}
