/*
 * Runs the start and login flows end to end. WelcomeActivity leads to LoginActivity on a fresh
 * install, or to WorkSpaceActivity for a stored user, sometimes after an upgrade dialog. From the
 * login screen the tests go through guest entry, phone login, registration and password reset. The
 * login controller is kept in loginScreen because a finished login comes back to it with a
 * CLEAR_TOP intent, which newIntent delivers. workspace then waits for the workspace's two replies
 * so that none reaches a later test.
 */
package com.dorvatix.growupkids.login;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.client.growupkids.R;
import com.dorvatix.growupkids.AppTest;
import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.WelcomeActivity;
import com.dorvatix.growupkids.download.DownLoadService;
import com.dorvatix.growupkids.download.FileDownLoad;
import com.dorvatix.growupkids.upgrade.UpgradeHelper;
import com.dorvatix.growupkids.utils.FileUtil;
import com.dorvatix.growupkids.utils.SharePrefManager;
import com.dorvatix.growupkids.view.timewheel.WheelView;
import com.dorvatix.growupkids.workspace.WorkSpaceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the upgrade, guest, phone and WeChat login, registration, password reset. */
public class LoginTest extends AppTest {

	/**
	 * Set by login() and used by backToLoginThenWorkspace, so a test must call login() first;
	 * phoneLogin does.
	 */
	private ActivityController<LoginActivity> loginScreen;

