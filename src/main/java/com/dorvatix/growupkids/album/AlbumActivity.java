/*
 * Lets the user pick local photos for a task and sends them on to cropping. On creation it reads
 * the action type, task id and current photo count from the intent, builds the grouped list and
 * starts a background scan. The scan merges task-camera images with camera images into a
 * date-grouped DirectoryEntity. It hands that to the adapter on the UI thread, which expands every
 * group. The title's right button checks the 30-photo limit and a non-empty selection, then opens
 * CropImageActivity with the selected images.
 */
package com.dorvatix.growupkids.album;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.dorvatix.growupkids.base.BaseActivity;
import com.dorvatix.growupkids.subject.CropImageActivity;
import com.dorvatix.growupkids.utils.CustomToast;
import com.dorvatix.growupkids.utils.DialogUtils;
import com.dorvatix.growupkids.utils.FileUtil;
import com.dorvatix.growupkids.utils.MyConstants.TitleBarTheme;
import com.dorvatix.growupkids.workspace.WorkSpaceActivity;
import com.client.growupkids.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地相册图片列表
 * 
 * @category相册
 * 
 */

public class AlbumActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Chooses the title bar colour in getTitleStyle, defaulting to the today type when the intent
     * carries no value.
     */
    int actionType;
    private ExpandableListView gridView;
    private AlbumAdapter gridImageAdapter;
    String taskid; //tasklist id
    /**
     * Number of photos the album already holds, read from the intent with 0 as the default; it
     * caps how many more may be picked.
     */
    int total;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionType = getIntent().getIntExtra("actionType", WorkSpaceActivity.ACTION_TYPE_TODAY);
        taskid = getIntent().getStringExtra("taskid");
        total = getIntent().getIntExtra("total", 0);
        setContentView(R.layout.activity_album);
        initView();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        findViewById(R.id.title_right).setOnClickListener(this);
        titleText.setText("选择本地上传");
        titleRight.setText("下一步");
    }
    
    @Override
    protected int getTitleStyle(){
        int style = TitleBarTheme.GREEN_WITH_WAVES;
        // Every type other than to-do and done, including today, keeps the green style.
        switch(actionType){
        case WorkSpaceActivity.ACTION_TYPE_TODO:
            style = TitleBarTheme.RED_WITH_WAVES;
            break;
        case WorkSpaceActivity.ACTION_TYPE_DONE:
            style = TitleBarTheme.ORANGE_WITH_WAVES;
            break;
        }
        return  style;
    }
 

    protected void initView() {
        gridView = (ExpandableListView) findViewById(R.id.comm_gridview);
        gridImageAdapter = new AlbumAdapter(this);
        gridView.setAdapter(gridImageAdapter);
        // Consuming every group click keeps groups from collapsing, so the expanded state set
        // after scanning stays.
        gridView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                return true;
            }
        });
        scanPictures();
    }

    /**
     * The progress shown here is dismissed only by the UI-thread part of scanThread.
     */
    private void scanPictures() {
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                scanThread();
            }
        }).start();
    }

    /**
     * Runs off the UI thread; only the final Runnable touches views and the adapter.
     */
    private void scanThread() {
        final DirectoryEntity directoryEntity = new DirectoryEntity();
        List<ImageObject> images = new ArrayList<ImageObject>();
        // Task images are added before camera images, so their dates come first in
        // DirectoryEntity's group order.
        images.addAll(FileUtil.scanTaskCamera(this, taskid));
        images.addAll(FileUtil.scanCamera(this));
        for(int i=0;i<images.size();i++){
            directoryEntity.add(images.get(i));
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                gridImageAdapter.addAll(directoryEntity);
                // Each group is expanded after the data is set, since groups start collapsed and
                // clicks cannot open them.
                for (int i = 0; i < directoryEntity.takedates.size(); i++) {
                    gridView.expandGroup(i);
                }
            }
        });

    }
    
  
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.title_right:
            List<ImageObject> images=gridImageAdapter.getSelectedItems();
            int selectCount=images.size();
            // Remaining slots, clamped at zero: with total 25 it is 5, so picking 6 shows the
            // dialog; with total 35 it is 0, so any pick does.
            int surplusCount= 30-total<0?0:30-total;
            if(surplusCount<selectCount){
                DialogUtils.showMsgDialog(this, "当前主题相册最多能发布30张照片，您当前主题相册下已有照片"+total+"张,只能选择"+surplusCount+"张了哟^_^", new DialogUtils.OnDialogClickListener() {
                    
                    @Override
                    public void onDialogClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                return;
            }
            // An empty pick never trips the limit check above, because the remaining count is
            // never below zero, so it is caught here.
            if (images.isEmpty()) {
                CustomToast.shortShow("请选择图片");
                return;
            }
            Intent cropIntent = new Intent();
            cropIntent.setClass(AlbumActivity.this, CropImageActivity.class);
            // The selection is collected again from the adapter, and the task id is re-read from
            // the intent rather than taken from the field.
            cropIntent.putExtra("source",
                    (Serializable) gridImageAdapter.getSelectedItems());
            cropIntent.putExtra("taskid", getIntent().getStringExtra("taskid"));
            startActivity(cropIntent);
            break;
        }

    }

}
