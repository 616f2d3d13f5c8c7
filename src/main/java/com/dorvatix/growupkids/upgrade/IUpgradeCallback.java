/*
 * Callbacks reporting an upgrade check result, a finished download or local package, and the user
 * leaving the upgrade.
 */
package com.dorvatix.growupkids.upgrade;

public interface IUpgradeCallback
{
    /**
     * @discription 检测结果回调
     */
    void onCheckResult(boolean isUpgrade, UpgradeInfo info);

    /**
     * @discription 下载结果或本地安装包回调
     */
    void onUpgradeComplete(boolean success, final String filePath);

    void onUpgradeBack(boolean upgradeforce);
}