	private static Activity welcome() {
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	/** Starts the app on a fresh install and keeps the login screen it reaches. */
	private LoginActivity login() {
		Activity welcome = welcome();
		Intent[] started = new Intent[1];
		// The welcome screen does not move on at once, so its started intent is polled for.
		waitFor(() -> (started[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
		// Built from the welcome screen's intent so its extras arrive; the controller is kept for
		// newIntent later.
		loginScreen = Robolectric.buildActivity(LoginActivity.class, started[0]).setup();
		return loginScreen.get();
	}

	/** From the login screen to the phone login, with the number registered on the server. */
	private LoginByPhoneActivity phoneLogin(String registered) {
		LoginActivity login = login();
		// Registering also logs the user in and stores it; phoneLoginEndsInWorkspaceWithUserStored
		// reads that as the old token.
		loginNewUser(registered);
		click(login, R.id.btn_phone);
		return next(login, LoginByPhoneActivity.class);
	}

	/** The host hands the CLEAR_TOP intent to the login screen below (singleTop): it opens the workspace. */
	private void backToLoginThenWorkspace(Activity from) {
		Intent[] back = new Intent[1];
		waitFor(() -> (back[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(LoginActivity.class.getName(), back[0].getComponent().getClassName());
		// newIntent on the kept controller hands the intent to the running login screen through
		// onNewIntent.
		loginScreen.newIntent(back[0]);
		workspace(loginScreen.get());
	}

	/**
	 * The workspace runs an endless animator: the choreographer is paused once the screen before it
	 * is done. Its two requests (today's task, album count) come back before the test goes on, so
	 * that no late reply reaches the next test.
	 */
	private static WorkSpaceActivity workspace(Activity from) {
		waitFor(from::isFinishing);
		// Paused only after the previous screen has finished, so from here frames come only as the
		// looper's clock moves.
		ShadowChoreographer.setPaused(true);
		// JsonResponse log lines so far; two more mean both workspace replies have come back.
		int replies = ShadowLog.getLogsForTag("JsonResponse").size();
		WorkSpaceActivity workspace = next(from, WorkSpaceActivity.class);
		waitFor(() -> {
			// Each pass moves the clock 16 ms on top of waitFor's own 20 ms idling, so the paused
			// frames still run.
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			return ShadowLog.getLogsForTag("JsonResponse").size() >= replies + 2;
		});
		return workspace;
	}

	private static String text(Object in, int id) {
		// Activities and dialogs share no lookup type, so the object is cast by its class; an
		// absent id throws on getText.
		TextView view = in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((Activity) in).findViewById(id);
		return view.getText().toString();
	}

	private static void clickIn(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	@Test
	public void startShowsLoginWithVersionOrWorkspaceForStoredUser() {
		// A fresh install shows the login screen with the installed version; after a user is
		// stored, the welcome screen goes to the workspace instead.
		assertEquals("版本 1.0.0", text(login(), R.id.tv_version));
		loginNewUser("13800000001");
		workspace(welcome());
	}

	@Test
	public void upgradeDownloadsAndHandsPackageToInstaller() {
		// Config.BASE_DIR is fixed when the sandbox first loads it; on a device the storage stays put too
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(Config.BASE_DIR).getParent());
		// force 0 is an optional upgrade.
		Activity welcome = startWithUpgrade(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("版本更新v2.0.0", text(dialog, R.id.tv_title));
		// The first sure press starts the download and relabels the button for moving it to the
		// background.
		clickIn(dialog, R.id.btn_sure);
		assertEquals("后台下载", text(dialog, R.id.btn_sure));
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The started service intent is run through a real DownLoadService, and startCommand does
		// the download.
		Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1);
		Intent[] install = new Intent[1];
		// When the download ends, the welcome screen starts the installer with a content URI from
		// the app's file provider and finishes.
		waitFor(() -> (install[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		assertEquals("下载进度：100%", text(dialog, R.id.tv_update_progress));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals("content://com.client.growupkids.fileprovider/download/app_2.0.0.apk", install[0].getData().toString());
		// The whole package, 256×1024 bytes, is saved under FileUtil.CLIENT_ROOT.
		assertEquals(256 * 1024, new File(FileUtil.CLIENT_ROOT, "app_2.0.0.apk").length());
		assertTrue(welcome.isFinishing());
		// one notification, by the file's name, says the download is done
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		// Exactly one notification was posted.
		assertEquals(1, shadowOf(nm).size());
		Notification done = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("app_2.0.0.apk", shadowOf(done).getContentTitle());
		assertEquals("下载完成", shadowOf(done).getContentText());
	}

	/** The server offers 2.0.0: the app starts and opens the upgrade dialog (ShadowDialog's latest). */
	private Activity startWithUpgrade(int force) {
		// The latest dialog before the start, so the wait ends only when a new one appears, even
		// if an earlier dialog is still latest.
		Dialog before = ShadowDialog.getLatestDialog();
		server.setUpgrade("2.0.0", force, null);
		Activity welcome = welcome();
		waitFor(() -> ShadowDialog.getLatestDialog() != before);
		return welcome;
	}

	private static void onToLogin(Activity welcome) {
		assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void upgradeDialogChoices() {
		Application app = RuntimeEnvironment.getApplication();
		// not now
		Activity welcome = startWithUpgrade(0);
		clickIn(ShadowDialog.getLatestDialog(), R.id.btn_cancel);
		// With no download started, the start goes on to the login screen.
		onToLogin(welcome);
		// download, then cancel it: the service is told, the start goes on
		welcome = startWithUpgrade(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		clickIn(dialog, R.id.btn_sure);
		// The id the service was started with must come back in the cancel intent.
		String fileid = shadowOf(app).getNextStartedService().getStringExtra("fileid");
		clickIn(dialog, R.id.btn_cancel);
		Intent cancel = shadowOf(app).getNextStartedService();
		assertEquals("cancel", cancel.getAction());
		assertEquals(fileid, cancel.getStringExtra("fileid"));
		// Once cancelled, the download is no longer active.
		assertFalse(FileDownLoad.getInstance().query(fileid));
		onToLogin(welcome);
		// download in the background: the start goes on, and the next start does not ask again
		welcome = startWithUpgrade(0);
		dialog = ShadowDialog.getLatestDialog();
		clickIn(dialog, R.id.btn_sure);
		// The second sure press, now labelled for background download, closes the dialog.
		clickIn(dialog, R.id.btn_sure);
		assertFalse(dialog.isShowing());
		onToLogin(welcome);
		// The helper keeps the background state, so a new welcome goes straight to login with no
		// dialog.
		assertTrue(UpgradeHelper.getInstance().isBackground());
		onToLogin(welcome());
		// a forced upgrade refused closes the app
		UpgradeHelper.getInstance().init();
		welcome = startWithUpgrade(1);
		dialog = ShadowDialog.getLatestDialog();
		// A forced upgrade labels cancel as exit; pressing it finishes the welcome screen and
		// starts nothing.
		assertEquals("退出", text(dialog, R.id.btn_cancel));
		clickIn(dialog, R.id.btn_cancel);
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void guestSkipsToWorkspaceAndIsAskedToLogIn() {
		LoginActivity login = login();
		// Skip reaches the workspace with no user, so the title's left button asks to log in, and
		// sure opens the login screen.
		click(login, R.id.btn_skip);
		WorkSpaceActivity workspace = workspace(login);
		click(workspace, R.id.title_left);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("您还未登录，请先登录", text(prompt, R.id.tv_content));
		clickIn(prompt, R.id.btn_sure);
		next(workspace, LoginActivity.class);
	}

	@Test
	public void phoneLoginEndsInWorkspaceWithUserStored() {
		LoginByPhoneActivity phone = phoneLogin("13800000002");
		// The token that loginNewUser stored, to tell it apart from the one this login stores.
		String oldToken = new SharePrefManager().getUserInfo().getToken();
		type(phone, R.id.et_user_name, "13800000002");
		type(phone, R.id.et_pwd, "wrong");
		click(phone, R.id.btn_sure);
		// A wrong password toasts the server's message and stays on this screen.
		waitForToast("密码错误");
		type(phone, R.id.et_pwd, "secret");
		click(phone, R.id.btn_sure);
		backToLoginThenWorkspace(phone);
		String token = new SharePrefManager().getUserInfo().getToken();
		// The stored token is replaced by a new one that is not empty.
		assertTrue(!token.isEmpty() && !token.equals(oldToken));
	}

	@Test
	public void wechatLoginSendsAuthRequest() {
		click(login(), R.id.btn_wexin);
		// The request is checked through the lines it logs under the WXAPI tag.
		assertTrue(ShadowLog.getLogsForTag("WXAPI").stream()
				.anyMatch(l -> l.msg.contains("SendAuth.Req scope=snsapi_userinfo")));
	}

	@Test
	public void registrationLogsTheNewUserIn() {
		LoginByPhoneActivity phone = phoneLogin("13800000003");
		click(phone, R.id.title_right);
		ValidatePhoneActivity validate = next(phone, ValidatePhoneActivity.class);
		type(validate, R.id.et_user_name, "13800000003");
		click(validate, R.id.btn_sure);
		// A number already registered is refused after the request.
		waitForToast("该手机号已注册");
		type(validate, R.id.et_user_name, "13800000004");
		click(validate, R.id.btn_sure);
		RegistActivity regist = next(validate, RegistActivity.class);
		type(regist, R.id.et_pwd, "pass1");
		type(regist, R.id.et_pwd_again, "pass2");
		click(regist, R.id.btn_sure);
		// Passwords that differ are refused at once, with no wait.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.et_pwd_again, "pass1");
		click(regist, R.id.btn_sure);
		// The confirmation dialog after valid passwords must be accepted to go on.
		clickIn(ShadowDialog.getLatestDialog(), R.id.btn_sure);
		InputUserInfoActivity info = next(regist, InputUserInfoActivity.class);
		click(info, R.id.btn_sure);
		assertEquals("请输入宝宝昵称", ShadowToast.getTextOfLatestToast());
		type(info, R.id.et_nick, "小红");
		click(info, R.id.et_birthday);
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.year)).setCurrentItem(2020 - 1970);
		((WheelView) wheel.findViewById(R.id.month)).setCurrentItem(2);
		((WheelView) wheel.findViewById(R.id.day)).setCurrentItem(14);
		// Year index 50 is 2020, month index 2 is March and day index 14 is the 15th, which gives
		// the date checked below.
		clickIn(wheel, R.id.btn_sure);
		assertEquals("2020-03-15", text(info, R.id.et_birthday));
		click(info, R.id.btn_sure);
		backToLoginThenWorkspace(info);
		// The birthdate is stored as epoch seconds of local midnight, not as the typed text.
		long seconds = LocalDate.of(2020, 3, 15).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
		assertEquals(String.valueOf(seconds), KidsApplication.getInstance().getUserInfo().getBirthdate());
	}

	@Test
	public void passwordResetThenLogin() {
		LoginByPhoneActivity phone = phoneLogin("13800000005");
		click(phone, R.id.btn_forget_pwd);
		FindPasswordActivity find = next(phone, FindPasswordActivity.class);
		type(find, R.id.et_user_name, "13800000005");
		click(find, R.id.btn_get_code);
		waitForToast("验证码已发送");
		// The countdown label reads 60 or 59, since a second may already have passed.
		assertTrue(text(find, R.id.tv_time).matches("请在(60|59)秒后重新获取"));
		type(find, R.id.et_code, "x");
		click(find, R.id.btn_sure);
		waitForToast("验证码错误");
		// The right code is the one the server last recorded for this number.
		type(find, R.id.et_code, server.lastCode("13800000005"));
		click(find, R.id.btn_sure);
		ReSetPasswordActivity reset = next(find, ReSetPasswordActivity.class);
		type(reset, R.id.et_pwd, "newpass");
		type(reset, R.id.et_pwd_again, "newpass");
		click(reset, R.id.btn_sure);
		// Waits until the latest dialog has a tv_content view, since an earlier dialog may still
		// be the latest.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
		assertEquals("密码修改成功", text(ShadowDialog.getLatestDialog(), R.id.tv_content));
		clickIn(ShadowDialog.getLatestDialog(), R.id.btn_sure);
		// Confirming goes back to the login screen, which then opens the workspace.
		backToLoginThenWorkspace(reset);
	}
}
