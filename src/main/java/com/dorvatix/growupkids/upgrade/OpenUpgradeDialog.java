/*
 * Shows an upgrade download dialog and drives a FileDownLoad transfer from it. The constructor
 * turns an UpgradeInfo into a DownDialogInfo, or takes one as given. execute then builds the
 * dialog, and the download button enqueues the file, registers this object as its observer and
 * records the file id in UpgradeHelper. Progress reaches the bar through onChange, and any status
 * other than in-progress closes the dialog and reports to the IUpgradeCallback, as does either
 * button that leaves the dialog. The forced flag decides the button labels and whether the user
 * may move the download to the background.
 */
package com.dorvatix.growupkids.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvatix.growupkids.download.DownLoadObserver;
import com.dorvatix.growupkids.download.FileDownLoad;
import com.dorvatix.growupkids.utils.CustomToast;
import com.client.growupkids.R;

public class OpenUpgradeDialog implements DownLoadObserver
{

    private static final String TAG = OpenUpgradeDialog.class.getSimpleName();
    private Context context;
    private Dialog upgradeDialog;
    private IUpgradeCallback iUpgradeCallback;
    private TextView mProgressText;
    private ProgressBar mProgressBar;
    /**
     * execute needs this, and it is set only when the constructor's info is an UpgradeInfo or a
     * DownDialogInfo.
     */
    private DownDialogInfo downDialogInfo;
    /**
     * Id of the enqueued download; null until the download button is first pressed.
     */
    private String fileid;

    public OpenUpgradeDialog(Context context, DownDialogInfo info)
    {
        this.context = context;
        processInfo(info);
    }

    public OpenUpgradeDialog(Context context, UpgradeInfo info)
    {
        this.context = context;
        processInfo(info);
    }


    public void setUpgradeCallback(IUpgradeCallback iUpgradeCallback)
    {
        this.iUpgradeCallback = iUpgradeCallback;
    }

    private void processInfo(Object info)
    {
        if (info instanceof UpgradeInfo)
        {
            UpgradeInfo mUpgradeInfo = (UpgradeInfo)info;
            // The message defaults to the required-upgrade text and switches to the optional one
            // only when force is 0, while the forced flag is set only when force is 1.
            String title = "版本更新v" + mUpgradeInfo.getVersion();
            String msg = "系统需要升级才能正常运行，是否下载?";
            if (mUpgradeInfo.getForce() == 0)
                msg = "检测到新版本,是否下载进行升级?";
            downDialogInfo = new DownDialogInfo();
            downDialogInfo.setTitle(title);
            downDialogInfo.setDescription(msg);
            downDialogInfo.url = mUpgradeInfo.getDownloadurl();
            //是否强制升级
            downDialogInfo.setUpgradeforce(1 == mUpgradeInfo.getForce());
            downDialogInfo.setNotificationVisibility(true);
        }
        else if (info instanceof DownDialogInfo)
        {
            downDialogInfo = (DownDialogInfo)info;
        }
    }

