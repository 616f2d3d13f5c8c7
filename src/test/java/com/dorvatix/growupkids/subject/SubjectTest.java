/*
 * Robolectric tests that drive the crop screen and the album edit screen (SubjectActivity) against
 * the test server that AppTest provides. The helpers build the inputs. taken writes real JPEGs
 * into a task's camera folder and scans them back, pictures makes objects that have only an id,
 * and edit opens the screen and blocks until its covers, music and gallery are loaded. fromCrop
 * feeds photos in as the crop screen does, through a new "fromCrop" intent. touch and drag send
 * raw motion events and run the main looper so that long presses and posted work take effect. The
 * tests share the UploadManager singleton, so they wait for isFinish before reading upload ids,
 * and one test swaps Config.SERVER_URL for a while before restoring it.
 */
package com.dorvatix.growupkids.subject;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.client.growupkids.R;
import com.dorvatix.growupkids.AppTest;
import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.album.ImageObject;
import com.dorvatix.growupkids.meta.GenerateResult;
import com.dorvatix.growupkids.meta.TaskList;
import com.dorvatix.growupkids.upload.UploadManager;
import com.dorvatix.growupkids.user.ShareActivity;
import com.dorvatix.growupkids.utils.FileUtil;
import com.dorvatix.growupkids.view.crop.CropImageLayout;
import com.dorvatix.growupkids.view.gallery3d.GalleryFlow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Cropping and the album's edit screen. */
public class SubjectTest extends AppTest {

	/** count JPEGs taken for the task, as the app scans them. */
	private static List<ImageObject> taken(String taskId, int count) throws Exception {
		// The folder is named after the task id and emptied first, so files from an earlier run
		// cannot change the count the scan returns.
		File dir = new File(Config.TAKE_DIR, taskId);
		FileUtil.deleteFile(dir);
		dir.mkdirs();
		for (int i = 0; i < count; i++)
			ImageIO.write(new BufferedImage(60 + i, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, i + ".jpg"));
		// The objects come from the app's own scan, so their localid and path are whatever the app
		// assigns.
		return FileUtil.scanTaskCamera(null, taskId);
	}

	/** The edit screen of a task, once its pictures, covers and music have arrived. */
	private static ActivityController<SubjectActivity> edit(String taskId, ArrayList<ImageObject> source) {
		TaskList.TaskInfo task = new TaskList.TaskInfo();
		task.id = taskId;
		task.title = "吃饭啦";
		ActivityController<SubjectActivity> c = Robolectric.buildActivity(SubjectActivity.class,
				new Intent().putExtra("taskInfo", task).putExtra("source", source)).setup();
		// Polls until both panel adapters exist and the gallery has items; getCount includes the
		// two covers, so it is above zero even with no pictures (the empty-area test below sees
		// 2).
		waitFor(() -> c.get().coversAdapter != null && c.get().musicsAdapter != null && c.get().subjectAdapter.getCount() > 0);
		return c;
	}

