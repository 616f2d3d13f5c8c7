/*
 * Shows the photos taken for one task in a four-column grid, lets the user tick them, and passes
 * the ticked ones to SubjectActivity. On creation it reads the action type and task info, sizes
 * the cells, and scans the task's images on a background thread. The images are loaded into
 * PreCameraAdapter on the UI thread. Tapping a cell opens a preview, while ticking only changes
 * the adapter's check map. The title's right button checks the 30-photo limit, then goes on
 * directly if all photos are ticked or asks first; going on queues each ticked image for upload
 * and closes this screen.
 */
package com.dorvatix.growupkids.album;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.dorvatix.growupkids.base.BaseActivity;
import com.dorvatix.growupkids.base.BaseListAdapter;
import com.dorvatix.growupkids.meta.TaskList;
import com.dorvatix.growupkids.subject.SubjectActivity;
import com.dorvatix.growupkids.upload.UploadManager;
import com.dorvatix.growupkids.utils.DialogUtils;
import com.dorvatix.growupkids.utils.FileUtil;
import com.dorvatix.growupkids.utils.MyConstants.TitleBarTheme;
import com.dorvatix.growupkids.utils.PhoneUtils;
import com.dorvatix.growupkids.view.TargetAware;
import com.dorvatix.growupkids.workspace.WorkSpaceActivity;
import com.client.growupkids.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *      主题相册首页本地相册
 * 可多选，保存后可直接发布本地图片
 * 
 */

