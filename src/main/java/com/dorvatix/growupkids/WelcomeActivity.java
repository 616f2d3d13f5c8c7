/*
 * Splash screen that first asks the upgrade helper whether a newer build exists, then either runs
 * the upgrade dialog or moves on. The callbacks decide how the screen ends. A finished download
 * hands the package to the system installer. Refusing a forced upgrade just closes this screen.
 * Every other path goes to login or to the workspace, depending on whether the current user has a
 * token.
 */
package com.dorvatix.growupkids;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.dorvatix.growupkids.base.BaseActivity;
import com.dorvatix.growupkids.login.LoginActivity;
import com.dorvatix.growupkids.upgrade.IUpgradeCallback;
import com.dorvatix.growupkids.upgrade.OpenUpgradeDialog;
import com.dorvatix.growupkids.upgrade.UpgradeHelper;
import com.dorvatix.growupkids.upgrade.UpgradeInfo;
import com.dorvatix.growupkids.workspace.WorkSpaceActivity;
import com.client.growupkids.R;

import java.io.File;

/**
 * 启动页：先检查升级，再进入实景空间（已登录）或登录页
 */
public class WelcomeActivity extends BaseActivity implements IUpgradeCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_welcome);
		UpgradeHelper upgradeHelper = UpgradeHelper.getInstance();
		// The callback is registered before checkUpdate so the result can reach onCheckResult.
		upgradeHelper.setUpgradeCallback(this);
		upgradeHelper.checkUpdate(this);
	}

	@Override
	public void onCheckResult(boolean isUpgrade, UpgradeInfo info) {
		if (isUpgrade) {
			OpenUpgradeDialog dialog = new OpenUpgradeDialog(this, info);
			dialog.setUpgradeCallback(this);
			dialog.execute();
		} else {
			gotoNext();
		}
	}

	@Override
	public void onUpgradeComplete(boolean success, String filePath) {
		// The authority passed to FileProvider must match the one declared for the provider, or
		// getUriForFile throws.
		if (success) {
			// 交给系统安装
			Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(filePath));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			// The read grant lets the installer open the content Uri.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} else {
			gotoNext();
		}
	}

	@Override
	public void onUpgradeBack(boolean upgradeforce) {
		// 拒绝强制升级则退出
		if (upgradeforce) {
			finish();
		} else {
			gotoNext();
		}
	}

	private void gotoNext() {
		// The guest user built by KidsApplication has an empty token, so anyone who never logged
		// in is sent to the login page.
		if (TextUtils.isEmpty(KidsApplication.getInstance().getUserInfo().getToken())) {
			startActivity(LoginActivity.actionToActivity(this));
		} else {
			startActivity(new Intent(this, WorkSpaceActivity.class));
		}
		finish();
	}
}
