/*
 * Loads the user's task list when the view is created and shows it in the view-based WheelView,
 * one inflated row per task. The request goes out in onCreateView with the user's token. onSuccess
 * stores the list and installs a fresh adapter, so the wheel stays empty until the reply arrives.
 * Subclasses change only the layouts and URL through the three protected getters. A tap on another
 * row scrolls it to the centre, and a tap on the centre row records the task with
 * WorkSpaceActivity and opens the photo step.
 */
package com.dorvatix.growupkids.workspace.frag;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.growupkids.R;
import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.meta.TaskList;
import com.dorvatix.growupkids.net.HttpUtil;
import com.dorvatix.growupkids.net.JsonHandler;
import com.dorvatix.growupkids.utils.CustomToast;
import com.dorvatix.growupkids.utils.ImageLoaderUtils;
import com.dorvatix.growupkids.view.wheel.OnWheelClickedListener;
import com.dorvatix.growupkids.view.wheel.WheelView;
import com.dorvatix.growupkids.view.wheel.adapters.WheelViewAdapter;
import com.dorvatix.growupkids.workspace.WorkSpaceActivity;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 待完成的任务列表（滚轮）。点中间一条即选中该任务去拍照，点其他条滚到中间。
 */
public class TaskListFrag extends Fragment implements JsonHandler, OnWheelClickedListener {

    private WheelView wheel;
    /**
     * Shared by the adapter and the tap handler; null until the first success, never empty
     * afterwards.
     */
    private List<TaskList.TaskInfo> tasks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        wheel = (WheelView) view.findViewById(R.id.tasklist);
        wheel.addClickingListener(this);
        RequestParams params = new RequestParams();
        params.put("token", KidsApplication.getInstance().getUserInfo().getToken());
        HttpUtil.post(getUrl(), params, TaskList.class, this);
        return view;
    }

    protected int getLayoutId() {
        return R.layout.frag_tasklist;
    }

    protected int getItemLayoutId() {
        return R.layout.item_task;
    }

    protected String getUrl() {
        return Config.GET_TASK_TODO_LIST;
    }

    /**
     * WorkSpaceActivity 以此为 tag 添加并查找
     */
    @Override
    public String toString() {
        return "TaskListFrag";
    }

    @Override
    public void onSuccess(Object resp) {
        tasks = ((TaskList) resp).list;
        // 没有任务时显示一条“暂无任务”
        if (tasks == null || tasks.isEmpty()) {
            TaskList.TaskInfo noData = new TaskList.TaskInfo();
            noData.noData = true;
            tasks = new ArrayList<TaskList.TaskInfo>();
            tasks.add(noData);
        }
        // setViewAdapter drops all row views but keeps the wheel's current index.
        wheel.setViewAdapter(new TaskAdapter());
    }

    @Override
    public void onFailure(String info) {
        CustomToast.shortShow(info);
    }

    @Override
    public void onFailure(String info, int errorCode) {
    }

    @Override
    public void onItemClicked(WheelView wheel, int itemIndex) {
        // The first tap brings a row to the centre; a second tap on the centred row selects it.
        if (itemIndex != wheel.getCurrentItem()) {
            wheel.scrollToItem(itemIndex);
            return;
        }
        TaskList.TaskInfo taskInfo = tasks.get(itemIndex);
        // Tapping the placeholder row does nothing.
        if (!taskInfo.noData) {
            WorkSpaceActivity activity = (WorkSpaceActivity) getActivity();
            activity.recordTaskInfo(taskInfo);
            // gotoTakePic 只看参数是否为空，显示的是 taskInfo.task_font_pic
            activity.gotoTakePic(taskInfo.task_font_pic);
        }
    }

    private class TaskAdapter implements WheelViewAdapter {

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            // A new row is inflated on every call because the wheel always passes a null
            // convertView.
            View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);
            TaskList.TaskInfo taskInfo = tasks.get(index);
            TextView title = (TextView) view.findViewById(R.id.task_title);
            ImageView pic = (ImageView) view.findViewById(R.id.task_pic);
            if (taskInfo.noData) {
                title.setText("暂无任务");
                // INVISIBLE rather than GONE, so the placeholder row keeps the layout's size.
                pic.setVisibility(View.INVISIBLE);
                return view;
            }
            title.setText(taskInfo.title);
            ((TextView) view.findViewById(R.id.task_hint)).setText(taskInfo.subtitle);
            ((TextView) view.findViewById(R.id.task_date)).setText(taskInfo.createdate);
            ((TextView) view.findViewById(R.id.task_picnum)).setText(taskInfo.picnum);
            ImageLoader.getInstance().displayImage(taskInfo.pic, pic, ImageLoaderUtils.DEFAULT_DISPLAY_OPTIONS);
            return view;
        }

        @Override
        public View getEmptyItem(View convertView, ViewGroup parent) {
            // Filler rows are blank views; the wheel sizes every row from the current row's
            // height.
            return new View(parent.getContext());
        }

        @Override
        public int getItemsCount() {
            return tasks.size();
        }

        // 列表取到后不再变化，无需观察者和当前项
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void setCurrentItem(int currentItem) {
        }
    }
}