    public final void execute()
    {
        upgradeDialog = new Dialog(context, R.style.cusDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_progressbar, null);
        final Button sureBtn = (Button)view.findViewById(R.id.btn_sure);
        final Button cancelBtn = (Button)view.findViewById(R.id.btn_cancel);
        final TextView tvTitle = (TextView)view.findViewById(R.id.tv_title);
        final TextView updateMsg = (TextView)view.findViewById(R.id.tv_update_msg);
        final LinearLayout parent = (LinearLayout)view.findViewById(R.id.ll_progress_parent);
        mProgressText = (TextView)view.findViewById(R.id.tv_update_progress);
        mProgressBar = (ProgressBar)view.findViewById(R.id.pb_downloadBar);

        tvTitle.setText(downDialogInfo.getTitle());
        updateMsg.setText(downDialogInfo.getDescription());
        upgradeDialog.setContentView(view);
        String strCancel = "退出";
        // A forced upgrade offers only exit; an optional one lets the user put it off.
        if (!downDialogInfo.getUpgradeforce())
            strCancel = "暂不下载";
        cancelBtn.setText(strCancel);
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Cancel also deletes the download for fileid, then passes the forced flag to
                // onUpgradeBack.
                upgradeDialog.dismiss();
                OpenUpgradeDialog.this.cancleDownload();
                if (iUpgradeCallback != null)
                {
                    iUpgradeCallback.onUpgradeBack(downDialogInfo.getUpgradeforce());
                }
            }
        });
        sureBtn.setText("下载");
        sureBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Before a download is recorded in UpgradeHelper this branch starts one.
                // startDownload records its id, so once FileDownLoad reports it running, the next
                // press takes the else branch.
                if (!UpgradeHelper.getInstance().isBackground())
                {
                    parent.setVisibility(View.VISIBLE);
                    updateMsg.setVisibility(View.GONE);
                    startDownload();
                    // An optional upgrade relabels the buttons to background download and cancel
                    // download; a forced one disables this button, so the user can only wait or
                    // exit.
                    if (!downDialogInfo.getUpgradeforce()) //不是强制更新
                    {
                        sureBtn.setText("后台下载");
                        cancelBtn.setText("取消下载");
                    }
                    else
                        sureBtn.setEnabled(false);
                }
                else
                {
                    upgradeDialog.dismiss();
                    if (iUpgradeCallback != null)
                        iUpgradeCallback.onUpgradeBack(downDialogInfo.getUpgradeforce());
                    // Unregisters this dialog so the download's status changes no longer reach its
                    // closed views.
                    FileDownLoad.getInstance().unregisterObserver(fileid);
                }
            }
        });
        // The back key cannot close the dialog; only the two buttons and onChange dismiss it.
        upgradeDialog.setCancelable(false);
        upgradeDialog.show();
        /************************* 调整对话框样式 *************************/
        WindowManager.LayoutParams lp = upgradeDialog.getWindow().getAttributes();
        // Raises the dialog by dialog_offset_y and fixes its width, applied after show.
        lp.y = -(int)context.getResources().getDimension(R.dimen.dialog_offset_y);
        lp.width = (int)context.getResources().getDimension(R.dimen.dialog_width);
        upgradeDialog.getWindow().setAttributes(lp);
    }

    /**
     * 取消下载
     */
    private void cancleDownload()
    {
        FileDownLoad fileDownLoad = FileDownLoad.getInstance();
        // Removes the download entry for the current fileid.
        fileDownLoad.delete(fileid);
    }

    /**
     * 开始下载
     */
    private void startDownload()
    {
        FileDownLoad fileDownLoad = FileDownLoad.getInstance();
        FileDownLoad.FileDownInfo info = new FileDownLoad.FileDownInfo();
        // Copies the URL and notification settings into a new FileDownInfo for the queue.
        info.url = downDialogInfo.url;
        info.notifyIcon = downDialogInfo.notifyIcon;
        info.notifyText = downDialogInfo.notifyText;
        info.notificationVisibility = downDialogInfo.notificationVisibility;
        fileid = fileDownLoad.enqueue(context, info);
        // Registering before executeDownload lets this dialog receive status changes from the
        // start; setFileid then saves the file path in preferences, which UpgradeHelper's
        // local-package check reads later.
        fileDownLoad.registerObserver(fileid, this);
        fileDownLoad.executeDownload(fileid);
        UpgradeHelper.getInstance().setFileid(fileid);
    }

    /**
     * 下载完成的apk存储路径
     */
    private String getFilepath()
    {
        return FileDownLoad.getInstance().getFilepath(fileid);
    }

    /**
     * 设置显示下载进度
     *
     * @param currentProgress
     */
    private void setProgress(int currentProgress)
    {
        // The percent goes straight to the bar and into the label, so 42 reads as 42%.
        mProgressBar.setProgress(currentProgress);
        mProgressText.setText("下载进度：" + currentProgress + "%");
    }

    /**
     * Adds the dialog title, description and forced flag to the download info; its setters fill
     * the inherited notification fields that startDownload copies.
     */
    public static class DownDialogInfo extends FileDownLoad.FileDownInfo
    {
        private String description;
        private String title;

        private boolean upgradeforce;

        public boolean getUpgradeforce()
        {
            return upgradeforce;
        }

        public void setUpgradeforce(boolean upgradeforce)
        {
            this.upgradeforce = upgradeforce;
        }

        public String getTitle()
        {
            return title;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

        public String getDescription()
        {
            return description;
        }

        public void setDescription(String description)
        {
            this.description = description;
        }

        public void setNotificationVisibility(boolean notificationVisibility)
        {
            this.notificationVisibility = notificationVisibility;
        }

        public void setNotifyIcon(int notifyIcon)
        {
            this.notifyIcon = notifyIcon;
        }

        public void setNotifyText(String notifyText)
        {
            this.notifyText = notifyText;
        }
    }

    /**
     * 下载的监听接口的实现方法
     * 状态：300 下载中，500 失败，400 已取消，200 成功
     */
    @Override
    public void onChange(int status, String errorMsg, int progress)
    {
        // Any other status ends the dialog: 500 shows the error, 400 a cancel notice and 200
        // nothing. Then each of them closes the dialog and reports success only for 200, with the
        // download's file path; codes not listed count as failure too.
        if (status == 300)
        {
            setProgress(progress);
        }
        else
        {
            if (status == 500)
                CustomToast.shortShow(errorMsg);
            else if (status == 400)
                CustomToast.shortShow("下载已经取消");
            if (null != upgradeDialog)
            {
                upgradeDialog.dismiss();
            }
            if (iUpgradeCallback != null)
            {
                iUpgradeCallback.onUpgradeComplete(status == 200, getFilepath());
            }
        }
    }
}
