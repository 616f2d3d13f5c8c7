/*
 * Screen for one task's photos: a 3D gallery holds the publishing area and a horizontal strip
 * holds the backup photos, and the user picks a template and background music, then generates an
 * album. onCreate sends three requests (the task's photos, the cover list and the music list), and
 * every response comes back to onSuccess, which tells them apart by type. The cover and music
 * adapters exist only once their responses arrive, so code that uses them checks for null. New
 * photos arrive from the starting intent and later through onNewIntent, always capped at 15 in the
 * publishing area. If no album was generated, onStop sends the current publishing-area ids back to
 * the server.
 */
package com.dorvatix.growupkids.subject;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.album.AlbumActivity;
import com.dorvatix.growupkids.album.ImageObject;
import com.dorvatix.growupkids.base.BaseActivity;
import com.dorvatix.growupkids.meta.CoverLists;
import com.dorvatix.growupkids.meta.GenerateResult;
import com.dorvatix.growupkids.meta.MusicLists;
import com.dorvatix.growupkids.meta.TaskList;
import com.dorvatix.growupkids.meta.TaskPics;
import com.dorvatix.growupkids.meta.UserInfo;
import com.dorvatix.growupkids.net.HttpUtil;
import com.dorvatix.growupkids.upload.LoaderListener;
import com.dorvatix.growupkids.upload.UploadManager;
import com.dorvatix.growupkids.user.ShareActivity;
import com.dorvatix.growupkids.utils.AnimUtil;
import com.dorvatix.growupkids.utils.DialogUtils;
import com.dorvatix.growupkids.utils.FileUtil;
import com.dorvatix.growupkids.utils.MyConstants.ShareType;
import com.dorvatix.growupkids.utils.MyConstants.TitleBarTheme;
import com.dorvatix.growupkids.utils.StringUtil;
import com.dorvatix.growupkids.utils.log.LogUtil;
import com.dorvatix.growupkids.view.FirstGuideView;
import com.dorvatix.growupkids.view.gallery3d.GalleryFlow;
import com.dorvatix.growupkids.workspace.WorkSpaceActivity;
import com.client.growupkids.R;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * 主题修改页面
 */
public class SubjectActivity extends BaseActivity implements View.OnClickListener,LoaderListener{


    /**
     * Read from the intent, defaulting to ACTION_TYPE_TODAY; it picks the dock background, the
     * title bar style and is forwarded to AlbumActivity.
     */
    int actionType;

    private GalleryFlow galleryFlow;
    ProgressBar downloadBar;
    protected RecyclerView mRecyclerView;
    protected BackUpAdapter backupAdapter;
    protected LinearLayoutManager mLayoutManager;
    SubjectAdapter subjectAdapter;
    CoversAdapter coversAdapter;
    MusicsAdapter musicsAdapter;
    RecyclerView actionList;
    ImageView actionMusic,actionModule;
    /**
     * Read from the intent without a null check; initBackground, every request and onDestroy
     * dereference it, so the intent must carry it.
     */
    TaskList.TaskInfo taskInfo;
    TextView totalTv;
    /**
     * Set true only when a GenerateResult arrives; both onFailure overloads reset it to false.
     * onStop reads it to decide whether to send the publishing order.
     */
    boolean isGenerateSucess = false;
    int cover_id = -1;
    int music_id = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionType = getIntent().getIntExtra("actionType", WorkSpaceActivity.ACTION_TYPE_TODAY);
        taskInfo = (TaskList.TaskInfo) getIntent().getSerializableExtra("taskInfo");
        setContentView(R.layout.activity_subject);
        findViewById(R.id.pic_add).setOnClickListener(this);
        findViewById(R.id.pic_del).setOnClickListener(this);
        totalTv = (TextView) findViewById(R.id.pic_total);

        // Order matters: recyclerView and gallery3d create backupAdapter and subjectAdapter, which
        // addToSubjectFirst below and the photo-list response both fill. actionView binds the
        // panel views that onClick uses.
        recyclerView();
        gallery3d();
        actionView();

        initBackground();
        doGetListById();
        doGetFrontCover();
        doGetMusicLists();