	/** count pictures by server id, p0 onwards, with no file behind them. */
	private static List<ImageObject> pictures(int count) {
		List<ImageObject> photos = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			ImageObject io = new ImageObject();
			// The ids follow the list index (p0, p1, ...), which the assertions below rely on; the
			// path points at no file, so nothing is loaded from disk.
			io.id = "p" + i;
			io.setPath("/nowhere/" + i + ".jpg");
			photos.add(io);
		}
		return photos;
	}

	private static void fromCrop(ActivityController<SubjectActivity> c, List<ImageObject> source) {
		// The list is copied into an ArrayList because a subList view is not Serializable and so
		// cannot travel as the "source" extra.
		c.newIntent(new Intent("fromCrop").putExtra("source", new ArrayList<>(source)));
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time and event time are the same moment, with no meta state, which is enough for
		// the views under test.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Long-presses the middle of child and lets go at height toY of view. */
	private static void drag(View view, View child, float toY) {
		// Uses the child's position inside its parent, because the events go to the parent view
		// and are read in its coordinates.
		float x = child.getLeft() + child.getWidth() / 2f;
		touch(view, MotionEvent.ACTION_DOWN, x, child.getTop() + child.getHeight() / 2f);
		// Lets 400 ms of main-looper time pass while the finger is down, so the long press
		// registers before the move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		touch(view, MotionEvent.ACTION_MOVE, x, toY);
		touch(view, MotionEvent.ACTION_UP, x, toY);
		// Runs whatever the release posted, so the adapters have changed before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> ids(SubjectActivity s) {
		List<String> ids = new ArrayList<>();
		// Reads the backup list (the RecyclerView under the gallery) in display order.
		for (int i = 0; i < s.backupAdapter.getItemCount(); i++)
			ids.add(s.backupAdapter.getItem(i).id);
		return ids;
	}

	@Test
	public void eachPhotoIsCroppedOrGivenUpThenUploadedAndEdited() throws Exception {
		loginNewUser("13800000016");
		// as 清除缓存 leaves it: the crop folder is gone until something writes to it
		FileUtil.deleteFile(new File(Config.TEMP_CROP_DIR));
		ArrayList<ImageObject> source = new ArrayList<>(taken("3", 3));
		// The edit screen opens first with no source, so it is already running when the crop
		// result is delivered to it.
		ActivityController<SubjectActivity> edit = edit("3", null);
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class,
				new Intent().putExtra("source", new ArrayList<>(source)).putExtra("taskid", "3")).setup().get();
		TextView title = (TextView) crop.findViewById(R.id.crop_title);
		assertEquals("1/3", title.getText().toString());
		CropImageLayout clip = (CropImageLayout) crop.findViewById(R.id.clip);
		// Next is tapped only once the crop layout can return a clip, so the first photo is really
		// cropped.
		waitFor(() -> clip.clip() != null);
		// The sequence is: crop photo 1, give up photo 2, crop photo 3. Only the last step hands
		// the list on.
		click(crop, R.id.crop_next);
		assertEquals("2/3", title.getText().toString());
		click(crop, R.id.crop_giveup);
		assertEquals("3/3", title.getText().toString());
		click(crop, R.id.crop_next);
		Intent done = shadowOf(crop).getNextStartedActivity();
		assertEquals("fromCrop", done.getAction());
		// a second tap on the last photo sends it on no more
		click(crop, R.id.crop_next);
		click(crop, R.id.crop_giveup);
		// Once the list has been sent, neither button starts another activity.
		assertNull(shadowOf(crop).getNextStartedActivity());
		List<ImageObject> cropped = new ArrayList<>((List<ImageObject>) done.getSerializableExtra("source"));
		assertTrue(cropped.get(1).isGiveup);
		// Checks i = 0 and i = 2, the two cropped photos; each now has a non-empty file under
		// TEMP_CROP_DIR, so the folder was recreated.
		for (int i = 0; i < 3; i += 2) {
			assertTrue(cropped.get(i).getPath().startsWith(Config.TEMP_CROP_DIR));
			assertTrue(new File(cropped.get(i).getPath()).length() > 0);
		}

		// Delivering the crop result adds the photos to the edit screen and starts their uploads,
		// which must finish before the ids are checked.
		edit.newIntent(done);
		waitFor(UploadManager.getInstance()::isFinish);
		SubjectAdapter gallery = edit.get().subjectAdapter;
		// The given-up photo is dropped, leaving 2 real pictures; index 0 is the front cover, so
		// the pictures sit at 1 and 2 in crop order.
		assertEquals(2, gallery.getRealCount());
		assertEquals(cropped.get(0).getPath(), gallery.getItem(1).getPath());
		assertEquals(cropped.get(2).getPath(), gallery.getItem(2).getPath());
		// getCheckId joins the uploaded ids with commas, so two parts means both uploads were
		// recorded.
		assertEquals(2, gallery.getCheckId().split(",").length);

		CropImageActivity cancel = Robolectric.buildActivity(CropImageActivity.class,
				new Intent().putExtra("source", new ArrayList<>(source)).putExtra("taskid", "3")).setup().get();
		click(cancel, R.id.crop_cancel);
		// Cancel closes the screen without handing anything on.
		assertTrue(cancel.isFinishing());
		// giving up the last photo hands the list on too, with the photo cropped before it
		ArrayList<ImageObject> two = new ArrayList<>(source.subList(1, 3));
		CropImageActivity last = Robolectric.buildActivity(CropImageActivity.class,
				new Intent().putExtra("source", two).putExtra("taskid", "3")).setup().get();
		waitFor(() -> ((CropImageLayout) last.findViewById(R.id.clip)).clip() != null);
		click(last, R.id.crop_next);
		click(last, R.id.crop_giveup);
		// Giving up the final photo shows the last-photo toast and still sends the list.
		assertEquals("已经是最后一张了", ShadowToast.getTextOfLatestToast());
		Intent given = shadowOf(last).getNextStartedActivity();
		assertEquals("fromCrop", given.getAction());
		List<ImageObject> handed = (List<ImageObject>) given.getSerializableExtra("source");
		assertTrue(handed.get(0).getPath().startsWith(Config.TEMP_CROP_DIR));
		assertTrue(handed.get(1).isGiveup);
		// Waits for the upload of the cropped photo so that it does not run into the next test.
		waitFor(UploadManager.getInstance()::isFinish);
	}

	@Test
	public void picturesAreArrangedDeletedScoredAndPublished() throws Exception {
		loginNewUser("13800000018");
		// Gives each of the three music files a 60 s length, so the shadow player can prepare the
		// ones the panel plays.
		for (int i = 1; i <= 3; i++)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "files/music" + i + ".mp3"),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		// Collects every MediaPlayer created, so the test can find the one the music panel starts.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		List<String> uploaded = new ArrayList<>();
		// Uploads the three photos directly and keeps their local ids, which getUploadId then maps
		// to the server ids a, b and c.
		for (ImageObject io : taken("4", 3)) {
			UploadManager.getInstance().execute("4", io);
			uploaded.add(io.localid);
		}
		waitFor(UploadManager.getInstance()::isFinish);
		String a = UploadManager.getInstance().getUploadId(uploaded.get(0)),
				b = UploadManager.getInstance().getUploadId(uploaded.get(1)),
				c = UploadManager.getInstance().getUploadId(uploaded.get(2));

		ActivityController<SubjectActivity> edit = edit("4", null);
		SubjectActivity s = edit.get();
		// Photos that were only uploaded start in the backup list, in upload order, with the
		// publishing area empty.
		assertEquals(0, s.subjectAdapter.getRealCount());
		assertEquals(Arrays.asList(a, b, c), ids(s));
		// Publishing with an empty area opens a dialog instead of publishing.
		click(s, R.id.title_right);
		assertEquals("发布区没有照片,不能发布成相册",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		RecyclerView backup = (RecyclerView) s.findViewById(R.id.recyclerView);
		// Dropping the second backup item above the list (y = -100) moves b into the publishing
		// area right after the front cover, leaving a and c.
		drag(backup, backup.getChildAt(1), -100);
		assertEquals(b, s.subjectAdapter.getItem(1).id);
		assertEquals(Arrays.asList(a, c), ids(s));
		edit.pause().stop().destroy(); // leaving unpublished saves the order (UPDATERELEASE)
		// Gives the saved order 200 ms before the screen is opened again and loads it.
		Thread.sleep(200);

		edit = edit("4", null);
		s = edit.get();
		// The reopened screen shows the saved arrangement: b published, a and c in backup.
		assertEquals(1, s.subjectAdapter.getRealCount());
		assertEquals(b, s.subjectAdapter.getItem(1).id);
		assertEquals(Arrays.asList(a, c), ids(s));
		// Turns on delete mode; the delete view of the centred gallery picture is tapped below.
		click(s, R.id.pic_del);
		shadowOf(Looper.getMainLooper()).idle();
		GalleryFlow gallery = (GalleryFlow) s.findViewById(R.id.galleryView);
		// Position 1 is the first picture after the front cover, here b.
		gallery.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		gallery.getSelectedView().findViewById(R.id.delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, s.subjectAdapter.getRealCount());
		// A picture deleted from the publishing area goes to the front of the backup list: b, a,
		// c.
		assertEquals(Arrays.asList(b, a, c), ids(s));
		backup = (RecyclerView) s.findViewById(R.id.recyclerView);
		// a delete the network fails ends its wait and removes nothing
		Config.SERVER_URL = server.url() + "gone/";
		backup.getChildAt(1).findViewById(R.id.delete).performClick();
		// The wait dialog closing marks the end of the failed request.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Arrays.asList(b, a, c), ids(s));
		Config.SERVER_URL = server.url();
		// c's view is held before a is removed, because the list's children shift once a item
		// goes.
		View third = backup.getChildAt(2);
		backup.getChildAt(1).findViewById(R.id.delete).performClick();
		// An effectively final copy of s that the lambdas can capture.
		SubjectActivity shown = s;
		// A backup delete that succeeds removes the item only after the server replies, hence the
		// polling.
		waitFor(() -> ids(shown).equals(Arrays.asList(b, c)));
		third.findViewById(R.id.delete).performClick();
		waitFor(() -> ids(shown).equals(Arrays.asList(b)));
		// Drags b, the last backup item, back into the publishing area.
		drag(backup, backup.getChildAt(0), -100);
		assertEquals(b, s.subjectAdapter.getItem(1).id);
		// The total counts both areas: 1 published picture and an empty backup list.
		assertEquals("总共1张相片", ((TextView) s.findViewById(R.id.pic_total)).getText().toString());

		RecyclerView panel = (RecyclerView) s.findViewById(R.id.album_action);
		click(s, R.id.action_music);
		shadowOf(Looper.getMainLooper()).idle();
		// The third music cell starts music3.mp3, and the newest player created is the one playing
		// it.
		panel.getChildAt(2).findViewById(R.id.music_bg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer playing = players.get(players.size() - 1);
		assertTrue(playing.isPlaying());
		assertEquals(DataSource.toDataSource(server.url() + "files/music3.mp3"), shadowOf(playing).getDataSource());
		click(s, R.id.action_module);
		shadowOf(Looper.getMainLooper()).idle();
		// The fourth template cell sets the front cover's picture to cover4_front.png from the
		// server.
		panel.getChildAt(3).findViewById(R.id.iv_backup).performClick();
		assertEquals(server.url() + "files/cover4_front.png", s.subjectAdapter.getItem(0).pic);

		click(s, R.id.title_right);
		ShareActivity share = next(s, ShareActivity.class);
		GenerateResult album = (GenerateResult) share.getIntent().getSerializableExtra("generateresult");
		// Both album addresses are built from the photoid the publish returned.
		assertEquals(server.url() + "album/" + album.photoid + ".html", album.viewurl);
		assertEquals(server.url() + "share/" + album.photoid + ".html", album.shareurl);
		edit.pause();
		// Pausing the screen stops the music.
		assertFalse(playing.isPlaying());
	}

	@Test
	public void publishingAreaHoldsFifteenBetweenItsCovers() throws Exception {
		loginNewUser("13800000181");
		// 19 pictures with p13 given up; 12 of them open the screen already in the publishing
		// area.
		List<ImageObject> photos = pictures(19);
		photos.get(13).isGiveup = true;
		ActivityController<SubjectActivity> edit = edit("5", new ArrayList<>(photos.subList(0, 12)));
		SubjectActivity s = edit.get();
		// p12 makes 13, p13 is given up and skipped, and p14 and p15 make 15, the limit. p16
		// overflows into backup.
		fromCrop(edit, photos.subList(12, 17));
		assertEquals(15, s.subjectAdapter.getRealCount());
		assertEquals(Arrays.asList("p16"), ids(s));
		// With the area full, p17 and p18 also go to backup, after p16.
		fromCrop(edit, photos.subList(17, 19));
		assertEquals(Arrays.asList("p16", "p17", "p18"), ids(s));
		// 15 published plus 3 in backup make 18; the given-up p13 is not counted.
		assertEquals("总共18张相片", ((TextView) s.findViewById(R.id.pic_total)).getText().toString());

		SubjectAdapter gallery = s.subjectAdapter;
		// 17 is 15 pictures plus the two covers: imageType 1 at the front, 2 at the back.
		assertEquals(17, gallery.getCount());
		assertEquals(1, gallery.getItem(0).imageType);
		assertEquals(2, gallery.getItem(16).imageType);
		List<String> order = new ArrayList<>();
		for (int i = 0; i < 16; i++)
			order.add("p" + i);
		order.remove("p13");
		// The checked ids are p0 to p15 in order, without the given-up p13.
		assertEquals(order, Arrays.asList(gallery.getCheckId().split(",")));
		click(s, R.id.action_module);
		shadowOf(Looper.getMainLooper()).idle();
		((RecyclerView) s.findViewById(R.id.album_action)).getChildAt(1).findViewById(R.id.iv_backup).performClick();
		assertEquals("assets://template_2_front.jpg", gallery.getItem(0).pic);
		assertEquals("assets://template_2_back.jpg", gallery.getItem(16).pic);

		// the centred picture, pressed in its middle, is dragged down to the backup area
		GalleryFlow flow = (GalleryFlow) s.findViewById(R.id.galleryView);
		flow.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(flow, flow.getSelectedView(), flow.getHeight() + 100);
		// Dropped below the gallery (height + 100), p0 leaves the area and is appended to the end
		// of the backup list.
		assertEquals(14, s.subjectAdapter.getRealCount());
		assertEquals("p0", ids(s).get(ids(s).size() - 1));
		// a drag the system cancels puts the picture back
		View item = flow.getSelectedView();
		float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
		touch(flow, MotionEvent.ACTION_DOWN, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		touch(flow, MotionEvent.ACTION_CANCEL, x, y);
		shadowOf(Looper.getMainLooper()).idle();
		// After the cancel, the count is unchanged at 14.
		assertEquals(14, s.subjectAdapter.getRealCount());
		// let go over the backup area, still inside the gallery, it goes there
		int[] galleryTop = new int[2], backupTop = new int[2];
		flow.getLocationOnScreen(galleryTop);
		s.findViewById(R.id.recyclerView).getLocationOnScreen(backupTop);
		// Confirms that the drop point lies inside the gallery's height, so this case covers the
		// overlap.
		assertTrue(backupTop[1] - galleryTop[1] + 5 < flow.getHeight());
		drag(flow, flow.getSelectedView(), backupTop[1] - galleryTop[1] + 5);
		// 14 becomes 13: the drop lands in backup by screen position, not by the gallery's bounds.
		assertEquals(13, s.subjectAdapter.getRealCount());
	}

	@Test
	public void anEmptiedPublishingAreaTakesNewPicturesAndRedrawsTheirViews() throws Exception {
		loginNewUser("13800000182");
		// One picture starts published, and the second arrives later through fromCrop.
		List<ImageObject> photos = pictures(2);
		ActivityController<SubjectActivity> edit = edit("5", new ArrayList<>(photos.subList(0, 1)));
		SubjectActivity s = edit.get();
		click(s, R.id.pic_del);
		GalleryFlow gallery = (GalleryFlow) s.findViewById(R.id.galleryView);
		gallery.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		gallery.getSelectedView().findViewById(R.id.delete).performClick();
		// With the only picture deleted, just the two covers remain.
		assertEquals(2, s.subjectAdapter.getCount());
		fromCrop(edit, photos.subList(1, 2));
		// With no pictures left, the area still accepts p1, placed after the front cover.
		assertEquals(1, s.subjectAdapter.getRealCount());
		assertEquals("p1", s.subjectAdapter.getItem(1).id);
		// a cover's view, reused for a picture, shows the template's middle again
		View reused = s.subjectAdapter.getView(1, s.subjectAdapter.getView(0, null, gallery), gallery);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.iv_mid).getVisibility());
	}

	@Test
	public void beforeItsListsArriveTheEditScreenTakesTouchesAndPublishTaps() {
		loginNewUser("13800000183");
		KidsApplication.getInstance().getUserInfo().setToken("stale"); // no list, cover or music comes
		TaskList.TaskInfo task = new TaskList.TaskInfo();
		task.id = "5";
		task.title = "吃饭啦";
		SubjectActivity s = Robolectric.buildActivity(SubjectActivity.class, new Intent().putExtra("taskInfo", task)).setup().get();
		// Waits until three toasts have shown, by which time the failed loads have reported.
		waitFor(() -> ShadowToast.shownToastCount() >= 3);
		GalleryFlow gallery = (GalleryFlow) s.findViewById(R.id.galleryView);
		// A tap on an empty gallery, before any list arrives, must not throw.
		touch(gallery, MotionEvent.ACTION_DOWN, 1, 1);
		touch(gallery, MotionEvent.ACTION_UP, 1, 1);
		// Publishing still shows the empty-area dialog.
		click(s, R.id.title_right);
		assertEquals("发布区没有照片,不能发布成相册",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
	}
}
