/*
 * Reuses TaskListFrag's wheel, request and tap handling, and swaps only the screen layout, row
 * layout and list URL for finished tasks.
 */
package com.dorvatix.growupkids.workspace.frag;

import com.client.growupkids.R;
import com.dorvatix.growupkids.Config;

/**
 * 已完成的任务列表，与待完成列表只差布局和接口
 */
public class TaskListDoneFrag extends TaskListFrag {

    @Override
    protected int getLayoutId() {
        return R.layout.frag_tasklist_done;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_task_done;
    }

    @Override
    protected String getUrl() {
        return Config.GET_TASK_DONE_LIST;
    }

    @Override
    public String toString() {
        // Differs from TaskListFrag's string, so the two lists are added and found under separate
        // tags.
        return "TaskListDoneFrag";
    }
}
