/*
 * Runs a workspace screen that combines a camera preview, a bottom bar that cycles through three
 * task views (today, a to-do list, a done list) and a sliding drawer holding a square fragment.
 * onCreate builds the drawer, the square fragment and the camera manager. Each onResume reloads
 * the user, requests the album count and today's task, rewires the views and opens the camera on a
 * background thread; onStop releases the camera. The shared actionType field picks which view
 * handleTaskList shows. The shared taskInfo field carries the current task id into photos, the
 * square and the edit screen. HTTP replies are dispatched by type in onSuccess, and captured
 * pictures come back through onPictureTaken.
 */
package com.dorvatix.growupkids.workspace;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.album.PreCameraActivity;
import com.dorvatix.growupkids.base.BaseFragmentActivity;
import com.dorvatix.growupkids.camera.CameraManager;
import com.dorvatix.growupkids.login.LoginActivity;
import com.dorvatix.growupkids.meta.MyAlbumResp;
import com.dorvatix.growupkids.meta.TaskList;
import com.dorvatix.growupkids.meta.TaskNew;
import com.dorvatix.growupkids.meta.UserInfo;
import com.dorvatix.growupkids.net.HttpUtil;
import com.dorvatix.growupkids.subject.SubjectActivity;
import com.dorvatix.growupkids.user.PersonalSquareActivity;
import com.dorvatix.growupkids.utils.AnimUtil;
import com.dorvatix.growupkids.utils.DialogUtils;
import com.dorvatix.growupkids.utils.FastBlur;
import com.dorvatix.growupkids.utils.FileUtil;
import com.dorvatix.growupkids.utils.ImageLoaderUtils;
import com.dorvatix.growupkids.utils.MyConstants.TitleBarTheme;
import com.dorvatix.growupkids.utils.PushUtils;
import com.dorvatix.growupkids.utils.StringUtil;
import com.dorvatix.growupkids.utils.log.LogUtil;
import com.dorvatix.growupkids.view.CircleImageView;
import com.dorvatix.growupkids.view.FirstGuideView;
import com.dorvatix.growupkids.view.MultiDirectionSlidingDrawer;
import com.dorvatix.growupkids.workspace.frag.SlidingFrag;
import com.dorvatix.growupkids.workspace.frag.TaskListDoneFrag;
import com.dorvatix.growupkids.workspace.frag.TaskListFrag;
import com.client.growupkids.R;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The activity registers itself as the click listener for the title and camera buttons, as the
 * touch listener for the bottom bar, and as the picture callback given to CameraManager.
 */
public class WorkSpaceActivity extends BaseFragmentActivity implements View.OnClickListener, CameraManager.TakePicCallback, View.OnTouchListener {

    /**
     * Values 0 to 2 form the cycle walked by the task toggle, where actionType++ followed by % 3
     * gives 0, 1, 2, 0. The square values are not produced by that cycle.
     */
    public static final int ACTION_TYPE_TODAY = 0;

    public static final int ACTION_TYPE_TODO = 1;

    public static final int ACTION_TYPE_DONE = 2;

    public static final int ACTION_TYPE_SQUARE_HOT = 3;

    public static final int ACTION_TYPE_SQUARE_CURRENT = 4;

    private final static String TAG = WorkSpaceActivity.class.getSimpleName();

    /**
     * Set only from a TaskNew reply in onSuccess. recordTaskInfo(TaskNew) and handleTaskList read
     * it, so it stays null until the first reply arrives.
     */
    private TaskNew todayTask;
    /**
     * Starts at today, and doGetNewOne only sends its request while the value is still today.
     * onClick and onFling change it, and gotoSubjectEdit passes it on.
     */
    public int actionType = ACTION_TYPE_TODAY;
    private CircleImageView headView;
    private TextView total;
    /**
     * Created at most once by initOpenHindAnimRun, because of its null guard, and cancelled when
     * the hint moves to never-show.
     */
    private AnimatorSet set;

    private UserInfo userInfo;
    private SlidingFrag slidingfragment;
    private View taskParent;
    private ImageView blurBg;
    private ImageView blurImage;
    private ImageView taskBackImage;
    private ImageView openHintImage;

    /**
     * Starts as an empty object, so taskInfo.id can be read by handleSquare during onCreate before
     * any task is recorded.
     */
    private TaskList.TaskInfo taskInfo = new TaskList.TaskInfo();
    private CameraManager cameraManager;
    /**
     * Time of the last back press that showed the exit toast. At 0, the first press always shows
     * the toast.
     */
    private long mExitTime;
    private MultiDirectionSlidingDrawer mDrawer;
    private WorkSpaceTitleHelper titleHelper;
    private GestureDetector mGestureDetector;
    private View bottomView;
    private ImageView ivindicator;

