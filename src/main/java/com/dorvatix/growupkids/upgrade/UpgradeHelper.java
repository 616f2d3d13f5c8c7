package com.dorvatix.growupkids.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.download.FileDownLoad;
import com.dorvatix.growupkids.net.AbstractResult;
import com.dorvatix.growupkids.net.HttpUtil;
import com.dorvatix.growupkids.utils.JsonUtils;
import com.dorvatix.growupkids.utils.PhoneUtils;
import com.dorvatix.growupkids.utils.SharePrefManager;
import com.dorvatix.growupkids.utils.StringUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 服务器返回
 * 使用场景：
 * 0.单例模式创建
 * 1.init()
 * 2.set需要的参数
 * 3.check：如果已经checking结果自动detect,反之返回
 */

public class UpgradeHelper
{
    private static final boolean AUTO_UPDATE = true;
    private static final String TAG = "GetVersionConfig";
    private Context context;
    private IUpgradeCallback iUpgradeCallback;
    private String fileid;
    private boolean isChecking = false;

    /**
     * The holder class is loaded on first call, which gives lazy, thread-safe creation of the
     * single instance.
     */
    public static UpgradeHelper getInstance()
    {
        return UpgradeHelperHolder.INSTANCE;
    }

    private UpgradeHelper()
    {
    }

    /**
     * Clears the download id, the checking flag and the callback. A callback must be set again
     * before checkUpdate.
     */
    public void init()
    {
        fileid = null;
        isChecking = false;
        iUpgradeCallback = null;
    }

    private static class UpgradeHelperHolder
    {
        static final UpgradeHelper INSTANCE = new UpgradeHelper();
    }

    public void setUpgradeCallback(IUpgradeCallback iUpgradeCallback)
    {
        this.iUpgradeCallback = iUpgradeCallback;
    }

    /**
     * Saves the path of this download in preferences, so checkUpdate can find the downloaded
     * package after a restart.
     */
    public void setFileid(String fileid)
    {
        this.fileid = fileid;
        SharePrefManager prefManager = new SharePrefManager();
        prefManager.setUpgradeFilePath(FileDownLoad.getInstance().getFilepath(fileid));
    }


    /**
     * Order matters. A running download only triggers onUpgradeBack(false). A stored package that
     * is newer completes at once without a request. Otherwise a request is sent unless one is
     * already in flight. A missing callback throws.
     */
    public void checkUpdate(Context context)
    {
        this.context = context;
        if (null == iUpgradeCallback)
        {
            throw new IllegalArgumentException("not IUpgradeCallback ,what u want?");
        }
        if (isBackground())
        {
            iUpgradeCallback.onUpgradeBack(false);
        }
        else
        {
            if (isLocalExist())
            {
                iUpgradeCallback.onUpgradeComplete(true, getFilepath());
            }
            else
            {
                if (!isChecking())
                {
                    // Set before the request goes out, so a second call right after sends none.
                    isChecking = true;
                    doReq_checkUpgrade();
                }
            }
        }
    }

    public boolean isChecking()
    {
        return isChecking;
    }

    public boolean isBackground()
    {
        return FileDownLoad.getInstance().query(fileid);
    }

    private String getFilepath()
    {
        SharePrefManager prefManager = new SharePrefManager();
        return prefManager.getUpgradeFilePath();
    }

    /**
     * True only when the stored file parses as a package with this app's package name. Its
     * versionName must also be newer than the installed version.
     */
    private boolean isLocalExist()
    {
        boolean flag = false;
        if (!StringUtil.isEmpty(getFilepath()))
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(getFilepath(), PackageManager.GET_ACTIVITIES);
            if (info != null)
            {
                String packageName = info.packageName;
                String vername = info.versionName;
                String version = PhoneUtils.getVersion();
                if (context.getPackageName().equals(packageName) && compareVersion(version, vername) < 0)
                    flag = true;
            }
        }
        return flag;
    }


    private void doReq_checkUpgrade()
    {
        RequestParams params = new RequestParams();
        HttpUtil.post(Config.VERSION_URL, params, new TextHttpResponseHandler()
        {
            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2)
            {
                // 解析返回数据
                UpgradeInfo info = JsonUtils.fromJson(arg2, UpgradeInfo.class);
                // The Android block is stored in the application whether or not an upgrade is
                // found. An empty or unparsable body gives no info, and no upgrade.
                if (null != info)
                {
                    AbstractResult.Version.Android android =
                            new AbstractResult.Version.Android(info.getVersion(), info.getName(), info.getDownloadurl(),
                                    info.getForce() + "", info.getApp_about(), info.getApp_data_readme(),
                                    info.getApp_data_qa(), info.getApp_review());
                    // 保存子块信息
                    KidsApplication.getInstance().setAndroid(android);
                }
                String currentVersion = PhoneUtils.getVersion();
                String version = null == info ? null : info.getVersion();
                // An upgrade is reported only for a non-empty server version newer than the
                // current one.
                if ((null != info) && (!TextUtils.isEmpty(version)) && compareVersion(currentVersion, version) < 0)
                {
                    iUpgradeCallback.onCheckResult(true, info);
                }
                else
                {
                    iUpgradeCallback.onCheckResult(false, info);
                }
                // isChecking is set when the request is sent and cleared in both result paths, so
                // only one check runs at a time.
                isChecking = false;
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3)
            {
                // A failed request reports no upgrade and passes null info.
                iUpgradeCallback.onCheckResult(false, null);
                isChecking = false;
            }

        });
    }

    /**
     * Compares dotted versions part by part as numbers, a missing part counting 0: 1.0.10 is newer
     * than 1.0.9. Anything but digits in a part is skipped.
     */
    private static int compareVersion(String a, String b)
    {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++)
        {
            int diff = Long.compare(versionPart(x, i), versionPart(y, i));
            if (diff != 0)
                return diff;
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i)
    {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
