/*
 * Counterpart of the activity base class for FragmentActivity screens: it builds the same framed
 * layout with a themed custom title bar and reports resume and pause to StatService. It has no
 * progress dialog or image loader, and its JsonHandler callbacks do nothing, so subclasses must
 * handle results themselves. hideTitle must be called before setContentView. findViews is
 * protected here, so a subclass may replace the title binding.
 */
package com.dorvatix.growupkids.base;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorvatix.growupkids.net.JsonHandler;
import com.dorvatix.growupkids.utils.MyConstants.TitleBarTheme;
import com.client.growupkids.R;

/**
 * Desc: 基类
 */
public class BaseFragmentActivity extends FragmentActivity implements JsonHandler {

    protected View titleContent;
    protected Button titleLeft;
    protected Button titleRight;
    protected TextView titleText;
    protected ImageView topWaves;

    /**
     * Set false only by hideTitle; setContentView then takes the plain path and binds no title
     * fields.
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
        // Unlike BaseActivity, this does not call initView, and initTitle runs only with the title
        // shown.
        if (isShowTitle && getTitleLayout() != 0) {
            // Requested before super.setContentView, since Android rejects window features once
            // content is set; the screen layout fills layout_abstract at MATCH_PARENT in both
            // directions.
            requestCustomTitle();
            RelativeLayout rootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_abstract, null);
            RelativeLayout abstractView = (RelativeLayout) rootLayout.findViewById(R.id.layout_abstract);
            View view = LayoutInflater.from(this).inflate(layoutResID, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            abstractView.addView(view, layoutParams);
            super.setContentView(rootLayout);
            // initTitle follows findViews, so the title fields are assigned when it runs.
            setCustomTitle(getTitleLayout());
            findViews();
            initTitle();
        } else {
            super.setContentView(layoutResID);
        }
    }

    protected final void setCustomTitle(int resId) {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, resId);
    }

    /**
     * Subclasses that need result handling must override these; calling super has no effect.
     */
    @Override
    public void onSuccess(Object resp) {

    }

    @Override
    public void onFailure(String msg) {

    }

    @Override
    public void onFailure(String msg, int code) {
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

    protected void findViews() {
        // titleLeft, titleRight and titleText are bound, and the back listener attached, only for
        // the common title layout; any other title layout leaves them null.
        if (getTitleLayout() == R.layout.layout_title_comm) {
            titleLeft = (Button) findViewById(R.id.title_left);
            titleRight = (Button) findViewById(R.id.title_right);
            titleText = (TextView) findViewById(R.id.title_text);
            titleLeft.setOnClickListener(titleLeftListener);

        }
        // Looked up after super.setContentView, so the waves view comes from the installed frame;
        // the theme switch below uses it for every style.
        topWaves = (ImageView) findViewById(R.id.top_waves);
        titleContent = findViewById(R.id.title_content);
        if (titleContent == null) {
            throw new IllegalArgumentException("通用标题栏，布局父容器的id请设置为title_content");
        }
        // An unrecognised style skips every case and leaves the backgrounds as the layouts define
        // them; DARK_WITHOUT_WAVES uses plain black and hides the waves.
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

    /**
     * Attached in findViews only when the common title layout is in use.
     */
    protected View.OnClickListener titleLeftListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseFragmentActivity.this.finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Matched by StatService.onPause in onPause; overriding subclasses must call super to keep
        // the calls paired.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
