/*
 * Animates a workspace screen's title bar and its three bottom bars as the active action type
 * changes. The constructor looks up every view once from the activity, so it must run after the
 * activity's layout is set. handleBackgroud rotates the outgoing and incoming bottom bars, leaves
 * only the active bar visible, and fades the title before swapping its background. toggleBySquare
 * switches between the square title text and the space title. AnimalListener hides a bar's index
 * markers while that bar rotates.
 */
package com.dorvatix.growupkids.workspace;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.dorvatix.growupkids.utils.AnimUtil;
import com.client.growupkids.R;

/**
 * 标题栏相关的管理
 */

public class WorkSpaceTitleHelper {
    /**
     * Title bar whose background both toggle methods swap once its fade ends.
     */
    View titleContent;
    /**
     * One bottom bar per action type; handleBackgroud rotates them and setViewVisible shows one at
     * a time.
     */
    View bottomViewToday;
    View bottomViewTodo;
    View bottomViewDone;

    View taskParent;
    View blurParent;
    Activity activity;

    TextView squareTitle;
    View spaceTitle;


    public WorkSpaceTitleHelper(Activity activity) {
        this.activity = activity;
        titleContent = activity.findViewById(R.id.title_content);
        bottomViewToday = activity.findViewById(R.id.workspace_bottom_today);
        bottomViewTodo = activity.findViewById(R.id.workspace_bottom_todo);
        bottomViewDone = activity.findViewById(R.id.workspace_bottom_done);
        taskParent = activity.findViewById(R.id.taskparent);
        blurParent = activity.findViewById(R.id.blur_bg);
        squareTitle = (TextView) activity.findViewById(R.id.square_title);
        spaceTitle = activity.findViewById(R.id.space_title);


    }

    public void toggleByTask() {

    }

