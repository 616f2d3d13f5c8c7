/*
 * Robolectric tests of the user-centre screens: the personal centre, the paged album list, photos
 * grouped by album, profile editing, and choosing a portrait. Each test logs in a new user under
 * its own phone number and seeds server data through the inherited helpers. It then builds the
 * activity and polls with waitFor until the asynchronous loads land. Only after that does it check
 * views, the intents each click starts, toasts, and finally what the server itself reports.
 */
package com.dorvatix.growupkids.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatix.growupkids.AppTest;
import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.album.ImageObject;
import com.dorvatix.growupkids.meta.GenerateResult;
import com.dorvatix.growupkids.meta.MyAlbumResp;
import com.dorvatix.growupkids.meta.TaskPics;
import com.dorvatix.growupkids.meta.UserInfo;
import com.dorvatix.growupkids.view.XListView;
import com.dorvatix.growupkids.view.timewheel.WheelView;
import com.client.growupkids.R;
import com.loopj.android.http.RequestParams;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserCenterTest extends AppTest {

	/**
	 * Casts the view to TextView, so an id that names any other view type fails with
	 * ClassCastException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void personalCenterShowsUserAndRefreshesAlbumCount() throws Exception {
		UserInfo user = loginNewUser("13800000019");
		makeAlbum(user, "1");
		makeAlbum(user, "2");
		// The cached user still reports 0 albums after two were made; the later assertion shows
		// that opening the centre is what refreshes this count.
		assertEquals("0", KidsApplication.getInstance().getUserInfo().getPhotototal());
		PersonalSquareActivity center = Robolectric.buildActivity(PersonalSquareActivity.class).setup().get();
		assertEquals("小明", text(center, R.id.tv_nick));
		// born 2020-03-15, stored as seconds: the age is the difference in years
		assertEquals("年龄：" + (Calendar.getInstance().get(Calendar.YEAR) - 2020) + " 岁", text(center, R.id.tv_age));
		waitFor(() -> text(center, R.id.tv_album).equals("主题相册：2 个"));
		assertEquals("2", KidsApplication.getInstance().getUserInfo().getPhotototal());
		// Parallel arrays: clicking links[i] must start screens[i]. getNextStartedActivity removes
		// the intent it returns, so each pass sees only the intent of its own click.
		int[] links = { R.id.layout_userinfo, R.id.btn_check_photo_album, R.id.btn_check_photo, R.id.btn_setting };
		Class<?>[] screens = { UserInfoActivity.class, MyAlbumActivity.class, MyPhotosActivity.class, SettingAcivity.class };
		for (int i = 0; i < links.length; i++) {
			click(center, links[i]);
			assertEquals(screens[i].getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void myAlbumsPageRefreshOpenAndDelete() throws Exception {
		UserInfo user = loginNewUser("13800000020");
		GenerateResult newest = null;
		// Topics cycle through i % 5 + 1 (i = 4 gives 5, i = 5 gives 1), so the last album made,
		// at i = 10, has topic 1 and is listed first.
		for (int i = 0; i < 11; i++)
			newest = makeAlbum(user, String.valueOf(i % 5 + 1));
		// a finger on the screen: touch mode, where the list keeps no selection
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		MyAlbumActivity albums = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
		XListView lv = albums.findViewById(R.id.lv);
		// header + a page of 10 + footer
		waitFor(() -> lv.getAdapter().getCount() == 12);
		// at rest the pull-down header takes no room: the first album starts at the top
		java.util.function.IntSupplier firstTop = () -> lv.getChildAt(1).getTop();
		assertEquals(lv.getDividerHeight(), firstTop.getAsInt());
		((View) albums.findViewById(R.id.footer_hint_text).getParent()).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 13);
		assertEquals("没有更多了", text(albums, R.id.footer_hint_text));
		// pull down past the header and let go: back to the first page
		long t = android.os.SystemClock.uptimeMillis();
		// A 590 px drag: down at y 10, then move and up at y 600, so the pull goes well past the
		// header's height.
		int[] moves = { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++)
			lv.onTouchEvent(android.view.MotionEvent.obtain(t, t, moves[i], 100, i == 0 ? 10 : 600, 0));
		// the host draws no frames: drawing the screen runs the header's spring-back
		waitFor(() -> {
			// Each poll draws the whole window to advance the header's return; 12 rows again means
			// the list was reset to its first page.
			albums.getWindow().getDecorView().draw(new android.graphics.Canvas());
			return lv.getAdapter().getCount() == 12 && firstTop.getAsInt() == lv.getDividerHeight();
		});
		// the header is position 0: position 1 is the newest album
		View row = lv.getAdapter().getView(1, null, lv);
		lv.performItemClick(row, 1, 0);
		WebActivity web = next(albums, WebActivity.class);
		assertEquals("宝宝的笑脸", text(web, R.id.title_text));
		assertEquals(newest.viewurl, shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
		// The delete button lives on the same row view that was clicked, and the dialog's confirm
		// button sends the request.
		row.findViewById(R.id.imgBtn_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		waitForToast("删除成功");
		// The adapter drops from 12 to 11 rows while the server's own count goes from 11 albums to
		// 10.
		assertEquals(11, lv.getAdapter().getCount());
		RequestParams params = new RequestParams();
		params.put("token", user.getToken());
		assertEquals("10", ((MyAlbumResp) post(Config.MY_ALBUM, params, MyAlbumResp.class, false)).total);
	}

	@Test
	public void myPhotosGroupedOpenAndSave() throws Exception {
		UserInfo user = loginNewUser("13800000021");
		String picId = upload(user, "1");
		// The picture feeds a topic-1 album, then the picture is deleted, leaving that album with
		// no picture beside the topic-2 album.
		generate(user, "1", picId);
		makeAlbum(user, "2");
		RequestParams del = new RequestParams();
		del.put("token", user.getToken());
		del.put("id", picId);
		post(Config.DEL_TASK_PIC, del, TaskPics.class, false);
		MyPhotosActivity photos = Robolectric.buildActivity(MyPhotosActivity.class).setup().get();
		ExpandableListView lv = photos.findViewById(R.id.comm_gridview);
		waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 2);
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		assertTrue(lv.isGroupExpanded(0) && lv.isGroupExpanded(1));
		assertEquals("吃饭啦", ((TextView) ad.getGroupView(0, true, null, lv).findViewById(R.id.album_name)).getText());
		// the first album lost its only picture: its placeholder shows, and opens nothing
		MyPhotoGrid empty = (MyPhotoGrid) ad.getChildView(1, 0, true, null, lv);
		// getCreatedFromResId identifies which drawable resource the placeholder cell's background
		// was built from.
		assertEquals(R.drawable.no_pic_default, shadowOf(empty.getChildAt(0).getBackground()).getCreatedFromResId());
		empty.getChildAt(0).performClick();
		assertNull(shadowOf(photos).getNextStartedActivity());
		MyPhotoGrid grid = (MyPhotoGrid) ad.getChildView(0, 0, true, null, lv);
		// Cells past the album's pictures are hidden with INVISIBLE, not removed, so the grid
		// keeps its layout.
		assertEquals(View.INVISIBLE, grid.getChildAt(1).getVisibility());
		grid.getChildAt(0).performClick();
		MyScaleActivity scale = next(photos, MyScaleActivity.class);
		// the photo's row, reused for the empty album, shows the placeholder alone and opens nothing
		ImageView cell = (ImageView) grid.getChildAt(0);
		waitFor(() -> cell.getDrawable() != null);
		// Passing the photo grid as the convertView re-binds that same view to the empty album;
		// the drawable and click handler left over from the photo must be cleared.
		ad.getChildView(1, 0, true, grid, lv);
		assertNull(cell.getDrawable());
		cell.performClick();
		assertNull(shadowOf(photos).getNextStartedActivity());
		click(scale, R.id.btn_dowload);
		waitForToast("图片已经保存至" + Config.DOWAN_DIR + "文件夹");
		// A count of exactly 1 depends on the download folder starting empty.
		assertEquals(1, new File(Config.DOWAN_DIR).list().length);
	}

	@Test
	public void userInfoEditAndPortraitUpload() throws Exception {
		loginNewUser("13800000022");
		// The controller is kept so the crop result can later be delivered to this same activity
		// through newIntent.
		ActivityController<UserInfoActivity> ctl = Robolectric.buildActivity(UserInfoActivity.class).setup();
		UserInfoActivity info = ctl.get();
		assertEquals("2020-03-15", text(info, R.id.et_birthday));
		// A nickname of one space is rejected just like an empty one.
		type(info, R.id.et_name, " ");
		click(info, R.id.title_right);
		assertEquals("请输入宝宝昵称", ShadowToast.getTextOfLatestToast());
		// The nickname is checked before the birthday, so the birthday prompt only appears once
		// the name is valid.
		type(info, R.id.et_birthday, "");
		type(info, R.id.et_name, "小红");
		click(info, R.id.title_right);
		assertEquals("请选择宝宝生日", ShadowToast.getTextOfLatestToast());
		type(info, R.id.et_birthday, "2020-03-15");
		click(info, R.id.layout_birthday);
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.month)).setCurrentItem(1);
		// Month index 1 selects February, and 2020 is a leap year, so the day wheel offers 29
		// days. The chosen day 15 survives the month change.
		assertEquals(29, ((WheelView) d.findViewById(R.id.day)).getAdapter().getItemsCount());
		d.findViewById(R.id.btn_sure).performClick();
		assertEquals("2020-02-15", text(info, R.id.et_birthday));
		click(info, R.id.rb_girl);
		click(info, R.id.title_right);
		waitForToast("修改成功");
		UserInfo u = KidsApplication.getInstance().getUserInfo();
		assertEquals("小红", u.getNickname());
		assertEquals("2", u.getGender());
		// The birthday is stored as epoch seconds for local midnight of the chosen date.
		assertEquals(String.valueOf(LocalDate.of(2020, 2, 15).atStartOfDay(ZoneId.systemDefault()).toEpochSecond()), u.getBirthdate());
		// a new portrait from the local pictures, cropped and uploaded
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		Files.copy(new File("stubs/server/files/task1.png").toPath(), new File(dcim, "me.png").toPath());
		click(info, R.id.iv);
		HeadIconActivity head = next(info, HeadIconActivity.class);
		GridView grid = head.findViewById(R.id.square_grid);
		// Two cells: the first cell of this grid opens the camera (see the next test), and the
		// second is the picture copied into DCIM.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 1, 1);
		CropHeadImageActivity crop = next(head, CropHeadImageActivity.class);
		// The click is repeated on every poll until the crop screen finishes, because a single
		// early click may find the image not yet ready.
		waitFor(() -> { click(crop, R.id.title_right); return crop.isFinishing(); });
		// Sends the crop's result intent back to the profile screen through onNewIntent, which
		// starts the portrait upload.
		ctl.newIntent(shadowOf(crop).getNextStartedActivity());
		waitForToast("头像修改成功");
		assertTrue(KidsApplication.getInstance().getUserInfo().getPic().startsWith(server.url() + "upload/"));
	}

	@Test
	public void portraitFromOnlinePictureOrNewPhotoReachesCrop() throws Exception {
		UserInfo user = loginNewUser("13800000023");
		upload(user, "3");
		HeadIconActivity head = Robolectric.buildActivity(HeadIconActivity.class).setup().get();
		GridView grid = head.findViewById(R.id.square_grid);
		// The hot box switches the grid to online pictures; the one uploaded above joins the
		// camera cell, giving two.
		click(head, R.id.cb_hot);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// The crop screen is handed the image loader's disc-cache file for that picture URL, so
		// the test waits until that file exists.
		File cached = KidsApplication.getDiscCacheForCacheImageLoader().get(((ImageObject) grid.getAdapter().getItem(1)).pic);
		waitFor(cached::exists);
		grid.performItemClick(null, 1, 1);
		assertEquals(cached.getPath(), next(head, CropHeadImageActivity.class).getIntent().getData().getPath());
		// One registered camera lets the take-picture screen open a camera.
		ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
		grid.performItemClick(null, 0, 0);
		TakePicActivity take = next(head, TakePicActivity.class);
		SurfaceView sv = take.findViewById(R.id.take_preview);
		// Surface callbacks are invoked by hand, as the device would once the surface is ready, so
		// that the preview can start.
		for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(sv.getHolder());
		click(take, R.id.button_open);
		waitFor(take::isFinishing);
		Intent toCrop = shadowOf(take).getNextStartedActivity();
		assertEquals(CropHeadImageActivity.class.getName(), toCrop.getComponent().getClassName());
		assertTrue(new File(toCrop.getData().getPath()).exists());
	}
}
