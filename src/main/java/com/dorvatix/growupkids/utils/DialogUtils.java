/*
 * Builds and shows dialogs in a shared custom style: a bottom-anchored wheel picker for date and
 * time, and a centred prompt with a title, content and up to two buttons. There are shortcuts for
 * a plain message and for a login prompt. Every button dismisses its dialog first and then calls
 * the caller's listener, if there is one, with that dialog. Each builder returns the dialog
 * already shown.
 */
package com.dorvatix.growupkids.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.login.LoginActivity;
import com.dorvatix.growupkids.meta.UserInfo;
import com.dorvatix.growupkids.view.timewheel.WheelTime;
import com.dorvatix.growupkids.view.timewheel.WheelView;
import com.client.growupkids.R;

public class DialogUtils {

    public interface OnDialogClickListener {
        void onDialogClick(Dialog d);
    }

    public interface OnTimeDialogClickListener {
        void onTimeDialogClick(Dialog d, WheelTime wheelTime);
    }

    /**
     * The five flags only hide wheels; hidden wheels are still initialised from their matching
     * values.
     */
    public static Dialog showTimeDialog(Context context, final OnTimeDialogClickListener timeDialogClickListener,
            boolean isShowYear, boolean isShowMonth, boolean isSHowDay, boolean isShowHour, boolean isShowMin,
            int year, int month, int day, int hour, int min) {

        final Dialog dialog = new Dialog(context, R.style.cusDialog);

        // The view is inflated with a null parent, so the root's own layout parameters are ignored
        // and the window size is set below instead.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_timepicker, null);
        WheelView wv_year = (WheelView) view.findViewById(R.id.year);
        WheelView wv_month = (WheelView) view.findViewById(R.id.month);
        WheelView wv_day = (WheelView) view.findViewById(R.id.day);
        WheelView wv_hour = (WheelView) view.findViewById(R.id.hour);
        WheelView wv_min = (WheelView) view.findViewById(R.id.min);
        if (!isShowYear) {
            wv_year.setVisibility(View.GONE);
        }
        if (!isShowMonth) {
            wv_month.setVisibility(View.GONE);
        }
        if (!isSHowDay) {
            wv_day.setVisibility(View.GONE);
        }
        if (!isShowHour) {
            wv_hour.setVisibility(View.GONE);
        }
        if (!isShowMin) {
            wv_min.setVisibility(View.GONE);
        }
        Button btnSure = (Button) view.findViewById(R.id.btn_sure);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        // This same WheelTime is handed to the listener on confirm, so the listener reads the
        // chosen values from it; cancel only dismisses.
        final WheelTime data = new WheelTime(context, view, year, month, day, hour, min);
        btnCancel.setOnClickListener(new FinishListener(dialog));
        // 点击确定后，执行后续操作
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                dialog.dismiss();
                if (timeDialogClickListener != null) {
                    timeDialogClickListener.onTimeDialogClick(dialog, data);
                }
            }
        });
        dialog.setContentView(view);
        // The window sits at the bottom and, once shown, is widened to the full screen width with
        // content height.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    public static Dialog showDateDialog(Context context, final OnTimeDialogClickListener timeDialogClickListener,
            int year, int month, int day) {
        // Only the year, month and day wheels are shown; hour and minute are fixed at 0.
        return showTimeDialog(context, timeDialogClickListener, true, true, true, false, false, year, month, day, 0, 0);
    }

    /**
     * 初始化缺省的提示对话框
     *
     * @param title       标题
     * @param content     提示内容
     * @param sureBtnText 确认按钮名称
     */
    public static Dialog showDialog(Context context, String title, String content,
            boolean showSureBtn, boolean showCancelBtn, String sureBtnText, String cancelBtnText,
            final OnDialogClickListener dialogSureClickListener,
            final OnDialogClickListener dialogCancelClickListener) {
        // A null or empty title, content or button text keeps whatever the layout defines; each
        // button's visibility is set independently of its text.
        final Dialog dialog = new Dialog(context, R.style.cusDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog, null);
        Button sureBtn = (Button) view.findViewById(R.id.btn_sure);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }

        if (!showSureBtn) {
            sureBtn.setVisibility(View.GONE);
        }

        if (!showCancelBtn) {
            cancelBtn.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(sureBtnText)) {
            sureBtn.setText(sureBtnText);
        }
        if (!TextUtils.isEmpty(cancelBtnText)) {
            cancelBtn.setText(cancelBtnText);
        }

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                dialog.dismiss();
                if (dialogSureClickListener != null) {
                    dialogSureClickListener.onDialogClick(dialog);
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                dialog.dismiss();
                if (dialogCancelClickListener != null) {
                    dialogCancelClickListener.onDialogClick(dialog);
                }
            }
        });


        dialog.setContentView(view);
        dialog.show();

        // Window attributes are read after show; y is the negated dialog_offset_y, which shifts
        // the dialog upward, and the width comes from dialog_width.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.y = -(int) context.getResources().getDimension(R.dimen.dialog_offset_y);
        lp.width = (int) context.getResources().getDimension(R.dimen.dialog_width);
        dialog.getWindow().setAttributes(lp);

        return dialog;
    }


    /**
     * 只显示消息
     */
    public static Dialog showMsgDialog(Context context, String content, final OnDialogClickListener dialogClickListener) {
        // Only the sure button is shown, with the layout's default text and a fixed title; the
        // listener fires on that button.
        return showDialog(context, "提示", content, true, false, null, null, dialogClickListener, null);
    }

    /**
     * 只显示消息
     */
    public static Dialog showMsgDialog(Context context, String content) {
        return showMsgDialog(context, content, null);
    }

    /**
     * Dismisses without any callback; the time picker's cancel button uses it.
     */
    static class FinishListener implements View.OnClickListener {
        private Dialog dialog;

        public FinishListener(Dialog dialog) {
            this.dialog = dialog;
        }

        public void onClick(View v) {
            dialog.dismiss();
        }

    }

    /**
     * Returns true at once when a stored user has a non-empty token; otherwise it shows a login
     * prompt and returns false without waiting for the user's choice.
     */
    public static boolean checkLoginState(final Context context) {
        UserInfo userInfo = KidsApplication.getInstance().getUserInfo();
        if (userInfo == null || TextUtils.isEmpty(userInfo.getToken())) {
            String msg = "您还未登录，请先登录";
            // Both buttons are shown; the second has no listener, so it only closes the dialog and
            // the user stays on the current screen.
            DialogUtils.showDialog(context, null, msg, true, true, "登录", "随便逛逛", new OnDialogClickListener() {

                @Override
                public void onDialogClick(Dialog d) {
                    // On confirm, the login screen starts and the context is cast to Activity and
                    // finished, so the context must be an Activity or the click throws
                    // ClassCastException.
                    context.startActivity(LoginActivity.actionToActivity(context));
                    ((Activity) context).finish();
                }
            }, null);
            return false;
        }
        return true;
    }

}