    private View blurView;
    /**
     * A blurWidth of 0 means the preview size has not been captured yet. layoutBlur fills in all
     * three values once.
     */
    private int blurHeight = 0;
    private int blurWidth = 0;
    private int blurTop = 0;

    int mTouchSlop;
    Bitmap preBitmap;

    /**
     * NEVER_SHOW is terminal: once it is stored, changeOpenHintAnim ignores every later call.
     */
    private static final int OPEN_HINT_SHOW = 0;
    private static final int OPEN_HINT_HIDE = 1;
    private static final int OPEN_HINT_NEVER_SHOW = 2;

    /**
     * Passed to titleHelper.handleBackgroud. UP is used for the toggle and upward flings, DOWN for
     * downward flings.
     */
    public static final int DRECTION_UP = 0;
    public static final int DRECTION_DOWN = 1;

    // start用于测试，拍照处理时间
    long start;

    /**
     * Current hint state, starting at OPEN_HINT_SHOW (0).
     */
    private int showOpenHindAnimRun = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTitle();
        mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        setContentView(R.layout.activity_workspace);
        // Both handlers look up views, so they must run after setContentView. handleSlidingDrawer
        // also commits the square fragment.
        handleSlidingDrawer();
        handleCameraPreview();
        CheckBox cbBox = (CheckBox) findViewById(R.id.take_flash_switch);
        // Flash changes are dropped if the camera manager does not exist yet.
        cbBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (cameraManager != null) {
                    cameraManager.switchFlash(isChecked);
                }
            }

        });
    }

    @Override
    protected int getTitleLayout() {
        return R.layout.layout_title_workspace;
    }

    @Override
    protected int getTitleStyle() {
        return TitleBarTheme.GREEN_WITH_WAVES;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 退出自己并且跳到登陆界面
        if ("logout".equals(intent.getAction())) {
            // Only an intent with the action "logout" is acted on here; it starts the login screen
            // and finishes this one.
            Intent loginIntent = new Intent(WorkSpaceActivity.this, LoginActivity.class);
            startActivity(loginIntent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so changes made on other screens show up. The album request is
        // only sent when a user exists.
        userInfo = KidsApplication.getInstance().getUserInfo();
        if (userInfo != null) {
            doReqMyAlbumList();
        }
        // initView runs on every resume, so views are looked up again and a new title helper is
        // created each time.
        initView();
        // The camera is opened off the UI thread and released in onStop, so each visible period
        // pairs one open with one release.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (cameraManager != null) {
                    cameraManager.openCamera();
                }
            }
        }).start();
        // Only sends a request while actionType is today; otherwise the task stays as before.
        doGetNewOne();
        setPushTag();

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (cameraManager != null) {
            cameraManager.releaseCamera();
        }
    }

    private void initView() {
        headView = (CircleImageView) findViewById(R.id.title_left);
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.title_right).setOnClickListener(this);
        findViewById(R.id.take_face_switch).setOnClickListener(this);
        taskParent = findViewById(R.id.taskparent);
        blurBg = (ImageView) findViewById(R.id.blur_bg);
        blurImage = (ImageView) findViewById(R.id.blur_image);
        taskBackImage = (ImageView) findViewById(R.id.img_task_back);
        openHintImage = (ImageView)findViewById(R.id.img_open_hint);
        // Adds a new layout listener on each resume; the blurWidth guard inside it keeps the
        // sizing to the first layout.
        layoutBlur();
        blurBg.setOnClickListener(this);
        taskBackImage.setOnClickListener(this);
        blurImage.setOnClickListener(this);
        titleHelper = new WorkSpaceTitleHelper(this);
        TextView name = (TextView) findViewById(R.id.nicknmae);
        name.setText(userInfo.getNickname());
        total = (TextView) findViewById(R.id.photototal);
        total.setText("拥有相册数：" + userInfo.getPhotototal());
        findViewById(R.id.task_toggle).setOnClickListener(this);
        // One instance takes both the touch and the long-click events, so its isLongClick flag
        // links a long press to the release that follows.
        TakeLongClick takeLongClick = new TakeLongClick();
        findViewById(R.id.button_open).setOnTouchListener(takeLongClick);
        findViewById(R.id.button_open).setOnLongClickListener(takeLongClick);
        ivindicator = (ImageView) findViewById(R.id.first_indicator);
        // Feeds the bottom bar's touches to BottomGesture so vertical flings can change the task
        // view.
        mGestureDetector = new GestureDetector(this, new BottomGesture());
        bottomView = findViewById(R.id.workspace_bottom);
        bottomView.setOnTouchListener(this);
        // 设置头像
        ImageLoader.getInstance().displayImage(KidsApplication.getInstance().getUserInfo().getPic(), headView,
                ImageLoaderUtils.PORTRAIT_DISPLAY_OPTIONS);
        // The null check on set means the hint animator is built on the first resume only.
        initOpenHindAnimRun();
        // 第一次进入准备显示指示
        new FirstGuideView().show(ivindicator, "step_id_workspace");
    }

    /**
     *  初始化开关提示动画
     */
    private void initOpenHindAnimRun() {
        // Skipped once the hint is never-show, or when the animator already exists.
        if(showOpenHindAnimRun != OPEN_HINT_NEVER_SHOW && set == null) {
            set = new AnimatorSet();
            // Moves the hint between height - 10 and 10 px for 1000 ms each way, reversing
            // forever. For a 60 px image that is 50 to 10; before layout the height is 0, giving
            // -10 to 10.
            ObjectAnimator anim = ObjectAnimator.ofFloat(openHintImage, "translationY",openHintImage.getHeight()-10,10).setDuration(1000);
            anim.setRepeatMode(ValueAnimator.REVERSE);
            anim.setRepeatCount(ValueAnimator.INFINITE);
            set.play(anim);
            set.start();
        }
    }

    /**
     *   进入调换开关提示动画
     * @param showOpenHindAnimRun 是否显示
     */
    private void changeOpenHintAnim(int showOpenHindAnimRun){
        // Show and hide only change visibility; the animator keeps running underneath.
        if(this.showOpenHindAnimRun != OPEN_HINT_NEVER_SHOW) {
            switch (showOpenHindAnimRun){
                case OPEN_HINT_SHOW:
                    openHintImage.setVisibility(View.VISIBLE);
                    break;
                case OPEN_HINT_HIDE:
                    openHintImage.setVisibility(View.GONE);
                    break;
                case OPEN_HINT_NEVER_SHOW:
                    openHintImage.setVisibility(View.GONE);
                    // Stops the endless animation for good, because no later call can get past the
                    // guard above.
                    set.cancel();
                    break;
            }
        // The new state is stored only while the old one is not never-show.
        this.showOpenHindAnimRun = showOpenHindAnimRun;
        }
    }

    private void handleTaskBackImage(boolean visiable) {
        taskBackImage.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    private void handleBlurImage(boolean visiable) {
        blurImage.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    private void handleBlurBg(boolean visiable) {
        blurBg.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    /**
     * 切换列表的状态
     */
    private void handleTaskList() {
        // Any list change first hides the back arrow, closes an open drawer and shows the blur
        // background.
        handleTaskBackImage(false);
        if (mDrawer.isOpened()) {
            mDrawer.animateClose();
        }
        handleBlurBg(true);
        Fragment fragment = null;
        if (actionType == ACTION_TYPE_TODAY) {

            changeOpenHintAnim(OPEN_HINT_SHOW);

            // The today view hides the list container and shows today's picture on blurImage
            // instead.
            taskParent.setVisibility(View.GONE);
            handleBlurImage(true);
            // Makes taskInfo point back at today's task, so photos and edits use today's id again
            // after a list item was picked.
            recordTaskInfo(todayTask);
            // Until today's task has arrived, the card keeps the picture it shows.
            if (todayTask != null && todayTask.obj != null)
                ImageLoader.getInstance().displayImage(todayTask.obj.pic, blurImage,
                        ImageLoaderUtils.PORTRAIT_DISPLAY_NONE);
            // Removes only a fragment stored under the tag "TaskListDoneFrag"; a missing one is
            // skipped.
            Fragment frag = getSupportFragmentManager().findFragmentByTag("TaskListDoneFrag");
            if (frag != null) {
                getSupportFragmentManager().beginTransaction().remove(frag).commit();
            }
            // 统计
            StatService.onEvent(this, getString(R.string.event_themes_change_btn_1), getString(R.string.label_themes_change_btn_1));
        } else {
            handleBlurImage(false);
            taskParent.setVisibility(View.VISIBLE);
            // onClick and onFling only yield 1 or 2 on this branch. A new fragment is built for
            // each value and replaces whatever taskparent holds.
            switch (actionType) {
                case ACTION_TYPE_TODO:
                    // 统计
                    StatService.onEvent(this, getString(R.string.event_themes_change_btn_2), getString(R.string.label_themes_change_btn_2));
                    fragment = new TaskListFrag();
                    changeOpenHintAnim(OPEN_HINT_HIDE);
                    break;
                case ACTION_TYPE_DONE:
                    // 统计
                    StatService.onEvent(this, getString(R.string.event_themes_change_btn_3), getString(R.string.label_themes_change_btn_3));
                    fragment = new TaskListDoneFrag();
                    changeOpenHintAnim(OPEN_HINT_HIDE);
                    break;
            }
            // Each switch commits a fresh fragment instance tagged with its own toString value.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.taskparent, fragment,
                    fragment.toString());
            ft.commit();
        }
    }

    /**
     * 处理广场的相关操作
     */
    private void handleSquare() {
        // Runs once from onCreate, when taskInfo is still the initial empty object. Later task ids
        // reach the fragment through changeSquareCurrentTask when the drawer opens.
        slidingfragment = new SlidingFrag(taskInfo.id);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content, slidingfragment,
                slidingfragment.toString());
        ft.commit();
    }

    private void handleSlidingDrawer() {
        mDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
        mDrawer.setOnDrawerScrollListener(new MultiDirectionSlidingDrawer.OnDrawerScrollListener() {

            @Override
            public void onScrollStarted() {
            }

            @Override
            public void onScrollEnded() {

            }

            @Override
            public void onScroll(int percent) {
                View bottomView = findViewById(R.id.workspace_bottom);
                // percent is of the bar height; with a 120 px bar, percent = 50 moves
                // it down 60 px.
                float translationY = (bottomView.getHeight() * percent) / 100.0f;
                bottomView.setTranslationY(translationY);
                LogUtil.i(this, "wmz onScroll=" + percent);
            }
        });
        mDrawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                ((ImageView) mDrawer.getHandle()).setImageResource(R.drawable.handle_bottom_down);
                titleHelper.toggleBySquare(true, actionType);
                new FirstGuideView().show(ivindicator, "step_id_square");
                // On opening, the handle stays visible and the square is pointed at the current
                // task id before the event is logged.
                mDrawer.showHandle(true);
                changeSquareCurrentTask(taskInfo.id);
                StatService.onEvent(WorkSpaceActivity.this, getString(R.string.event_themes_goto_plaza_btn), getString(R.string.label_themes_goto_plaza_btn));
            }
        });

        mDrawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
                ((ImageView) mDrawer.getHandle()).setImageResource(R.drawable.handle_bottom_up);
                titleHelper.toggleBySquare(false, actionType);
                View bottomView = findViewById(R.id.workspace_bottom);
                // On closing, the bottom bar slides from its full height back to 0 over 300 ms,
                // undoing the offset that onScroll set.
                ObjectAnimator anim = ObjectAnimator.ofFloat(bottomView, "translationY",
                        bottomView.getHeight(), 0).setDuration(300);
                anim.addListener(new AnimUtil.AnimatorListenerDef() {

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The handle is hidden only after the bar is back, not at the moment the
                        // drawer closes.
                        mDrawer.showHandle(false);
                    }

                });
                anim.start();
                // 统计 从广场返回
                StatService.onEvent(WorkSpaceActivity.this, getString(R.string.event_plaza_return_themeslist_btn), getString(R.string.label_plaza_return_themeslist_btn));
            }
        });
        handleSquare();
    }

    private void applyBlur() {
        // The pre-draw listener removes itself before doing any work, so the capture and blur run
        // on a single frame only.
        final SurfaceView takeParent = (SurfaceView) findViewById(R.id.take_preview);
        ViewTreeObserver observer = takeParent.getViewTreeObserver();// 获取ViewTreeObserver
        // 注册observer
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // 调用removeOnPreDrawListener方法
                takeParent.getViewTreeObserver()
                        .removeOnPreDrawListener(this);
                // Takes the drawing cache of the preview surface and blurs it into blur_bg.
                takeParent.setDrawingCacheEnabled(true);
                takeParent.buildDrawingCache();
                Bitmap bmp = takeParent.getDrawingCache();
                View blurParent = findViewById(R.id.blur_bg);
                blur(bmp, blurParent);
                return true;
            }
        });
    }

    private void blur(Bitmap bkg, View view) {
        long startMs = System.currentTimeMillis();
        // With scaleFactor 1 the overlay is exactly the view's measured size and no scaling takes
        // place.
        float scaleFactor = 1;
        float radius = 180;

        Bitmap overlay = Bitmap.createBitmap(
                (int) (view.getMeasuredWidth() / scaleFactor),
                (int) (view.getMeasuredHeight() / scaleFactor),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // Shifts the source by the view's position so that its covered region lands at the origin.
        // For a view at left 0, top 200, source row 200 is drawn at overlay row 0.
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop()
                / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);
        // Radius 180 is handed to FastBlur.doBlur and the result replaces overlay.
        overlay = FastBlur.doBlur(overlay, (int) radius, true);
        view.setBackgroundDrawable(new BitmapDrawable(getResources(), overlay));
        // The blurred bitmap becomes the view's background at 40% opacity.
        view.setAlpha(0.4f);
    }

    private void handleCameraPreview() {
        ViewGroup root = (ViewGroup) findViewById(R.id.take_root);
        // The activity, which implements CameraManager.TakePicCallback, is handed to the manager
        // together with the preview root.
        cameraManager = new CameraManager(this, root, this);
    }

    private void gotoSubjectEdit() {
        Intent intent;
        // FileUtil.isTakePic decides from the task id which screen opens: PreCameraActivity when
        // it returns true, SubjectActivity otherwise.
        if (FileUtil.isTakePic(taskInfo.id)) {
            intent = new Intent(this, PreCameraActivity.class);
        }else {
            intent = new Intent(this, SubjectActivity.class);
        }
        // The receiving screen gets the current view type and the whole current task.
        intent.putExtra("actionType", actionType);
        intent.putExtra("taskInfo", taskInfo);
        LogUtil.i(this, taskInfo.toString());
        startActivity(intent);
    }

    public void gotoTakePic(String pic) {
        // Closes the square first, so the camera area is not covered.
        if (mDrawer != null && mDrawer.isOpened()) {
            mDrawer.animateClose();
        }
        // The callers in this class pass null, which hides both blur layers and uncovers the live
        // preview. A non-empty pic shows taskInfo.task_font_pic rather than the argument.
        if (StringUtil.isEmpty(pic)) {
            handleBlurBg(false);
            handleBlurImage(false);
        } else {
            handleBlurBg(true);
            handleBlurImage(true);
            // The image shown comes from the current task, not from the pic argument.
            ImageLoader.getInstance().displayImage(taskInfo.task_font_pic, blurImage);
        }
        // Both list fragments are looked up by tag and removed if present, leaving the camera area
        // clear.
        Fragment frag = getSupportFragmentManager().findFragmentByTag("TaskListDoneFrag");
        if (frag != null) {
            getSupportFragmentManager().beginTransaction().remove(frag).commit();
        }
        frag = getSupportFragmentManager().findFragmentByTag("TaskListFrag");
        if (frag != null) {
            getSupportFragmentManager().beginTransaction().remove(frag).commit();
        }
        // In the list views a back arrow appears so the user can return to the list; today shows
        // none.
        switch (actionType) {
            case ACTION_TYPE_TODO:
                handleTaskBackImage(true);
                break;
            case ACTION_TYPE_DONE:
                handleTaskBackImage(true);
                break;
            default:
                handleTaskBackImage(false);
        }
        // 打开主题退出显示提示
        changeOpenHintAnim(OPEN_HINT_SHOW);
    }

    /**
     * 请求新的taskInfo
     */
    private void doGetNewOne() {
        // 只有今天请求
        if (actionType == ACTION_TYPE_TODAY) {
            // The token comes from the application's user object; the TaskNew reply is handled in
            // onSuccess.
            UserInfo userInfo = KidsApplication.getInstance().getUserInfo();
            RequestParams params = new RequestParams();
            params.put("token", userInfo.getToken());
            HttpUtil.post(Config.GET_NEW_ONE, params, TaskNew.class, this);
        }
    }

    private void doReqMyAlbumList() {
        RequestParams params = new RequestParams();
        String token = null;
        if (userInfo != null) {
            token = userInfo.getToken();
        }
        params.put("token", token);
        // Only the first page is requested; onSuccess reads only the total from the reply.
        params.put("pageno", "1");
        HttpUtil.post(Config.MY_ALBUM, params, MyAlbumResp.class, this);
    }

    @Override
    public void onSuccess(Object resp) {
        super.onSuccess(resp);
        // Responses are told apart by their class; other reply types only reach the superclass.
        if (resp instanceof TaskNew) { // 今天的任务
            todayTask = (TaskNew) resp;
            recordTaskInfo(todayTask);
            // If the reply has no obj, recordTaskInfo leaves taskInfo unchanged and the picture
            // shown is that of the task already recorded.
            ImageLoader.getInstance().displayImage(taskInfo.pic, blurImage,
                    ImageLoaderUtils.PORTRAIT_DISPLAY_NONE);
        } else if (resp instanceof MyAlbumResp) { // 我的相册列表
            // A null total leaves the displayed count and the stored user as they were. Otherwise
            // the new count is saved back to the application.
            String totalStr = ((MyAlbumResp) resp).total;
            if (totalStr != null) {
                total.setText("拥有相册数：" + totalStr);
                userInfo.setPhotototal(totalStr);
                KidsApplication.getInstance().setUserInfo(userInfo);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                if (DialogUtils.checkLoginState(this)) {
                    // 统计 点击用户中心
                    StatService.onEvent(this, getString(R.string.event_themes_goto_usercenter_btn), getString(R.string.label_themes_goto_usercenter_btn));
                    startActivity(new Intent(this, PersonalSquareActivity.class));
                }
                break;
            case R.id.title_right:
                if (DialogUtils.checkLoginState(this)) {
                    // 统计 跳转到主题编辑界面
                    StatService.onEvent(this, getString(R.string.event_themes_into_list_btn), getString(R.string.label_themes_into_list_btn));
                    gotoSubjectEdit();
                }
                break;
            case R.id.task_toggle:
                if (DialogUtils.checkLoginState(this)) {
                    // Cycles forward: from 2, the step gives 3 % 3 = 0, which is today again.
                    actionType++;
                    actionType = actionType % 3;
                    titleHelper.handleBackgroud(actionType, DRECTION_UP);
                    handleTaskList();
                }
                break;
            case R.id.blur_image:
                // Tapping the today card clears both blur layers so the preview can be used.
                gotoTakePic(null);
                break;
            case R.id.img_task_back:
                // Returns from the camera to the list type that is still stored in actionType.
                handleTaskBackImage(false);
                handleTaskList();
                break;
            case R.id.take_face_switch:
                if (cameraManager != null) {
                    // After switching cameras, the back arrow is shown again for the two list
                    // views.
                    cameraManager.switchCamera();
                    switch (actionType) {
                        case ACTION_TYPE_TODO:
                            handleTaskBackImage(true);
                            break;
                        case ACTION_TYPE_DONE:
                            handleTaskBackImage(true);
                            break;
                        default:
                            handleTaskBackImage(false);
                    }
                }
                break;
        }
    }

    /**
     * 记录列表化当前item 的task信息
     *
     * @param taskInfo
     */
    public void recordTaskInfo(TaskList.TaskInfo taskInfo) {
        // This replaces the reference itself. A later today-task record replaces it again with a
        // new object.
        this.taskInfo = taskInfo;
    }

    /**
     * 记录 列表化当前item 的task信息
     */
    public void recordTaskInfo(TaskNew today) {
        // This reads the todayTask field, not the argument. It does nothing until a TaskNew with a
        // non-null obj has arrived, and it writes into a new object, not into a picked list task.
        if (todayTask != null && todayTask.obj != null) {
            // Only id, title and pic are copied; other fields, such as task_font_pic, keep the
            // defaults of a new TaskInfo.
            taskInfo = new TaskList.TaskInfo();
            taskInfo.id = todayTask.obj.id;
            taskInfo.title = todayTask.obj.title;
            taskInfo.pic = todayTask.obj.pic;
        }
    }

    private void changeSquareCurrentTask(String taskId) {
        // Depends on slidingfragment, which handleSquare sets during onCreate.
        slidingfragment.changeCurrentTask(taskId);
    }

    /**
     * Only flings do anything; the other callbacks return fixed values.
     */
    class BottomGesture implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown keeps the detector tracking the gesture, which is needed
            // for onFling to be reported.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The vertical speed in px/s is compared with half the bar height. For a 120 px bar,
            // any fling faster than 60 px/s counts.
            if (Math.abs(velocityY) > bottomView.getHeight() / 2.0f) {
                if (velocityY < 0) {
                    // An upward fling (negative velocity) runs the toggle's click, including its
                    // login check and the forward cycle.
                    findViewById(R.id.task_toggle).performClick();
                } else {
                    // A downward fling cycles backward without a login check: 0 goes to 2, 2 to 1,
                    // and 1 to 0.
                    if (actionType == ACTION_TYPE_TODAY) {
                        actionType = ACTION_TYPE_DONE;
                    } else {
                        actionType--;
                    }
                    titleHelper.handleBackgroud(actionType, DRECTION_DOWN);
                    handleTaskList();
                }
            }
            // Returns false even after handling a fling, so onTouch reports the bar as not having
            // consumed that event.
            return false;
        }

    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms are needed to leave. The first press only shows the toast and
        // records its time.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPictureTaken(final Bitmap bitmap, File pictureFile, Camera camera) {
        // start is only set on the short-tap capture path, so after a long-press capture this
        // measures from an older tap.
        long mid = System.currentTimeMillis() - start;
        LogUtil.i("TAG", "wmz image handle timer onPictureTaken=" + mid);

        if (bitmap != null) {
            // The callback may arrive off the UI thread, so all view work is posted to it; a null
            // bitmap is ignored.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final int[] fromLocation = new int[2];
                    final ImageView thumbView = (ImageView) findViewById(R.id.take_preview_thumb);
                    thumbView.getLocationInWindow(fromLocation);
                    int[] toLocation = new int[2];
                    View titleRightView = findViewById(R.id.title_right);
                    titleRightView.getLocationInWindow(toLocation);
                    thumbView.setImageBitmap(bitmap);
                    // Moves the thumbnail by the window offset to the title-right view and scales
                    // it to that view's size. A 720 px thumb and a 72 px button give a ratio of
                    // 0.1, with the pivot set to the same offset.
                    Animation scaleOutAnim = sacleOutView(0, toLocation[0] - fromLocation[0], 0, toLocation[1]
                            - fromLocation[1], (float) (1.0 * titleRightView.getWidth() / thumbView.getWidth()),
                            (float) (1.0 * titleRightView.getHeight() / thumbView.getHeight()), toLocation[0]
                            - fromLocation[0], toLocation[1] - fromLocation[1], 500);
                    thumbView.setVisibility(View.VISIBLE);
                    long end = System.currentTimeMillis() - start;
                    LogUtil.i("TAG", "wmz image handle timer=" + end);
                    scaleOutAnim.setAnimationListener(new AnimUtil.AnimationListenerDef() {

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            super.onAnimationEnd(animation);
                            // When the animation ends, the image is cleared to transparent, but
                            // the view itself stays visible.
                            thumbView.setImageResource(R.color.transparent);
                        }
                    });
                    thumbView.startAnimation(scaleOutAnim);
                }
            });
        }
    }

    /**
     * 预览照片动画
     *
     * @param fromX      x起始位置
     * @param toX        x移动到位置
     * @param fromY      y起始位置
     * @param toY        y移动到位置
     * @param xRate      x放大比例
     * @param yRate      y放大比例
     * @param xTypeValue 缩放中心x
     * @param yTypeValue 缩放中心y
     * @param duration   动画时长
     */
    private Animation sacleOutView(int fromX, int toX, int fromY, int toY, float xRate, float yRate,
                                   float xTypeValue, float yTypeValue, int duration) {
        // This local set is a new AnimationSet; the hint animator field of the same name is not
        // touched. Passing true makes the three animations share one interpolator.
        AnimationSet set = new AnimationSet(true);
        // A 100 ms fade-in plays first. The move and scale both start at 500 ms, so with a
        // duration of 500 the whole effect lasts 1000 ms.
        Animation twinkleAnim = new AlphaAnimation(0.1f, 1.0F);
        twinkleAnim.setDuration(100);
        TranslateAnimation go = new TranslateAnimation(fromX, toX, fromY, toY);
        go.setDuration(duration);
        go.setStartOffset(500);
        ScaleAnimation scale = new ScaleAnimation(1.0F, xRate, 1.0F, yRate, xTypeValue, yTypeValue);
        scale.setDuration(duration);
        scale.setStartOffset(500);
        set.addAnimation(twinkleAnim);
        set.addAnimation(go);
        set.addAnimation(scale);
        return set;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        switch (v.getId()) {
            case R.id.workspace_bottom:
                // Only touches on the bottom bar go to the gesture detector; any other view
                // reports the event as not handled.
                handled = mGestureDetector.onTouchEvent(event);
                break;
        }
        return handled;
    }

    public WorkSpaceTitleHelper getTitleHelper() {
        // The helper is replaced on each resume, so callers should not keep an old reference.
        return titleHelper;
    }

    private void layoutBlur() {
        blurView = findViewById(R.id.view_blur);
        final ImageView takePreviewThumb = (ImageView) findViewById(R.id.take_preview_thumb);
        final View takePreview = findViewById(R.id.take_preview);
        ViewTreeObserver observer = takePreview.getViewTreeObserver();
        // This listener is never removed, so it runs on every layout pass; the guard below does
        // the sizing only once.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Skipped while the width is still 0 and after the first successful sizing.
                if (blurWidth <= 0) {
                    blurWidth = takePreview.getWidth();
                    // Height is taken from the width, which makes the area square. A 1080 px wide
                    // preview at top 150 gives a 1080 by 1080 blur view and thumbnail, each with a
                    // top margin of 150.
                    blurHeight = takePreview.getWidth();
                    blurTop = takePreview.getTop();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)blurView.getLayoutParams();
                    params.width = blurWidth;
                    params.height = blurHeight;
                    params.setMargins(0, blurTop, 0, 0);
                    blurView.setLayoutParams(params);
                    RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams)takePreviewThumb.getLayoutParams();
                    thumbParams.width = blurWidth;
                    thumbParams.height = blurHeight;
                    thumbParams.setMargins(0, blurTop, 0, 0);
                    takePreviewThumb.setLayoutParams(thumbParams);
                }
            }
        });
    }

    private void setPushTag() {
        // The nickname is split on commas into push tags.
        String tag = userInfo.getNickname();
        LogUtil.d(tag, "jpush tag = " + tag);
        // 检查 tag 的有效性
        String[] sArray = tag.split(",");
        // A LinkedHashSet drops repeated pieces and keeps their order, so "a,b,a" becomes a and b.
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            // One invalid piece stops the whole method, so no tags are set and push is not
            // resumed.
            if (!PushUtils.isValidTagAndAlias(sTagItme)) {
                LogUtil.d(tag, "格式不对，Tag为大小写字母，数字，下划线,中文， 多个用以逗号分隔");
                return;
            }
            tagSet.add(sTagItme);
        }

        // Sets the tags with no alias and no callback, then resumes push if it was stopped.
        JPushInterface.setAliasAndTags(getApplicationContext(), null, tagSet, null);
        boolean isStoped = JPushInterface.isPushStopped(getApplicationContext());
        LogUtil.d(TAG, "jpush is stoped = " + isStoped);
        if (isStoped) {
            JPushInterface.resumePush(getApplicationContext());
        }
        LogUtil.d(TAG, "jpush connection state = " + JPushInterface.getConnectionState(getApplicationContext()));
    }

    /**
     * Combines touch and long-click handling on the shutter button: a long press clears the
     * overlays and the release takes the photo.
     */
    private class TakeLongClick implements View.OnTouchListener, View.OnLongClickListener {
        /**
         * Set by onLongClick and cleared by the release that takes the long-press photo.
         */
        boolean isLongClick = false;

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            // 点击开始不显示提示
            changeOpenHintAnim(OPEN_HINT_NEVER_SHOW);
            // Every touch event first ends the hint for good; only a release may take a picture,
            // and only when the login check passes, so a failed check leaves isLongClick set.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                if (DialogUtils.checkLoginState(WorkSpaceActivity.this)) {
                    // After a long press the photo is taken at once, because onLongClick has
                    // already cleared the overlays.
                    if (isLongClick) {
                        isLongClick = false;
                        if (cameraManager != null) {
                            // 统计 拍照按钮
                            StatService.onEvent(WorkSpaceActivity.this, getString(R.string.event_themes_photo_btn), getString(R.string.label_themes_photo_btn));
                            cameraManager.takePicture(taskInfo.id);
                        }
                    } else if (blurBg.getVisibility() != View.VISIBLE) {
                        // A short tap takes a photo only while blurBg is not showing, so taps on
                        // the covered screen do nothing.
                        start = System.currentTimeMillis();
                        if (cameraManager != null) {
                            // 统计 拍照按钮
                            StatService.onEvent(WorkSpaceActivity.this, getString(R.string.event_themes_photo_btn), getString(R.string.label_themes_photo_btn));
                            cameraManager.takePicture(taskInfo.id);
                        }
                    }
                }
            }
            // Returning false leaves the event to the view, so its own long-click detection still
            // runs.
            return false;
        }

        @Override
        public boolean onLongClick(View v) {
            // Marks the press, so the following release takes the photo on the long-press branch.
            isLongClick = true;
            // Closes the drawer, clears the blur layers and list fragments, and shows the back
            // arrow in the list views.
            gotoTakePic(null);
            return false;
        }
    }
}
