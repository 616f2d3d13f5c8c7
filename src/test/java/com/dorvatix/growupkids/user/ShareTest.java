/*
 * Covers ShareActivity. tapPlatform finds a platform's cell in the share grid by the tag on its
 * TextView, and lastShare reads the newest "OnekeyShare" log line. The first test opens a made
 * album from the album list, then goes through each platform: Wechat gives a not-installed toast,
 * SinaWeibo and Douban open an edit dialog first, QQ and QZone share directly, and every share
 * ends in the failure toast. The second test checks the title and text for sharing the app (type
 * 0) and a newly published album (type 1), and checks that the effect button opens the album page.
 */
package com.dorvatix.growupkids.user;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvatix.growupkids.AppTest;
import com.dorvatix.growupkids.meta.GenerateResult;
import com.dorvatix.growupkids.meta.UserInfo;
import com.dorvatix.growupkids.view.XListView;
import com.client.growupkids.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTest {

	/** Taps the platform's cell in the share grid. */
	private static void tapPlatform(ShareActivity share, String platform) {
		GridView gv = share.findViewById(R.id.gv);
		for (int i = 0; i < gv.getChildCount(); i++) {
			View cell = gv.getChildAt(i);
			TextView tv = cell.findViewById(R.id.tv);
			// Cells are matched by the tag on their TextView; the null check skips children that
			// have no such view.
			if (tv != null && platform.equals(tv.getTag())) {
				// The adapter position is the first visible position plus the child index.
				gv.performItemClick(cell, gv.getFirstVisiblePosition() + i, 0);
				return;
			}
		}
		// Fails the test when no cell carries the platform's tag.
		throw new AssertionError("no " + platform);
	}

	/** What the share stand-in was handed: "share to <platform>: <title> / <text>". */
	private static String lastShare() {
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("OnekeyShare");
		// Takes the newest message, which belongs to the share just made.
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void albumPageSharesToEachPlatform() throws Exception {
		UserInfo user = loginNewUser("13800000040");
		GenerateResult album = makeAlbum(user, "4");
		MyAlbumActivity albums = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
		XListView lv = albums.findViewById(R.id.lv);
		// Waits until the list adapter reports three rows, after which row 1 opens the album.
		waitFor(() -> lv.getAdapter().getCount() == 3);
		lv.performItemClick(null, 1, 0);
		WebActivity web = next(albums, WebActivity.class);
		assertEquals(album.viewurl, shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
		click(web, R.id.title_right);
		ShareActivity share = next(web, ShareActivity.class);
		// The grid offers six platforms.
		assertEquals(6, ((GridView) share.findViewById(R.id.gv)).getAdapter().getCount());
		tapPlatform(share, "Wechat");
		assertEquals("您还没有安装微信,请安装微信后才能使用分享功能!", ShadowToast.getTextOfLatestToast());
		String content = "#小明#的成长相册- 这样长大，用主题相册记录宝宝的成长美刻！";
		String url = album.shareurl;
		for (String p : new String[] { "SinaWeibo", "Douban", "QQ", "QZone" }) {
			ShadowToast.reset();
			tapPlatform(share, p);
			// Names longer than five letters (SinaWeibo, Douban) open an edit dialog; QQ (2) and
			// QZone (5) share directly.
			if (p.length() > 5) {
				Dialog d = ShadowDialog.getLatestDialog();
				assertEquals(content + url, ((TextView) d.findViewById(R.id.tv)).getText().toString());
				((TextView) d.findViewById(R.id.et)).setText("好看");
				d.findViewById(R.id.btn_send).performClick();
			}
			waitForToast("分享失败");
			// Dialog platforms send the typed text, a newline, then content and address. The
			// others send only the content.
			assertEquals("share to " + p + ": 最爱的玩具 / " + (p.length() > 5 ? "好看\n" + content + url : content), lastShare());
		}
	}

	@Test
	public void shareContentPerType() throws Exception {
		UserInfo user = loginNewUser("13800000041");
		GenerateResult album = makeAlbum(user, "5");
		// The app share ends with this download address.
		String download = server.url() + "upgrade/app_1.0.0.apk";
		// the app itself, as settings shares it
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, ShareActivity.actionToActivity(app(), 0)).setup().get();
		assertEquals("分享应用", ((TextView) share.findViewById(R.id.title_text)).getText().toString());
		tapPlatform(share, "QQ");
		assertEquals("share to QQ: 用主题相册记录宝宝的成长美刻！ / “这样长大”——不同阶段的记录主题，可爱动态相册模板，简单留住成长的每段精彩。" + download, lastShare());
		// a new album, as SubjectActivity shares it, with the preview header
		album.front_pic = server.url() + "files/cover1_front.png";
		Intent in = ShareActivity.actionToActivity(app(), 1).putExtra("generateresult", album);
		share = Robolectric.buildActivity(ShareActivity.class, in).setup().get();
		tapPlatform(share, "SinaWeibo");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("我在#这样长大#发布了一个主题相册，我的成长需要你的用心关注哦，为我加分吧！" + album.shareurl,
				((TextView) d.findViewById(R.id.tv)).getText().toString());
		d.findViewById(R.id.btn_send).performClick();
		// The album's title heads the shared message.
		assertTrue(lastShare().startsWith("share to SinaWeibo: 晚安时光 / "));
		click(share, R.id.btn_effect);
		WebActivity web = next(share, WebActivity.class);
		// The effect button opens the album page, titled with the album's name.
		assertEquals(album.viewurl, shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
		assertEquals("晚安时光", ((TextView) web.findViewById(R.id.title_text)).getText().toString());
	}

	private static android.content.Context app() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}
}