        // Registers this screen for upload progress, which arrives in onProgressUpdate.
        UploadManager.getInstance().registerLoaderListener(this);
        downloadBar = (ProgressBar) findViewById(R.id.pb_downloadBar);
        // Photos passed in at launch go through the same 15-photo cap as photos coming back from
        // cropping.
        if (getIntent().getSerializableExtra("source") != null){
            List<ImageObject> source = (List<ImageObject>) getIntent().getSerializableExtra("source");
            addToSubjectFirst(source);
        }
        ImageView indicator = (ImageView) findViewById(R.id.subject_indicator);
        FirstGuideView guide2 = new FirstGuideView();
        // The guide is keyed by "step_id_subject" and anchored on the indicator view.
        guide2.show(indicator, "step_id_subject");
    }

    private void initBackground(){
        ImageView dockbg = (ImageView) findViewById(R.id.dockbg);
        switch (actionType) {
            // ACTION_TYPE_TODAY and any unknown value use the green dock.
            case WorkSpaceActivity.ACTION_TYPE_TODAY:
                dockbg.setBackgroundResource(R.drawable.footer_bg_green);
                break;
            case WorkSpaceActivity.ACTION_TYPE_TODO:
                dockbg.setBackgroundResource(R.drawable.footer_bg_red);
                break;
            case WorkSpaceActivity.ACTION_TYPE_DONE:
                dockbg.setBackgroundResource(R.drawable.footer_bg_orange);
                break;
            default:
                dockbg.setBackgroundResource(R.drawable.footer_bg_green);
                break;
        }
        titleRight.setText("发布相册");
        titleText.setText(taskInfo.title);
        titleRight.setOnClickListener(this);
        titleLeft.setOnClickListener(this);
    }

    /**
     * Fills the publishing area up to 15 and sends the rest to the backup strip. Example: 12
     * photos already published and 5 incoming gives gap 3, so the first 3 go to the publishing
     * area and the last 2 to backup; with 15 or more already there, all 5 go to backup.
     */
    private void addToSubjectFirst(List<ImageObject> source){
        int max = 15;//发布区最多能放15张，多出的放到备选区
        if (subjectAdapter.getRealCount() >= max){
            backupAdapter.addAll(source);
        }else {
            int gap = max - subjectAdapter.getRealCount();
            if (source.size() <= gap){
                subjectAdapter.addAll(source);
            }else {
                subjectAdapter.addAll(source.subList(0, gap));
                backupAdapter.addAll(source.subList(gap, source.size()));
            }
        }
    }

    /**
     * The argument is ignored; the count is recomputed from both adapters, e.g. 10 published plus
     * 4 backup shows 14.
     */
    public void updateTotal(int total){
        int count = subjectAdapter.getRealCount() + backupAdapter.getItemCount();
        totalTv.setText("总共" + count + "张相片");
    }

    /**
     * 发布区中又添加一张，需要把一开始的一张移动到备选区第一位置
     * @param io
     */
    public void move2Backup(ImageObject io){
        backupAdapter.add(0, io);
        // Scrolls to the front so the photo just pushed out of the publishing area is visible.
        mRecyclerView.getLayoutManager().scrollToPosition(0);
    }

    /**
     * 更新发布区使用的模板
     * @param templateId
     * @param cover
     */
    public void updateTemplate(int templateId, CoverLists.Cover cover){
        subjectAdapter.updateTemplate(templateId, cover);
    }

    @Override
    protected int getTitleStyle() {
        // ACTION_TYPE_TODAY and any unknown value keep the green style.
        int style = TitleBarTheme.GREEN_WITH_WAVES;
        switch (actionType) {
            case WorkSpaceActivity.ACTION_TYPE_TODAY:
                style = TitleBarTheme.GREEN_WITH_WAVES;
                break;
            case WorkSpaceActivity.ACTION_TYPE_TODO:
                style = TitleBarTheme.RED_WITH_WAVES;
                break;
            case WorkSpaceActivity.ACTION_TYPE_DONE:
                style = TitleBarTheme.ORANGE_WITH_WAVES;
                break;
        }
        return style;
    }

    @Override
    public void onClick(View v) {
        // Each branch first logs a StatService event and then performs its action.
        switch (v.getId()) {
            case R.id.title_left:
                StatService.onEvent(this, getString(R.string.event_themes_return_btn), getString(R.string.label_themes_return_btn));
                finish();
                break;
            case R.id.title_right:
                //提交并生成相册
                StatService.onEvent(this, getString(R.string.event_themes_submit_btn), getString(R.string.label_themes_submit_btn));
                doGenerate();
                break;
            case R.id.pic_del:
                StatService.onEvent(this, getString(R.string.event_themes_image_del_btn), getString(R.string.label_themes_image_del_btn));
                // Delete mode is flipped on the gallery and both adapters together so all three
                // stay in the same mode.
                galleryFlow.toggleDelModel();
                subjectAdapter.toggleDelModel();
                backupAdapter.toggleDelModel();
                break;
            case R.id.pic_add:
                StatService.onEvent(this, getString(R.string.event_themes_image_import_btn), getString(R.string.label_themes_image_import_btn));
                // The combined count of both areas is passed to AlbumActivity as "total", together
                // with the task id.
                int total = subjectAdapter.getRealCount() + backupAdapter.getItemCount();
                startActivity(new Intent(this, AlbumActivity.class)
                        .putExtra("actionType", actionType)
                        .putExtra("taskid", taskInfo.id)
                        .putExtra("total", total));
                break;
            case R.id.action_module:
            {
                StatService.onEvent(this, getString(R.string.event_themes_template_btn), getString(R.string.label_themes_template_btn));
                // If the cover list is already shown, the panel is only toggled open or shut;
                // otherwise the list switches to covers and the panel is forced open.
                boolean isCover = actionList.getAdapter() instanceof CoversAdapter;
                if (isCover){
                    showOrhideModule(true, false);
                    actionMusic.setImageResource(R.drawable.music_icon_blue);
                }else{
                    actionList.setAdapter(coversAdapter);
                    showOrhideModule(false, false);
                    actionModule.setImageResource(R.drawable.music_icon_red_on);
                    actionMusic.setImageResource(R.drawable.music_icon_blue);
                }
                break;
            }
            case R.id.action_music:
            {
                StatService.onEvent(this, getString(R.string.event_themes_music_btn), getString(R.string.label_themes_music_btn));
                // Same pattern as the template button, but for the music list.
                boolean isMusic = actionList.getAdapter() instanceof MusicsAdapter;
                if (isMusic){
                    showOrhideModule(true, true);
                }else{
                    actionList.setAdapter(musicsAdapter);
                    showOrhideModule(false, true);
                    actionModule.setImageResource(R.drawable.music_icon_red);
                    actionMusic.setImageResource(R.drawable.music_icon_blue_on);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * A negative translationY means the panel is hidden. With toggle false the panel is always
     * opened and the chosen icon lit. With toggle true a hidden panel opens and lights its icon,
     * while an open one slides up by the list's measured height (e.g. 120 px gives -120) and both
     * icons end up off.
     */
    private void showOrhideModule(boolean toggle, boolean isMusic){
        View parent = findViewById(R.id.album_action_parent);
        boolean moduleOpen = false,musicOpen = false;
        if (!toggle){
            if (parent.getTranslationY() < 0){
                AnimUtil.translateIn(parent, 0);
            }
            if (isMusic){
                musicOpen = true;
            }else{
                moduleOpen = true;
            }
        }else {
            if (parent.getTranslationY() < 0){
                AnimUtil.translateIn(parent, 0);
                if (isMusic){
                    musicOpen = true;
                }else{
                    moduleOpen = true;
                }
            }else {
                AnimUtil.translateIn(parent, -actionList.getMeasuredHeight());
            }
        }
        actionModule.setImageResource(moduleOpen?R.drawable.music_icon_red_on:R.drawable.music_icon_red);
        actionMusic.setImageResource(musicOpen?R.drawable.music_icon_blue_on:R.drawable.music_icon_blue);
    }

    /**
     * Sends the ids currently in the publishing area; the response is requested as a String, which
     * onSuccess matches to none of its branches.
     */
    private void doUpdaterelease(){
        String picids = subjectAdapter.getCheckId();
        UserInfo userInfo = KidsApplication.getInstance().getUserInfo();
        RequestParams params = new RequestParams();
        params.put("token", userInfo.getToken());
        params.put("task_id", taskInfo.id);
        params.put("picids", picids);

        HttpUtil.post(Config.UPDATERELEASE, params, String.class, this);
    }

    /**
     * Cover image captured at generate time and copied into the GenerateResult before it is passed
     * to the share screen.
     */
    String front_pic;
    /**
     * Checks run in this order: uploads finished, publishing area not empty, template chosen,
     * music chosen. Only the first failing check is reported. A missing template or missing music
     * also opens the matching panel through performClick. Until the cover or music list has
     * arrived, nothing of it counts as chosen.
     */
    private void doGenerate(){
        String themes_type_id = coversAdapter == null ? null : coversAdapter.getCheckId();
        if (coversAdapter != null && coversAdapter.getCover() != null){
            front_pic = coversAdapter.getCover().front_pic;
        }

        String themes_music_id = musicsAdapter == null ? null : musicsAdapter.getCheckId();
        String picids = subjectAdapter.getCheckId();
        // Checked first so an album is never generated while photos are still uploading.
        if (!UploadManager.getInstance().isFinish()) {
            DialogUtils.showMsgDialog(this, "主题照片要上传完才能发布");
        } else if (StringUtil.isEmpty(picids)){
            DialogUtils.showMsgDialog(this, "发布区没有照片,不能发布成相册");
        }else if (StringUtil.isEmpty(themes_type_id)){
            DialogUtils.showMsgDialog(this, "请选择模板");
            findViewById(R.id.action_module).performClick();
        }else if (StringUtil.isEmpty(themes_music_id)){
            DialogUtils.showMsgDialog(this, "请选择背景音乐");
            findViewById(R.id.action_music).performClick();
        }else{
            UserInfo userInfo = KidsApplication.getInstance().getUserInfo();
            RequestParams params = new RequestParams();
            params.put("token", userInfo.getToken());
            params.put("task_id", taskInfo.id);
            params.put("task_name", taskInfo.title);
            params.put("themes_music_id", themes_music_id);
            params.put("themes_type_id", themes_type_id);
            params.put("picids", picids);

            LogUtil.i(this, picids);
            // Shows the progress indicator just before the generate request is posted.
            showProgress();
            HttpUtil.post(Config.GENERATE, params, GenerateResult.class, this);
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Music preview stops whenever the screen leaves the foreground.
        if (musicsAdapter != null)
        	musicsAdapter.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (musicsAdapter != null){
            // Re-initialises with the current check plus one; when getCheck is -1, the value
            // onSuccess tests for, this passes 0.
            musicsAdapter.initRandom(musicsAdapter.getCheck() + 1);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (musicsAdapter != null){
            musicsAdapter.pause();
        }

        //没有生成相册成功的时候，就后台排序
        if (!isGenerateSucess){
            // Runs on every stop, including after a failed generate, since failures reset the
            // flag.
            doUpdaterelease();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (musicsAdapter != null){
            musicsAdapter.release();
        }
        // Deletes the task's working folder under TAKE_DIR, named by the task id.
        String task = Config.TAKE_DIR + File.separator + taskInfo.id;
        File file = new File(task);
        FileUtil.deleteFile(file);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // The action match ignores case. Photos marked isGiveup are dropped through the iterator,
        // because removing them from the list inside the loop would throw
        // ConcurrentModificationException.
        if ("fromCrop".equalsIgnoreCase(action)){
            List<ImageObject> source = (List<ImageObject>) intent.getSerializableExtra("source");
            Iterator<ImageObject> iterator = source.iterator();
            while (iterator.hasNext()){
                ImageObject io = iterator.next();
                if (io.isGiveup){
                    iterator.remove();
                }
            }
            addToSubjectFirst(source);
        }
    }

    /**
     * 画面启动后获得可以选择为主题的照片的一览，
     * 结果分为发布区，备选区两个列表
     */
    private void doGetListById(){
        // Only this request shows the progress indicator; the cover and music requests load
        // without it.
        showProgress();
        UserInfo userInfo = KidsApplication.getInstance().getUserInfo();
        RequestParams params = new RequestParams();
        params.put("token", userInfo.getToken());
        params.put("task_id", taskInfo.id);
        HttpUtil.post(Config.GET_LIST_BY_ID, params, TaskPics.class, this);
    }

    private void doGetFrontCover(){
        UserInfo userInfo = KidsApplication.getInstance().getUserInfo();
        RequestParams params = new RequestParams();
        params.put("token", userInfo.getToken());
        HttpUtil.post(Config.GET_FRONT_COVER, params, CoverLists.class, this);
    }

    private void doGetMusicLists(){
        UserInfo userInfo = KidsApplication.getInstance().getUserInfo();
        RequestParams params = new RequestParams();
        params.put("token", userInfo.getToken());
        HttpUtil.post(Config.GET_MUSIC_LIST, params, MusicLists.class, this);
    }



    @Override
    public void onSuccess(Object resp) {
        super.onSuccess(resp);
        // Photos with isrelease equal to 1 go to the publishing area and any other value to
        // backup; this split does not apply the 15-photo cap.
        if(resp instanceof TaskPics){
            List<ImageObject> datas = ((TaskPics)resp).list;
            List<ImageObject> releases = new ArrayList<ImageObject>();
            List<ImageObject> backup = new ArrayList<ImageObject>();
            for(int i = 0; i < datas.size(); i++){
                if(datas.get(i).isrelease == 1){//已发布
                    releases.add(datas.get(i));
                }else{
                    backup.add(datas.get(i));
                }
            }
            subjectAdapter.addAll(releases);
            backupAdapter.addAll(backup);

        }else if (resp instanceof CoverLists) {
            coversAdapter = new CoversAdapter(this);
            // The cover adapter is seeded with the template id held by subjectAdapter before its
            // list is added.
            coversAdapter.initRandom(subjectAdapter.templateId);
            coversAdapter.addAll(((CoverLists) resp).list);
        }else if (resp instanceof MusicLists) {
            musicsAdapter = new MusicsAdapter(this);
            musicsAdapter.addAll(((MusicLists) resp).list);
            // A random track is chosen only when the loaded list left nothing checked.
            if (musicsAdapter.getCheck() == -1) {
                musicsAdapter.initRandom(-1);
            }
        }else if (resp instanceof GenerateResult) {
            // Marks success so onStop skips sending the publishing order.
            isGenerateSucess = true;
            GenerateResult generateResult = ((GenerateResult) resp);
            generateResult.front_pic = front_pic;
            startActivity(ShareActivity.actionToActivity(this, ShareType.ALBUM_SHARE)
                    .putExtra("generateresult", generateResult));
        }
    }

    @Override
    public void onFailure(String info) {
        isGenerateSucess = false;
        super.onFailure(info);
    }

    @Override
    public void onFailure(String info, int errorCode) {
        super.onFailure(info, errorCode);
        isGenerateSucess = false;
    }

    private void actionView() {
        actionMusic = (ImageView) findViewById(R.id.action_music);
        actionMusic.setOnClickListener(this);
        actionModule = (ImageView) findViewById(R.id.action_module);
        actionModule.setOnClickListener(this);
        actionList = (RecyclerView)findViewById(R.id.album_action);
        mLayoutManager = new LinearLayoutManager(this);
        // Each strip is horizontal, so the panel's slide height comes from the list's measured
        // height.
        mLayoutManager.checkLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        actionList.setLayoutManager(mLayoutManager);
        actionList.scrollToPosition(0);
    }

    private void recyclerView(){
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        backupAdapter = new BackUpAdapter(null,this);
        mRecyclerView.setAdapter(backupAdapter);
        // A fresh manager per RecyclerView; actionView runs after this and stores its own manager
        // in the same field, so the field ends up holding the action list's manager.
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.checkLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(0);
    }

    private void gallery3d(){
        galleryFlow = (GalleryFlow) this.findViewById(R.id.galleryView);
        // Zero fading edge and vertical centring for the 3D gallery of published photos.
        galleryFlow.setFadingEdgeLength(0);
        galleryFlow.setGravity(Gravity.CENTER_VERTICAL);
        subjectAdapter = new SubjectAdapter(this);
        galleryFlow.setAdapter(subjectAdapter);
    }

	@Override
	public void onProgressUpdate(int progress, int current, int total) {
		downloadBar.setProgress(progress);
		// When upload progress reaches 100, both adapters refresh their check ids, which
		// doGenerate and doUpdaterelease read afterwards through getCheckId.
		if (progress >= 100) {
			backupAdapter.changeCheckId();
			subjectAdapter.changeCheckId();
		}
	}
}
