/*
 * Covers the settings screen and the feedback form. The settings screen gets its page addresses
 * from version info that PersonalSquareActivity attaches once the album reply arrives, so the test
 * polls that screen before opening settings. It then checks each link's page, the album-public
 * checkbox (which changes only after the server confirms), cache clearing that keeps task photos,
 * and logout, whose "logout" intent takes WorkSpaceActivity to login and closes it. The feedback
 * test runs invalid inputs through the form, then a valid one.
 */
package com.dorvatix.growupkids.user;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.dorvatix.growupkids.AppTest;
import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.login.LoginActivity;
import com.dorvatix.growupkids.net.AbstractResult;
import com.dorvatix.growupkids.workspace.WorkSpaceActivity;
import com.client.growupkids.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

	@Test
	public void settingsLinksSwitchCacheAndLogout() throws Exception {
		loginNewUser("13800000030");
		// opened without the version info, a link opens a page with no address
		SettingAcivity bare = Robolectric.buildActivity(SettingAcivity.class).setup().get();
		click(bare, R.id.btn_about);
		next(bare, WebActivity.class);
		PersonalSquareActivity center = Robolectric.buildActivity(PersonalSquareActivity.class).setup().get();
		// the web pages come with the album reply's version info
		Intent[] started = new Intent[1];
		// Taps the settings button repeatedly until the started intent carries version info with
		// an about page, because the reply arrives asynchronously.
		waitFor(() -> {
			click(center, R.id.btn_setting);
			started[0] = shadowOf(center).getNextStartedActivity();
			return ((AbstractResult.Version.Android) started[0].getSerializableExtra("android")).app_about != null;
		});
		SettingAcivity settings = Robolectric.buildActivity(SettingAcivity.class, started[0]).setup().get();
		click(settings, R.id.btn_share);
		// Sharing from settings uses type 0, the app itself.
		assertEquals(0, next(settings, ShareActivity.class).getIntent().getIntExtra("type", -1));
		// The two arrays pair up: each button opens page/<name>.html on the server.
		int[] ids = { R.id.btn_about, R.id.btn_comment, R.id.btn_safe, R.id.btn_question };
		String[] pages = { "about", "review", "readme", "qa" };
		for (int i = 0; i < ids.length; i++) {
			click(settings, ids[i]);
			WebView wv = next(settings, WebActivity.class).findViewById(R.id.wv);
			assertEquals(server.url() + "page/" + pages[i] + ".html", shadowOf(wv).getLastLoadedUrl());
		}
		click(settings, R.id.btn_feedback);
		next(settings, FeedbackActivity.class);
		// public: the box turns off only once the server confirms
		CheckBox open = settings.findViewById(R.id.cb_cancel_public);
		assertTrue(open.isChecked());
		open.performClick();
		// Right after the tap the box is still checked, because it waits for the server's answer.
		assertTrue(open.isChecked());
		waitForToast("相册已设为不公开");
		assertFalse(open.isChecked());
		assertEquals("0", KidsApplication.getInstance().getUserInfo().getIsopen());
		// A stale token makes the request fail with the login toast, and the box stays unchecked.
		KidsApplication.getInstance().getUserInfo().setToken("stale");
		open.performClick();
		waitForToast("请先登录");
		assertFalse(open.isChecked());
		// A file under imagecache stands for cached data that the clear must remove.
		File cached = new File(Config.BASE_DIR, "imagecache/x");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		File taken = new File(Config.TAKE_DIR, "23/1.jpg");
		taken.getParentFile().mkdirs();
		taken.createNewFile();
		click(settings, R.id.btn_clear_cache);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertFalse(cached.exists());
		// a photo taken for a task is no cache
		assertTrue(taken.exists());
		ShadowChoreographer.setPaused(true);
		ActivityController<WorkSpaceActivity> workspace = Robolectric.buildActivity(WorkSpaceActivity.class).setup();
		click(settings, R.id.btn_swith_user);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		// Confirming logout empties the stored token.
		assertEquals("", KidsApplication.getInstance().getUserInfo().getToken());
		Intent logout = shadowOf(settings).getNextStartedActivity();
		assertEquals("logout", logout.getAction());
		// Delivering the logout intent to the workspace opens login and finishes the workspace.
		workspace.newIntent(logout);
		next(workspace.get(), LoginActivity.class);
		assertTrue(workspace.get().isFinishing());
	}

	@Test
	public void feedbackRefusesBadInputAndSends() {
		loginNewUser("13800000031");
		FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Each row holds feedback text, email and the expected toast: blank text, 1001 characters,
		// blank email, an email with no dot.
		String[][] cases = { { " ", "a@b.cn", "请输入反馈内容" }, { "x".repeat(1001), "a@b.cn", "反馈内容不能超过1000字" },
				{ "好用", " ", "请输入email地址" }, { "好用", "a@b", "请输入正确email地址" } };
		for (String[] c : cases) {
			type(fb, R.id.et_feedback, c[0]);
			type(fb, R.id.et_email, c[1]);
			click(fb, R.id.btn_send);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// Exactly 1000 characters is accepted, one fewer than the rejected case.
		type(fb, R.id.et_feedback, "x".repeat(1000));
		type(fb, R.id.et_email, "mama@example.com");
		click(fb, R.id.btn_send);
		waitForToast("感谢您的反馈");
		assertTrue(fb.isFinishing());
	}
}