public class PreCameraActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Square cell size, set by initData and applied to each cell in getView.
     */
    int gridItemHeight = 0;
    int actionType;
    TaskList.TaskInfo taskInfo;
    List<ImageObject> source;
    PreCameraAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionType = getIntent().getIntExtra("actionType", WorkSpaceActivity.ACTION_TYPE_TODAY);
        // taskInfo supplies the task id for scanning and uploads, and the current photo count for
        // the limit.
        taskInfo = (TaskList.TaskInfo) getIntent().getSerializableExtra("taskInfo");
        setContentView(R.layout.activity_precamera);
        adapter = new PreCameraAdapter(this);
        GridView gView = (GridView) findViewById(R.id.precamera_grid);
        gView.setAdapter(adapter);      
        gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                ImageObject info = adapter.getItem(position);
                // A tap opens a preview of that image; it does not toggle the image's check box.
                startActivity(PreScaleActivity.actionToActivity(PreCameraActivity.this).putExtra("info", info));
                overridePendingTransition(R.anim.fade_in, 0);
            }
        });
        // initData must run before any cell is drawn; scanning fills the adapter later, on the UI
        // thread.
        initData();
        scanPictures();
    }

    private void initData() {
        int pWidth = PhoneUtils.getResolution(this)[0];
        int count = 4;
        // Four cells with three gaps: a width of 1080 and a divider of 4 give (1080 - 12) / 4 =
        // 267.
        gridItemHeight = (int) ((pWidth - 3 * getResources().getDimension(
                R.dimen.grid_divider_gc)) / count);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        titleText.setText("选择照片");
        titleRight.setText("下一步");
        titleRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_right:
            showTip();
            break;
        }
    }

    /**
     * 是否存在30张限制判断
     */
    private void showTip() {
        int total = 0;
        try {
            // A missing or unparsable count falls back to 0, leaving all 30 slots.
            total = Integer.parseInt(taskInfo.picnum);
        }catch(Exception e){
            
        }
        int selectCount = adapter.getSelectedSize();
        // Remaining slots, clamped at zero: 28 existing photos leave 2, so ticking 3 only shows
        // the dialog.
        int surplusCount = 30 - total < 0 ? 0 : 30 - total;
        if (surplusCount < selectCount) {
            DialogUtils.showMsgDialog(this, "当前主题相册最多能发布30张照片，您当前主题相册下已有照片" + total
                    + "张,只能选择" + surplusCount + "张了哟^_^", new DialogUtils.OnDialogClickListener() {

                @Override
                public void onDialogClick(Dialog dialog) {
                    dialog.dismiss();
                }
            });
        } else if(adapter.isAllSelected()){
            gotoEdit();
        }else{
            // Any unticked photo brings up this confirmation, and only its button goes on.
            DialogUtils.showMsgDialog(this, "进入相册将删除本地照片，是否继续？", new DialogUtils.OnDialogClickListener() {

                @Override
                public void onDialogClick(Dialog dialog) {
                    dialog.dismiss();
                    gotoEdit();
                }
            });
        }
    }
    
    private void gotoEdit(){
        Intent subjectIntent = new Intent();
        subjectIntent.setClass(PreCameraActivity.this, SubjectActivity.class);
        subjectIntent.putExtra("source",
                (Serializable) adapter.getSelected());
        subjectIntent.putExtra("actionType", actionType);
        subjectIntent.putExtra("taskInfo", taskInfo);
        startActivity(subjectIntent);
        // Finishing removes this screen, so going back from the subject screen does not return
        // here.
        finish();
    }

    @Override
    protected int getTitleStyle() {
        int style = TitleBarTheme.GREEN_WITH_WAVES;
        switch (actionType) {
        case WorkSpaceActivity.ACTION_TYPE_TODO:
            style = TitleBarTheme.RED_WITH_WAVES;
            break;
        case WorkSpaceActivity.ACTION_TYPE_DONE:
            style = TitleBarTheme.ORANGE_WITH_WAVES;
            break;
        }
        return style;
    }

    private void scanPictures() {
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                scanThread();
            }
        }).start();
    }

    private void scanThread() {
        // Only this task's images are scanned, whereas the album screen also adds camera images.
        final List<ImageObject> images = FileUtil.scanTaskCamera(this, taskInfo.id);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                adapter.addAll(images);
            }
        });
    }

    private class PreCameraAdapter extends BaseListAdapter<ImageObject> {
        /**
         * Tick state keyed by grid position; positions that are missing read as false.
         */
        SparseBooleanArray checkMap = new SparseBooleanArray();
       

        public PreCameraAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflate(R.layout.activity_subject_album, parent);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
                holder.cBox = (CheckBox) convertView.findViewById(R.id.toggle_button);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The height is set on every bind, recycled views included, so each cell stays square
            // at gridItemHeight.
            ViewGroup.LayoutParams laParams = convertView.getLayoutParams();
            laParams.height = gridItemHeight;
            convertView.setLayoutParams(laParams);
            final ImageObject info = getItem(position);
            mImageLoader.displayImage(info.getPathUri(), new TargetAware(
                    holder.imageView, gridItemHeight, gridItemHeight));
            // The listener is replaced before setChecked, so a recycled box stores its restored
            // state under this position, not the one it showed earlier.
            holder.cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkMap.put(position, isChecked);
                }
            });
            holder.cBox.setChecked(checkMap.get(position));
            return convertView;
        }
        
        /**
         * 选中返回
         * @return
         */
        public List<ImageObject> getSelected(){
            // Walks the positions in order; each ticked image is passed to UploadManager.execute
            // and added to the result.
            List<ImageObject> source=new ArrayList<ImageObject>();
            for(int i=0;i<getCount();i++){
                if(checkMap.get(i)){
                    UploadManager.getInstance().execute(taskInfo.id, getItem(i));
                    source.add(getItem(i));
                }     
            }
            return source;
        }
        
        /**
         * Counts the ticks without side effects, unlike getSelected, which also starts uploads.
         */
        public int getSelectedSize() {
            List<ImageObject> source = new ArrayList<ImageObject>();
            for (int i = 0; i < getCount(); i++) {
                if (checkMap.get(i)) {
                    source.add(getItem(i));
                }
            }
            return source.size();
        }
        
        public boolean isAllSelected(){
            
            // Returns false at the first unticked position, and true for an empty list.
            for (int i = 0; i < getCount(); i++) {
                if (!checkMap.get(i)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Caches a cell's two views on its tag, so getView looks them up once per inflated view.
     */
    public static class ViewHolder {
        public ImageView imageView;
        public CheckBox cBox;
    }
}
