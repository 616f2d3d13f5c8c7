/*
 * Tests the photo screens. PreCameraActivity shows the grid of photos taken for a task, two
 * full-screen views save a photo, and AlbumActivity lists camera photos grouped by date; all of
 * them keep the limit of 30 photos per task album. Fixtures are written to disk before a screen
 * opens: photo makes a small JPEG named and dated by a time, and empty clears a folder. The task
 * folder under Config.TAKE_DIR or the DCIM Camera folder is then filled. Each test logs a new user
 * in first, waits until the list has drawn the expected number of rows, then ticks cells and
 * presses the title's right button.
 */
package com.dorvatix.growupkids.album;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.client.growupkids.R;
import com.dorvatix.growupkids.AppTest;
import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.meta.MyPhotoAndPicListResp.PhotoList.Piclist;
import com.dorvatix.growupkids.meta.TaskList;
import com.dorvatix.growupkids.subject.CropImageActivity;
import com.dorvatix.growupkids.subject.SubjectActivity;
import com.dorvatix.growupkids.subject.SubjectAdapter;
import com.dorvatix.growupkids.upload.UploadManager;
import com.dorvatix.growupkids.user.MyScaleActivity;
import com.dorvatix.growupkids.utils.DateUtil;
import com.dorvatix.growupkids.utils.FileUtil;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The task's photos, the full view, the local album. */
public class AlbumTest extends AppTest {

	/**
	 * One hour in milliseconds; photos a few hours apart stay on one date but still have a fixed
	 * order.
	 */
	private static final long HOUR = 3600_000L;

	/** A small JPEG named as the camera names them, dated time. */
	private static File photo(File dir, long time) throws Exception {
		// The name is the time in milliseconds, so the name and the modified time agree.
		File f = new File(dir, time + ".jpg");
		f.getParentFile().mkdirs();
		// A blank 40×30 image written by ImageIO as a real JPEG, so the app can decode it.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
		// Set after writing, since the write itself would leave the current time.
		f.setLastModified(time);
		return f;
	}

	private static File empty(File dir) {
		// Clears what an earlier test left there; photo() makes the folder again with mkdirs, so
		// callers need not care whether it still exists.
		FileUtil.deleteFile(dir);
		return dir;
	}

	private static long day(String date) throws Exception {
		// The start of the date as DateUtil.FORMAT_DATE parses it, in milliseconds, so adding
		// hours keeps photos on that date.
		return DateUtil.FORMAT_DATE.parse(date).getTime();
	}

	private static String dialog() {
		// Text of the latest dialog's tv_content; it throws if no dialog with that view was shown.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
	}

	private static void check(View cell, boolean on) {
		((CheckBox) cell.findViewById(R.id.toggle_button)).setChecked(on);
	}

