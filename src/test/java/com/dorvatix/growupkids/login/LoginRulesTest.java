/*
 * Checks the rules under the login flow one at a time, mostly without going through the whole
 * start. It covers input checks that toast before any request and the countdown that holds back a
 * second code request. It also covers how JsonResponse routes a reply body to a JsonHandler,
 * UpgradeHelper's version comparison and failure paths, FileDownLoad's ids, file names and service
 * intents, and the days the date dialog's day wheel offers. Screens are built alone with
 * Robolectric, and refused presses btn_sure and reads the toast with no wait.
 */
package com.dorvatix.growupkids.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.client.growupkids.R;
import com.dorvatix.growupkids.AppTest;
import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.download.FileDownLoad;
import com.dorvatix.growupkids.meta.LoginResp;
import com.dorvatix.growupkids.net.JsonHandler;
import com.dorvatix.growupkids.net.JsonResponse;
import com.dorvatix.growupkids.upgrade.IUpgradeCallback;
import com.dorvatix.growupkids.upgrade.UpgradeHelper;
import com.dorvatix.growupkids.upgrade.UpgradeInfo;
import com.dorvatix.growupkids.utils.DialogUtils;
import com.dorvatix.growupkids.utils.FileUtil;
import com.dorvatix.growupkids.view.timewheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The rules that the start, login, registration and password reset rest on. */
public class LoginRulesTest extends AppTest {