    /**
     * 在square页面
     *
     * @param opend
     */
    public void toggleBySquare(boolean opend, final int actionType) {
        // The view changes happen in the fade's end callback, so they apply only after
        // AnimUtil.alpha finishes.
        AnimUtil.alpha(titleContent, false, new AnimUtil.AnimationListenerDef() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (opend) {
                    spaceTitle.setVisibility(View.GONE);
                    squareTitle.setVisibility(View.VISIBLE);

                    squareTitle.setText(getSquareTitle(actionType));
                    titleContent.setBackgroundResource(R.drawable.top_bg_blue);

                } else {
                    spaceTitle.setVisibility(View.VISIBLE);
                    squareTitle.setVisibility(View.GONE);
                    int[] rid = getTitleIconWave(actionType);
                    titleContent.setBackgroundResource(rid[1]);
                }


            }
        });
    }


    public int[] getTitleIconWave(int actionType) {
        int icon = 0;
        int waves = 0;
        switch (actionType) {
            case WorkSpaceActivity.ACTION_TYPE_TODAY:
                icon = R.color.title_bar_green;
                waves = R.drawable.top_bg_green;
                break;
            case WorkSpaceActivity.ACTION_TYPE_TODO:
                icon = R.color.title_bar_red;
                waves = R.drawable.top_bg_red;
                break;
            case WorkSpaceActivity.ACTION_TYPE_DONE:
                icon = R.color.title_bar_orange;
                waves = R.drawable.top_bg_yellow;
                break;
        }
        return new int[]{icon, waves};
    }

    /**
     * 切换标题栏背景
     *
     * @param actionType
     * @param drection
     */
    public void handleBackgroud(int actionType, int drection) {

        Log.i("URL", "--->" + actionType);
        View nextView;
        View lastView;
        View bottomView;
        int temptitle;
        switch (actionType) {
            case WorkSpaceActivity.ACTION_TYPE_TODAY:
                temptitle = R.drawable.top_bg_green;
                bottomView = bottomViewToday;
                lastView = bottomViewDone;
                nextView = bottomViewTodo;
                break;
            case WorkSpaceActivity.ACTION_TYPE_TODO:
                temptitle = R.drawable.top_bg_red;
                bottomView = bottomViewTodo;
                lastView = bottomViewToday;
                nextView = bottomViewDone;

                break;
            case WorkSpaceActivity.ACTION_TYPE_DONE:
                temptitle = R.drawable.top_bg_yellow;
                bottomView = bottomViewDone;
                lastView = bottomViewTodo;
                nextView = bottomViewToday;
                break;
            default:
                temptitle = R.drawable.top_bg_blue;
                bottomView = bottomViewToday;
                lastView = bottomViewDone;
                nextView = bottomViewTodo;
        }
        float fromLast = 0;
        float toOut = 90;
        float comeIn = -90;
        float toNow = 0;

        // With DRECTION_DOWN, the next bar rotates from 0 to -90 and the current bar from 90 to 0.
        // With any other direction, the previous bar rotates from 0 to 90 and the current bar from
        // -90 to 0.
        if (WorkSpaceActivity.DRECTION_DOWN == drection) {
            AnimUtil.rotateX3d(nextView, fromLast, -toOut, new AnimalListener(nextView));
            AnimUtil.rotateX3d(bottomView, -comeIn, toNow, new AnimalListener(bottomView));

        } else {
            AnimUtil.rotateX3d(lastView, fromLast, toOut, new AnimalListener(lastView));
            AnimUtil.rotateX3d(bottomView, comeIn, toNow, new AnimalListener(bottomView));

        }
        // Runs right after the rotations start and sets the two inactive bars to GONE; an unknown
        // type leaves all three bars as they were.
        setViewVisible(actionType);
        // Copied into a final local so the fade listener can capture it.
        final int title = temptitle;
        AnimUtil.alpha(titleContent, false, new AnimUtil.AnimationListenerDef() {
            @Override
            public void onAnimationEnd(Animation animation) {
                titleContent.setBackgroundResource(title);
            }
        });


    }

    /**
     * 设置相应的页面显示
     *
     * @param visibleType
     */
    private void setViewVisible(int visibleType) {
        // Exactly one bar becomes visible for each of the three known types; any other value
        // changes nothing.
        switch (visibleType) {
            case WorkSpaceActivity.ACTION_TYPE_TODAY:
                bottomViewToday.setVisibility(View.VISIBLE);
                bottomViewTodo.setVisibility(View.GONE);
                bottomViewDone.setVisibility(View.GONE);
                break;
            case WorkSpaceActivity.ACTION_TYPE_TODO:
                bottomViewToday.setVisibility(View.GONE);
                bottomViewTodo.setVisibility(View.VISIBLE);
                bottomViewDone.setVisibility(View.GONE);
                break;
            case WorkSpaceActivity.ACTION_TYPE_DONE:
                bottomViewToday.setVisibility(View.GONE);
                bottomViewTodo.setVisibility(View.GONE);
                bottomViewDone.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 获取标题头文本
     *
     * @param actionType
     * @return
     */
    private String getSquareTitle(int actionType) {
        // Only ACTION_TYPE_SQUARE_HOT gets the hot title; every other value, including the
        // non-square types, gets the current title.
        if (WorkSpaceActivity.ACTION_TYPE_SQUARE_HOT == actionType) {
            return activity.getResources().getString(R.string.square_hot);
        } else {
            return activity.getResources().getString(R.string.square_current);
        }
    }

    /**
     * 动画开始结束后隐藏小标值修改位置
     */
    class AnimalListener extends AnimUtil.AnimationListenerDef {
        /**
         * Both markers are looked up inside the bar passed to the constructor, so each bar's
         * layout must contain these ids.
         */
        private View bottomUp;
        private View bottomDown;

        public AnimalListener(View parentView) {
            bottomUp = parentView.findViewById(R.id.bottom_index_up);
            bottomDown = parentView.findViewById(R.id.bottom_index_down);
        }

        /**
         * The markers stay hidden for the whole rotation and reappear when it ends;
         * handleBackgroud creates a fresh listener for each bar it rotates.
         */
        @Override
        public void onAnimationStart(Animation animation) {
            super.onAnimationStart(animation);
            bottomUp.setVisibility(View.GONE);
            bottomDown.setVisibility(View.GONE);

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            super.onAnimationEnd(animation);
            bottomUp.setVisibility(View.VISIBLE);
            bottomDown.setVisibility(View.VISIBLE);

        }
    }
}