	/** PreCameraActivity for a task with count photos taken, once its grid shows them. */
	private PreCameraActivity preCamera(String taskId, String picnum, int count) throws Exception {
		// The folder is named by task id; count photos are written one hour apart from the start
		// of one date.
		File dir = empty(new File(Config.TAKE_DIR, taskId));
		for (int i = 0; i < count; i++)
			photo(dir, day("2020-09-13") + i * HOUR);
		TaskList.TaskInfo task = new TaskList.TaskInfo();
		task.id = taskId;
		task.title = "宝宝的笑脸";
		// picnum is how many photos the task album already has: with 28, only 2 more fit under 30.
		task.picnum = picnum;
		PreCameraActivity a = Robolectric.buildActivity(PreCameraActivity.class,
				new Intent().putExtra("taskInfo", task)).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.precamera_grid);
		// The test waits until all count cells exist before anyone reads or ticks them.
		waitFor(() -> grid.getChildCount() == count);
		return a;
	}

	private AlbumActivity album(String taskId, int total) {
		// total is the task's existing photo count that the limit check uses.
		AlbumActivity a = Robolectric.buildActivity(AlbumActivity.class, new Intent()
				.putExtra("taskid", taskId).putExtra("total", total).putExtra("actionType", 1)).setup().get();
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.comm_gridview);
		// Waits only for the first row; callers wait again for the exact row count.
		waitFor(() -> list.getChildCount() > 0);
		return a;
	}

	@Test
	public void taskPhotosChosenWithinTheLimitAreUploadedAndEdited() throws Exception {
		loginNewUser("13800000013");
		PreCameraActivity a = preCamera("1", "28", 3);
		GridView grid = (GridView) a.findViewById(R.id.precamera_grid);
		// Three ticked on top of 28 makes 31, over 30, so the press opens the limit dialog naming
		// 2 as the most still allowed.
		for (int i = 0; i < 3; i++)
			check(grid.getChildAt(i), true);
		click(a, R.id.title_right);
		assertEquals("当前主题相册最多能发布30张照片，您当前主题相册下已有照片28张,只能选择2张了哟^_^", dialog());
		// Unticking the middle cell leaves cells 0 and 2, exactly 30; the next press asks to
		// confirm that the local photos will be deleted.
		check(grid.getChildAt(1), false);
		click(a, R.id.title_right);
		assertEquals("进入相册将删除本地照片，是否继续？", dialog());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		// Confirming finishes the grid and starts SubjectActivity, whose intent is built into the
		// editor below.
		assertTrue(a.isFinishing());

		ActivityController<SubjectActivity> edit = Robolectric.buildActivity(SubjectActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		ProgressBar bar = (ProgressBar) edit.get().findViewById(R.id.pb_downloadBar);
		// The editor's progress bar reaching 100 is taken as the uploads being done.
		waitFor(() -> bar.getProgress() == 100);
		SubjectAdapter gallery = (SubjectAdapter) ((android.widget.Gallery) edit.get().findViewById(R.id.galleryView)).getAdapter();
		// getRealCount gives the two photos, but getItem is offset by one: grid cell i*2 (0, then
		// 2) is gallery item i+1.
		assertEquals(2, gallery.getRealCount());
		for (int i = 0; i < 2; i++) {
			ImageObject chosen = (ImageObject) grid.getAdapter().getItem(i * 2), shown = gallery.getItem(i + 1);
			assertEquals(chosen.getPath(), shown.getPath());
			assertNotNull(shown.id);
			// Each shown id must be the one UploadManager recorded for that photo's localid.
			assertEquals(UploadManager.getInstance().getUploadId(chosen.localid), shown.id);
		}
		// The task's local folder is gone only after the editor is destroyed.
		edit.pause().stop().destroy();
		assertFalse(new File(Config.TAKE_DIR, "1").exists());
	}

	@Test
	public void aPhotoSeenFullScreenIsSavedFromDiskOrServer() throws Exception {
		loginNewUser("13800000014");
		// Task 5, one photo, no picnum.
		PreCameraActivity a = preCamera("5", null, 1);
		GridView grid = (GridView) a.findViewById(R.id.precamera_grid);
		// Tapping the cell opens PreScaleActivity full screen.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		PreScaleActivity scale = next(a, PreScaleActivity.class);
		click(scale, R.id.btn_dowload);
		String saved = "图片已经保存至" + Config.DOWAN_DIR + "文件夹";
		// The photo is saved from disk before click returns, so the toast is read without a wait;
		// the copy, named shown.name, must match byte for byte.
		assertEquals(saved, ShadowToast.getTextOfLatestToast());
		ImageObject shown = (ImageObject) grid.getAdapter().getItem(0);
		assertArrayEquals(Files.readAllBytes(new File(shown.getPath()).toPath()),
				Files.readAllBytes(new File(Config.DOWAN_DIR, shown.name).toPath()));

		// The folder is counted before the online save, so one more file shows the server copy
		// arrived.
		File[] before = new File(Config.DOWAN_DIR).listFiles();
		// The Piclist is built from JSON whose pic points at the server's task1.png.
		Piclist online = new Gson().fromJson("{'pic':'" + server.url() + "files/task1.png'}", Piclist.class);
		MyScaleActivity my = Robolectric.buildActivity(MyScaleActivity.class,
				MyScaleActivity.actionToActivity(a, online)).setup().get();
		click(my, R.id.btn_dowload);
		// This save needs a download, so the test waits for the extra file before reading the
		// toast.
		waitFor(() -> new File(Config.DOWAN_DIR).listFiles().length == before.length + 1);
		assertEquals(saved, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void localPhotosByDateWithAgeSelectedWithinTheLimitGoToCrop() throws Exception {
		loginNewUser("13800000015");
		// The public DCIM Camera folder is emptied so only this test's camera photos are in it.
		File dcim = empty(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"));
		// One photo taken for task 2 and two camera photos share one date; the third camera photo
		// is on another date.
		File task = photo(empty(new File(Config.TAKE_DIR, "2")), day("2020-09-13") + 9 * HOUR);
		photo(dcim, day("2021-05-02") + 10 * HOUR);
		File camera = photo(dcim, day("2020-09-13") + 8 * HOUR);
		photo(dcim, day("2020-09-13") + 7 * HOUR);
		AlbumActivity a = album("2", 28);
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.comm_gridview);
		// Four rows: a header and a grid row for each of the two dates.
		waitFor(() -> list.getChildCount() == 4);
		assertEquals("2020-09-13    0岁6个月", ((TextView) list.getChildAt(0).findViewById(R.id.album_date)).getText().toString());
		assertEquals("2021-05-02    1岁2个月", ((TextView) list.getChildAt(2).findViewById(R.id.album_date)).getText().toString());

		((CheckBox) list.getChildAt(0).findViewById(R.id.album_all)).setChecked(true);
		// Idling lets anything the select-all posted run before the cells are read.
		shadowOf(a.getMainLooper()).idle();
		// Row 1 is the first date's grid: all three photos ticked and the fourth cell hidden
		// because no photo fills it.
		AlbumGrid row = (AlbumGrid) list.getChildAt(1);
		for (int i = 0; i < 3; i++)
			assertTrue(((CheckBox) row.getChildAt(i).findViewById(R.id.toggle_button)).isChecked());
		assertEquals(View.INVISIBLE, row.getChildAt(3).getVisibility());
		click(a, R.id.title_right);
		// Three chosen against an existing 28 gives the same limit dialog as the task grid.
		assertEquals("当前主题相册最多能发布30张照片，您当前主题相册下已有照片28张,只能选择2张了哟^_^", dialog());

		// With two left, the press starts CropImageActivity with the task id and the chosen
		// photos, the task photo first.
		check(row.getChildAt(2), false);
		click(a, R.id.title_right);
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals("2", crop.getStringExtra("taskid"));
		List<ImageObject> source = (List<ImageObject>) crop.getSerializableExtra("source");
		assertEquals(2, source.size());
		assertEquals(task.getPath(), source.get(0).getPath());
		assertEquals(camera.getPath(), source.get(1).getPath());
	}

	@Test
	public void albumSelectionKeepsEachRowAndDateApart() throws Exception {
		loginNewUser("13800000151");
		File dcim = empty(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"));
		empty(new File(Config.TAKE_DIR, "2"));
		// Five photos on one date fill a row of four and leave first[4], the oldest, alone in a
		// second row. Two more photos sit on another date, which gives 5 rows in all.
		File[] first = new File[5];
		for (int i = 0; i < 5; i++)
			first[i] = photo(dcim, day("2021-05-02") + (10 - i) * HOUR);
		File[] second = { photo(dcim, day("2020-09-13") + 2 * HOUR), photo(dcim, day("2020-09-13") + HOUR) };
		AlbumActivity a = album("2", 0);
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.comm_gridview);
		waitFor(() -> list.getChildCount() == 5);
		AlbumAdapter adapter = (AlbumAdapter) list.getExpandableListAdapter();

		// Ticking the single cell in row 2 selects only first[4].
		check(((AlbumGrid) list.getChildAt(2)).getChildAt(0), true);
		assertEquals(Arrays.asList(first[4].getPath()), paths(adapter.getSelectedItems()));
		CheckBox all = (CheckBox) list.getChildAt(3).findViewById(R.id.album_all);
		// Select-all on the other date appends both of its photos after first[4]; clearing it
		// removes only those two.
		all.setChecked(true);
		assertEquals(Arrays.asList(first[4].getPath(), second[0].getPath(), second[1].getPath()),
				paths(adapter.getSelectedItems()));
		all.setChecked(false);
		assertEquals(Arrays.asList(first[4].getPath()), paths(adapter.getSelectedItems()));
		// a ticked header reused for the other date shows that date's state, and changes no selection
		all.setChecked(true);
		// The header view of row 3 is passed as convertView for group 0, as a scrolling list would
		// reuse it.
		CheckBox reused = (CheckBox) adapter.getGroupView(0, true, list.getChildAt(3), list).findViewById(R.id.album_all);
		assertFalse(reused.isChecked());
		assertEquals(3, adapter.getSelectedItems().size());
	}

	@Test
	public void selectAllTicksADateWhoseRowsAreNotDrawn() throws Exception {
		loginNewUser("13800000153");
		File dcim = empty(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"));
		empty(new File(Config.TAKE_DIR, "2"));
		// Sixteen photos a minute apart fill four rows of four, so the list draws six rows and the
		// second date's photo row lies below the edge.
		for (int i = 0; i < 16; i++)
			photo(dcim, day("2021-05-02") + i * 60_000L);
		File[] last = { photo(dcim, day("2020-09-13") + 2 * HOUR), photo(dcim, day("2020-09-13") + HOUR) };
		AlbumActivity a = album("2", 0);
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.comm_gridview);
		waitFor(() -> list.getChildCount() == 6);
		// the second date's header is the last row on screen, its photos below the edge
		View header = list.getChildAt(list.getChildCount() - 1);
		((CheckBox) header.findViewById(R.id.album_all)).setChecked(true);
		// Both photos are selected although their cells were never created.
		assertEquals(Arrays.asList(last[0].getPath(), last[1].getPath()), paths(((AlbumAdapter) list.getExpandableListAdapter()).getSelectedItems()));
		// scrolled to, its row shows the ticks
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		AlbumGrid row = (AlbumGrid) list.getChildAt(list.getChildCount() - 1);
		for (int i = 0; i < 2; i++)
			assertTrue(((CheckBox) row.getChildAt(i).findViewById(R.id.toggle_button)).isChecked());
	}

	private static List<String> paths(List<ImageObject> images) {
		// Paths in selection order, in a list that equals other lists by content.
		return Arrays.asList(images.stream().map(ImageObject::getPath).toArray(String[]::new));
	}

	@Test
	public void thirtyPhotoRule() throws Exception {
		loginNewUser("13800000152");
		// One camera photo, so there is something to tick.
		photo(empty(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")),
				day("2021-05-02"));
		// A total of 30 means the task album is already full.
		AlbumActivity full = album("3", 30);
		click(full, R.id.title_right);
		// With nothing ticked the press only toasts and opens no limit dialog.
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		ExpandableListView list = (ExpandableListView) full.findViewById(R.id.comm_gridview);
		check(((AlbumGrid) list.getChildAt(1)).getChildAt(0), true);
		click(full, R.id.title_right);
		// One photo on top of 30 is refused with 0 still allowed, and no screen is started.
		assertEquals("当前主题相册最多能发布30张照片，您当前主题相册下已有照片30张,只能选择0张了哟^_^", dialog());
		assertNull(shadowOf(full).getNextStartedActivity());

		// today's task carries no picnum: none taken yet, so all of its photos may go, without asking
		PreCameraActivity today = preCamera("3", null, 2);
		GridView grid = (GridView) today.findViewById(R.id.precamera_grid);
		check(grid.getChildAt(0), true);
		check(grid.getChildAt(1), true);
		// The latest dialog before the press must still be the latest after it, so the press
		// opened no confirmation and went straight to SubjectActivity.
		Dialog shown = ShadowDialog.getLatestDialog();
		click(today, R.id.title_right);
		assertSame(shown, ShadowDialog.getLatestDialog());
		assertEquals(SubjectActivity.class.getName(), shadowOf(today).getNextStartedActivity().getComponent().getClassName());
		// Waits for the uploads the editor started to end, so none runs on into the next test.
		waitFor(UploadManager.getInstance()::isFinish);
	}
}
