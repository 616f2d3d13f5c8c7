/*
 * Base for the app's activities: it wraps each screen's layout in a shared frame with a custom
 * title bar, themes that bar, holds a progress dialog, and reports resume and pause to
 * StatService. Subclasses steer it with hideTitle, getTitleLayout, getTitleStyle and initTitle.
 * hideTitle has to be called before setContentView, which builds the frame, binds the title views
 * and fetches the image loader. The JsonHandler callbacks close the progress dialog, so a network
 * result ends any loading indicator started with showProgress.
 */
package com.dorvatix.growupkids.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.meta.UserInfo;
import com.dorvatix.growupkids.net.JsonHandler;
import com.dorvatix.growupkids.utils.CustomToast;
import com.dorvatix.growupkids.utils.MyConstants.TitleBarTheme;
import com.dorvatix.growupkids.utils.ProgressUtils;
import com.client.growupkids.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Desc:  基类
 */
public class BaseActivity extends Activity implements JsonHandler {

    protected ProgressDialog progress;

    protected View titleContent;
    protected Button titleLeft;
    protected Button titleRight;
    protected TextView titleText;
    protected ImageView topWaves;

    protected ImageLoader mImageLoader;

    /**
     * Cleared only by hideTitle; read once in setContentView to choose between the framed and the
     * plain layout.
     */
    protected boolean isShowTitle = true;

    protected final void requestCustomTitle() {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    }

    protected final void hideTitle() {
        isShowTitle = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Framed path: the screen layout is inflated into layout_abstract at full width and
        // height, and the custom-title feature is requested before super.setContentView because
        // Android rejects window features after content is set.
        if (isShowTitle && getTitleLayout() != 0) {
            requestCustomTitle();
            RelativeLayout rootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_abstract, null);
            RelativeLayout abstractView = (RelativeLayout) rootLayout.findViewById(R.id.layout_abstract);
            // topWaves is taken from the frame here, before findViews, whose theme switch sets its
            // background and visibility.
            topWaves = (ImageView) rootLayout.findViewById(R.id.top_waves);
            View view = LayoutInflater.from(this).inflate(layoutResID, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            abstractView.addView(view, layoutParams);
            super.setContentView(rootLayout);
            setCustomTitle(getTitleLayout());
            findViews();
        } else {
            super.setContentView(layoutResID);
        }
        // Both run on either path, so mImageLoader is ready after any setContentView call; with
        // the title hidden, initTitle runs while the title fields are still null.
        initView();
        initTitle();
    }

    protected final void setCustomTitle(int resId) {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, resId);
    }

    @Override
    public void onSuccess(Object resp) {
        dismissProgress();
    }

    /**
     * Shows msg as a toast; the two-argument variant below only closes the dialog.
     */
    @Override
    public void onFailure(String msg) {
        dismissProgress();
        CustomToast.shortShow(msg);
    }

    @Override
    public void onFailure(String msg, int code) {
        dismissProgress();
    }

    protected void initTitle() {
        //子类复写，处理标题栏内容
    }

    protected int getTitleLayout() {
        return R.layout.layout_title_comm;
    }

    /*
    * 1: 红色
    * 2：蓝色
    * 3：绿色
    * 4：橙色
    * 5：黑色
    * */
    protected int getTitleStyle() {
        return TitleBarTheme.RED_WITH_WAVES;
    }

    private void findViews() {
        // titleRight and titleText are bound only for the common title layout, while titleLeft is
        // always looked up and wired to finish the activity.
        if (getTitleLayout() == R.layout.layout_title_comm) {
            titleRight = (Button) findViewById(R.id.title_right);
            titleText = (TextView) findViewById(R.id.title_text);
        }
        titleLeft = (Button) findViewById(R.id.title_left);
        titleLeft.setOnClickListener(titleLeftListener);
        titleContent = findViewById(R.id.title_content);
        if (titleContent == null) {
            throw new IllegalArgumentException("通用标题栏，布局父容器的id请设置为title_content");
        }
        // A style matching no case leaves the layout's own backgrounds and the waves' visibility
        // untouched; the dark theme hides the waves instead of tinting them.
        switch (getTitleStyle()) {
            case TitleBarTheme.RED_WITH_WAVES:
                titleContent.setBackgroundResource(R.color.title_bar_red);
                topWaves.setBackgroundResource(R.drawable.titlebar_waves_red);
                topWaves.setVisibility(View.VISIBLE);
                break;
            case TitleBarTheme.BLUE_WITH_WAVES:
                titleContent.setBackgroundResource(R.color.title_bar_blue);
                topWaves.setBackgroundResource(R.drawable.titlebar_waves_blue);
                topWaves.setVisibility(View.VISIBLE);
                break;
            case TitleBarTheme.GREEN_WITH_WAVES:
                titleContent.setBackgroundResource(R.color.title_bar_green);
                topWaves.setBackgroundResource(R.drawable.titlebar_waves_green);
                topWaves.setVisibility(View.VISIBLE);
                break;
            case TitleBarTheme.ORANGE_WITH_WAVES:
                titleContent.setBackgroundResource(R.color.title_bar_orange);
                topWaves.setBackgroundResource(R.drawable.titlebar_waves_orange);
                topWaves.setVisibility(View.VISIBLE);
                break;
            case TitleBarTheme.DARK_WITHOUT_WAVES:
                titleContent.setBackgroundColor(getResources().getColor(R.color.black));
                topWaves.setVisibility(View.GONE);
                break;
        }
    }

    private void initView() {
        mImageLoader = ImageLoader.getInstance();
    }

    protected View.OnClickListener titleLeftListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseActivity.this.finish();
        }
    };

    /**
     * Each call overwrites progress, so dismissProgress closes only the most recently shown
     * dialog.
     */
    protected void showProgress() {
        progress = ProgressUtils.show(BaseActivity.this, getString(R.string.comm_loading));
    }

    protected void showProgress(String msg) {
        progress = ProgressUtils.show(BaseActivity.this, msg);
    }

    protected void dismissProgress() {
        // Does nothing when no dialog was created or it is already closed, so the callbacks can
        // call it unconditionally.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    protected String getToken() {
        UserInfo userInfo = KidsApplication.getInstance().getUserInfo();
        // Returns null when the application holds no user info.
        return userInfo != null ? userInfo.getToken() : null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume is matched by StatService.onPause below; subclasses that override these must
        // call super to keep the calls paired.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