	private static void refused(Activity activity, String toast) {
		// The toast is read at once, so the check that makes it must run inside the click.
		click(activity, R.id.btn_sure);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void inputChecksRefuseBeforeAnyRequest() {
		LoginByPhoneActivity phone = Robolectric.buildActivity(LoginByPhoneActivity.class).setup().get();
		// Empty number, then ten digits, then a blank password: each press stops at the first
		// check that fails.
		refused(phone, "请输入手机号");
		type(phone, R.id.et_user_name, "1380000000");
		refused(phone, "请输入正确的手机号");
		type(phone, R.id.et_user_name, "13800000000");
		type(phone, R.id.et_pwd, "   ");
		refused(phone, "请输入密码");
		ValidatePhoneActivity validate = Robolectric.buildActivity(ValidatePhoneActivity.class).setup().get();
		// Eleven digits starting with 2 are refused too, so the check is more than a length test.
		type(validate, R.id.et_user_name, "23800000000");
		refused(validate, "请输入正确的手机号");
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		type(find, R.id.et_user_name, "13800000000");
		refused(find, "请输入验证码");
		// The phone screen started nothing, so none of its presses got past its checks.
		assertNull(shadowOf(phone).getNextStartedActivity());
	}

	@Test
	public void codeCountdownBlocksRequestsAndShowsAgain() {
		loginNewUser("13800000010");
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		type(find, R.id.et_user_name, "13800000010");
		click(find, R.id.btn_get_code);
		waitForToast("验证码已发送");
		// The code the server recorded for this number after the first request.
		String first = server.lastCode("13800000010");
		// A second press within the countdown: after 30 seconds of looper time the server still
		// has the first code, so no request went out.
		click(find, R.id.btn_get_code);
		shadowOf(find.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(first, server.lastCode("13800000010"));
		// 31 more seconds, 61 in all, pass the end of the countdown, and its label is hidden.
		shadowOf(find.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(View.INVISIBLE, find.findViewById(R.id.tv_time).getVisibility());
		click(find, R.id.btn_get_code);
		// Now the press sends a new code and the label shows again.
		waitFor(() -> !first.equals(server.lastCode("13800000010")));
		assertEquals(View.VISIBLE, find.findViewById(R.id.tv_time).getVisibility());
	}

	@Test
	public void jsonResponseRoutesByResult() {
		List<String> calls = new ArrayList<>();
		JsonHandler handler = new JsonHandler() {
			public void onSuccess(Object resp) {
				calls.add("ok " + ((LoginResp) resp).getUserobj().getNickname());
			}

			public void onFailure(String info) {
				calls.add("fail " + info);
			}

			public void onFailure(String info, int errorCode) {
				calls.add(errorCode + " " + info);
			}
		};
		// Result 200 calls onSuccess with the parsed LoginResp and stores its version.android
		// block in KidsApplication.
		new JsonResponse(LoginResp.class, handler).onSuccess(200, null,
				"{result:200,userobj:{nickname:'a'},version:{android:{version:'3.0'}}}");
		assertEquals("3.0", KidsApplication.getInstance().getAndroid().version);
		// Any other result calls both failure forms, the second with the result as code, and the
		// stored version block is cleared.
		new JsonResponse(LoginResp.class, handler).onSuccess(200, null, "{result:403,info:'密码错误'}");
		assertNull(KidsApplication.getInstance().getAndroid());
		// A body parsed into String has no result to read, so it reaches both failure forms with
		// code 999.
		new JsonResponse(String.class, handler).onSuccess(200, null, "'text'");
		// a body that does not parse reaches the handler too, with 999
		new JsonResponse(LoginResp.class, handler).onSuccess(200, null, "not json");
		// The unparsable body reaches only the coded form, which is why 999 appears twice at the
		// end but the plain failure only once.
		assertEquals(List.of("ok a", "fail 密码错误", "403 密码错误", "fail 数据解析失败", "999 数据解析失败", "999 数据解析失败"), calls);
	}

	@Test
	public void upgradeHelperBranches() {
		List<String> calls = new ArrayList<>();
		UpgradeHelper helper = UpgradeHelper.getInstance();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		try {
			// With no callback set, checkUpdate throws IllegalArgumentException.
			helper.checkUpdate(activity);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		helper.setUpgradeCallback(new IUpgradeCallback() {
			public void onCheckResult(boolean isUpgrade, UpgradeInfo info) {
				calls.add("check " + isUpgrade + " " + (info == null ? null : info.getVersion()));
			}

			public void onUpgradeComplete(boolean success, String filePath) {
				calls.add("complete " + success);
			}

			public void onUpgradeBack(boolean upgradeforce) {
				calls.add("back " + upgradeforce);
			}
		});
		helper.checkUpdate(activity);
		waitFor(() -> calls.size() == 1);
		// The first check offers 1.0.0, the same as the installed version: no upgrade, and the
		// about page URL is stored.
		assertEquals(server.url() + "page/about.html", KidsApplication.getInstance().getAndroid().app_about);
		// Offering 1.0.1 over an installed 1.0.0 is an upgrade.
		server.setUpgrade("1.0.1", 0, null);
		helper.checkUpdate(activity);
		waitFor(() -> calls.size() == 2);
		// an installed 1.0.10 is newer than an offered 1.0.9
		PackageInfo installed = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		installed.versionName = "1.0.10";
		server.setUpgrade("1.0.9", 0, null);
		helper.checkUpdate(activity);
		waitFor(() -> calls.size() == 3);
		// Restored, so that in the next two checks only the reply decides.
		installed.versionName = "1.0.0";
		server.setUpgrade("1.0.1", 0, null);
		// a reply that is no version info offers nothing, and the next check still runs
		Config.SERVER_URL = server.url() + "page/about.html?";
		helper.checkUpdate(activity);
		waitFor(() -> calls.size() == 4);
		// A base that leads nowhere fails the request; the callback still reports no upgrade with
		// null info.
		Config.SERVER_URL = server.url() + "missing/";
		helper.checkUpdate(activity);
		waitFor(() -> calls.size() == 5);
		FileDownLoad.FileDownInfo info = new FileDownLoad.FileDownInfo();
		info.url = server.url() + "upgrade/app_1.0.1.apk";
		String fileid = FileDownLoad.getInstance().enqueue(activity, info);
		FileDownLoad.getInstance().executeDownload(fileid);
		helper.setFileid(fileid);
		// With a download of the package already started and its id given to the helper,
		// checkUpdate calls onUpgradeBack(false) before returning and does not check again.
		helper.checkUpdate(activity);
		assertEquals(List.of("check false 1.0.0", "check true 1.0.1", "check false 1.0.9", "check false null", "check false null",
				"back false"), calls);
	}

	@Test
	public void fileDownLoadIdsAndFiles() {
		Application app = RuntimeEnvironment.getApplication();
		FileDownLoad download = FileDownLoad.getInstance();
		FileDownLoad.FileDownInfo byQuery = new FileDownLoad.FileDownInfo();
		byQuery.url = "http://127.0.0.1/get?name=app.apk";
		String id = download.enqueue(app, byQuery);
		// Ids are five digits.
		assertTrue(id.matches("\\d{5}"));
		// The name comes from the name query parameter when there is one, and the file goes under
		// FileUtil.CLIENT_ROOT.
		assertEquals(FileUtil.CLIENT_ROOT + "/app.apk", download.getFilepath(id));
		FileDownLoad.FileDownInfo byPath = new FileDownLoad.FileDownInfo();
		byPath.url = "https://127.0.0.1/upgrade/app_2.apk";
		String other = download.enqueue(app, byPath);
		// Without that parameter the last path segment is the name.
		assertEquals("app_2.apk", download.getFilename(other));
		// A queued download is not active until executeDownload starts the service with action
		// start and its id.
		assertFalse(download.query(id));
		download.executeDownload(id);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("start", start.getAction());
		assertEquals(id, start.getStringExtra("fileid"));
		assertTrue(download.query(id));
		// delete starts the service with action cancel, and the id is no longer active.
		download.delete(id);
		assertEquals("cancel", shadowOf(app).getNextStartedService().getAction());
		assertFalse(download.query(id));
		FileDownLoad.FileDownInfo ftp = new FileDownLoad.FileDownInfo();
		ftp.url = "ftp://127.0.0.1/app.apk";
		// An ftp URL is refused with IllegalArgumentException.
		try {
			download.enqueue(app, ftp);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	/** Turns the month wheel of the date dialog and reads how many days the day wheel offers. */
	private static int days(int monthIndex) {
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.month)).setCurrentItem(monthIndex);
		// The day wheel's item count is the number of days the dialog offers for the chosen month.
		return ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.day)).getAdapter().getItemsCount();
	}

	@Test
	public void dateWheelOffersTheDaysOfTheMonth() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DialogUtils.showDateDialog(activity, null, 2019, 1, 31);
		// Month wheel index 1 is February: 28 days in 2019, 31 for index 0 and 11, 30 for index 3.
		assertEquals(31, days(0));
		assertEquals(28, days(1));
		assertEquals(30, days(3));
		assertEquals(31, days(11));
		DialogUtils.showDateDialog(activity, null, 2020, 2, 29);
		// The same index offers 29 in 2020.
		assertEquals(29, days(1));
		// turning only the year rebuilds the days too: 2021 has no Feb 29
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.year)).setCurrentItem(2021 - 1970);
		// The year wheel starts at 1970, so index 51 is 2021.
		assertEquals(28, ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.day)).getAdapter().getItemsCount());
	}
}
