/*
 * Robolectric tests of the workspace screen. They cover the user header and first-run guide, the
 * camera preview and shutter, and the three modes (today, to-do, done) switched by the toggle or
 * by flings on the bottom bar. They also cover picking a task from the wheel, the sliding square
 * drawer, the title buttons, back-to-exit, and the prompts a guest gets. The JpegCamera shadow
 * feeds the screen a real JPEG so that saved photos can be decoded and measured. start() pauses
 * the Choreographer, so animations and delayed work advance only through idle(). current() reads
 * the task from the intent of the title's right button, and preview() raises the surface and
 * reaches the opened camera by reflection. The @Before method empties the photo folder so that
 * photo counts start at zero.
 */
package com.dorvatix.growupkids.workspace;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.growupkids.R;
import com.dorvatix.growupkids.AppTest;
import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.album.PreCameraActivity;
import com.dorvatix.growupkids.meta.SquareTask;
import com.dorvatix.growupkids.meta.TaskList;
import com.dorvatix.growupkids.meta.UserInfo;
import com.dorvatix.growupkids.subject.SubjectActivity;
import com.dorvatix.growupkids.user.PersonalSquareActivity;
import com.dorvatix.growupkids.user.WebActivity;
import com.dorvatix.growupkids.utils.FileUtil;
import com.dorvatix.growupkids.view.MultiDirectionSlidingDrawer;
import com.dorvatix.growupkids.view.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The workspace. */
@org.robolectric.annotation.Config(shadows = WorkSpaceTest.JpegCamera.class)
public class WorkSpaceTest extends AppTest {

	/** The device's camera: hands the jpeg callback a real JPEG, where Robolectric's hands an empty array. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * The Camera this shadow stands behind, passed back as the camera argument of the
		 * callback.
		 */
		@RealObject
		Camera real;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Calls the jpeg callback synchronously inside takePicture and never calls the shutter
			// or raw callbacks. The 640x480 frame is later found saved as 480x480.
			jpeg.onPictureTaken(jpeg(640, 480), real);
		}
	}

	/**
	 * Encodes a blank RGB image of the given size with ImageIO; an IOException becomes an
	 * AssertionError so the test fails outright.
	 */
	private static byte[] jpeg(int width, int height) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Set by each test; controller is replaced by every call to start() and is used to pause and
	 * stop the latest screen.
	 */
	private UserInfo user;
	private ActivityController<WorkSpaceActivity> controller;

	@Before
	public void freshDevice() throws Exception {
		// Clears the photos left by earlier tests, so isTakePic and scanTaskCamera see only this
		// test's shots.
		FileUtil.deleteFile(new File(Config.TAKE_DIR));
	}

	@Test
	public void showsUserTodaysTaskAndGuideOnce() throws Exception {
		user = loginNewUser("13800000008");
		// Points the user's portrait at a 96x64 served image and stores the user back, so the
		// header loads that image.
		user.setPic(server.url() + "files/task2.png");
		KidsApplication.getInstance().setUserInfo(user);
		makeAlbum(user, "3");
		WorkSpaceActivity a = start();
		assertEquals("小明", text(a.findViewById(R.id.nicknmae)));
		waitFor(() -> text(a.findViewById(R.id.photototal)).equals("拥有相册数：1"));
		ImageView head = a.findViewById(R.id.title_left);
		// the user's 96x64 picture, not the square placeholder
		waitFor(() -> head.getDrawable().getIntrinsicWidth() > head.getDrawable().getIntrinsicHeight());
		assertEquals(View.VISIBLE, a.findViewById(R.id.blur_image).getVisibility());
		View guide = a.findViewById(R.id.first_indicator);
		// The guide takes four clicks: after each of the first three it stays visible, and the
		// fourth hides it. A freshly started screen then keeps it hidden.
		for (int i = 0; i < 3; i++) {
			guide.performClick();
			assertEquals(View.VISIBLE, guide.getVisibility());
		}
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		assertEquals(View.GONE, start().findViewById(R.id.first_indicator).getVisibility());
	}

	@Test
	public void takesPictureForCurrentTask() throws Exception {
		user = loginNewUser("13800000009");
		Camera.CameraInfo back = new Camera.CameraInfo();
		// Back camera at id 0 with orientation 90, front camera at id 1; switching the face
		// releases the open camera and opens id 1.
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
		WorkSpaceActivity a = start();
		Camera camera = preview(a);
		((CheckBox) a.findViewById(R.id.take_flash_switch)).performClick();
		// Checking the flash box sets FLASH_MODE_ON on the live camera's parameters.
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
		a.findViewById(R.id.take_face_switch).performClick();
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		// Clicking the task card dismisses it first, so the tap on the shutter that follows
		// actually takes a picture.
		a.findViewById(R.id.blur_image).performClick();
		tap(a.findViewById(R.id.button_open), 1, 1);
		String task = current(a).id;
		// Waits both for the photo file under the task and for the thumbnail to show, which also
		// carries an animation.
		waitFor(() -> FileUtil.isTakePic(task) && a.findViewById(R.id.take_preview_thumb).getVisibility() == View.VISIBLE);
		ImageView thumb = a.findViewById(R.id.take_preview_thumb);
		assertNotNull(thumb.getDrawable());
		assertNotNull(thumb.getAnimation());
		assertEquals(1, FileUtil.scanTaskCamera(a, task).size());
	}

	@Test
	public void modesListsAndPickingTask() throws Exception {
		user = loginNewUser("13800000010");
		makeAlbum(user, "5");
		WorkSpaceActivity a = start();
		String today = current(a).id;
		// Picks a task other than today's: if today is "2", index 2 (task "3"), otherwise index 1
		// (task "2"). The upload gives that task one photo.
		int pick = "2".equals(today) ? 2 : 1;
		upload(user, String.valueOf(pick + 1));
		click(a, R.id.task_toggle);
		WheelView wheel = wheel(a);
		// Wheel children are offset by two, so list index i is child 2 + i: child 3 holds index 1,
		// and child 2 + pick shows the picked task's count of 1.
		assertEquals("吃饭啦", text(wheel.getChildAt(3).findViewById(R.id.task_title)));
		assertEquals("1", text(wheel.getChildAt(2 + pick).findViewById(R.id.task_picnum)));
		pick(a, pick);
		// Picking closes the to-do list fragment, shows the back arrow on the card, and makes the
		// picked task current.
		assertNull(a.getSupportFragmentManager().findFragmentByTag("TaskListFrag"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_task_back).getVisibility());
		assertEquals(String.valueOf(pick + 1), current(a).id);
		click(a, R.id.task_toggle);
		WheelView done = wheel(a);
		// The done list's first row, child 2, is the task of the album made above.
		assertEquals("晚安时光", text(done.getChildAt(2).findViewById(R.id.task_title)));
		// Toggling on from done returns to today, which restores today's task as current.
		click(a, R.id.task_toggle);
		TaskList.TaskInfo info = current(a);
		assertEquals(today, info.id);
		// today's task carries no photo count: not the picked task's
		assertNull(info.picnum);
	}

	@Test
	public void squareOfCurrentTaskOpensAlbum() throws Exception {
		user = loginNewUser("13800000011");
		WorkSpaceActivity a = start();
		String today = current(a).id;
		// Two albums belong to today's task and one to another task, so the grid shows two. The
		// last argument ranks them under the hot box (9 before 5); without it, the one added later
		// comes first.
		server.addSquareAlbum("小红", "2019-01-01", today, 9);
		server.addSquareAlbum("小刚", "2018-01-01", today, 5);
		server.addSquareAlbum("小李", "2018-01-01", "1".equals(today) ? "2" : "1", 1);
		MultiDirectionSlidingDrawer drawer = openDrawer(a);
		GridView grid = a.findViewById(R.id.square_gv);
		waitFor(() -> grid.getCount() == 2 && name(grid, 0).equals("小刚"));
		click(a, R.id.cb_hot);
		// Also waits for both cells to be laid out, since the hot icon is read from the child
		// view.
		waitFor(() -> name(grid, 0).equals("小红") && grid.getChildCount() == 2);
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.hot_icon).getVisibility());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		WebActivity web = next(a, WebActivity.class);
		Period age = Period.between(LocalDate.of(2019, 1, 1), LocalDate.now());
		// The age is the whole years and months between that birthday and now; 5 years 3 months
		// reads as the name, four spaces, 5岁3个月.
		waitFor(() -> text(web.findViewById(R.id.nicknmae)).equals("小红    " + age.getYears() + "岁" + age.getMonths() + "个月"));
		// Opening an album leaves the drawer open behind the new screen.
		assertTrue(drawer.isOpened());
	}

	@Test
	public void titleButtonsBackAndPushTag() throws Exception {
		user = loginNewUser("13800000012");
		WorkSpaceActivity a = start();
		// The push tag is set to the user's nickname, as seen in the JPushInterface log.
		assertTrue(ShadowLog.getLogsForTag("JPushInterface").stream().anyMatch(l -> l.msg.endsWith("tags=[小明]")));
		click(a, R.id.title_left);
		next(a, PersonalSquareActivity.class);
		// With no photo for the task, the right button opens the subject screen. Once a 1.jpg
		// exists in the task's folder, it opens the pre-camera screen instead.
		click(a, R.id.title_right);
		assertEquals(SubjectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		File photo = new File(Config.TAKE_DIR, current(a).id + "/1.jpg");
		photo.getParentFile().mkdirs();
		photo.createNewFile();
		click(a, R.id.title_right);
		next(a, PreCameraActivity.class);
		// The first back press only shows a toast; the second finishes the activity.
		a.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
		KidsApplication.getInstance().setUserInfo(null);
		// A guest's title buttons start nothing and show the login dialog instead.
		WorkSpaceActivity guest = start();
		click(guest, R.id.title_left);
		click(guest, R.id.title_right);
		assertNull(shadowOf(guest).getNextStartedActivity());
		assertEquals("您还未登录，请先登录", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)));
	}

	@Test
	public void modesCycleWithTitleBarAndListsByTag() throws Exception {
		user = loginNewUser("13800000013");
		WorkSpaceActivity a = start();
		View bar = a.findViewById(R.id.workspace_bottom);
		// These three arrays are indexed by mode: 0 is today, 1 is to-do, 2 is done.
		int[] bars = { R.id.workspace_bottom_today, R.id.workspace_bottom_todo, R.id.workspace_bottom_done };
		int[] titles = { R.drawable.top_bg_green, R.drawable.top_bg_red, R.drawable.top_bg_yellow };
		String[] tags = { null, "TaskListFrag", "TaskListDoneFrag" };
		// toggle, toggle, toggle, fling up, fling down, fling down (today wraps to done), fling down
		int[] flings = { 0, 0, 0, -1, 1, 1, 1 };
		// Trace: toggles cycle 0, 1, 2, 0; a fling up (y 90 to 10) goes 0 to 1; flings down (y 10
		// to 90) go 1 to 0, then 0 wraps to 2, then 2 to 1.
		int[] modes = { 1, 2, 0, 1, 0, 2, 1 };
		for (int i = 0; i < modes.length; i++) {
			if (flings[i] == 0) {
				click(a, R.id.task_toggle);
			} else {
				long now = SystemClock.uptimeMillis();
				float from = flings[i] < 0 ? 90 : 10;
				bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, from, 0));
				bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 10, 50, 0));
				bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 10, 100 - from, 0));
			}
			int mode = modes[i];
			assertEquals(mode, a.actionType);
			// The title's animation is run to its end so that its background reflects the new
			// mode.
			endAnimation(a.findViewById(R.id.title_content));
			assertEquals(titles[mode], background(a.findViewById(R.id.title_content)));
			for (int b = 0; b < 3; b++) {
				assertEquals(b == mode ? View.VISIBLE : View.GONE, a.findViewById(bars[b]).getVisibility());
			}
			// 100 ms lets the fragment transactions and visibility changes posted by the switch
			// run.
			idle(100);
			assertEquals(mode == 0 ? View.GONE : View.VISIBLE, a.findViewById(R.id.taskparent).getVisibility());
			assertEquals(mode == 0 ? View.VISIBLE : View.GONE, a.findViewById(R.id.blur_image).getVisibility());
			// The done fragment must exist only in mode 2, whereas the to-do fragment is only
			// checked to be present in mode 1.
			assertEquals(mode == 2, a.getSupportFragmentManager().findFragmentByTag(tags[2]) != null);
			if (mode == 1) {
				assertNotNull(a.getSupportFragmentManager().findFragmentByTag(tags[1]));
			}
		}
		// a picked task's card goes back to its list
		pick(a, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.blur_image).getVisibility());
		click(a, R.id.img_task_back);
		wheel(a);
		assertEquals(View.GONE, a.findViewById(R.id.img_task_back).getVisibility());
		// a guest's toggle gets the login prompt
		KidsApplication.getInstance().setUserInfo(null);
		WorkSpaceActivity guest = start();
		click(guest, R.id.task_toggle);
		// A guest's toggle leaves the mode at today.
		assertEquals(WorkSpaceActivity.ACTION_TYPE_TODAY, guest.actionType);
		assertEquals("您还未登录，请先登录", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)));
	}

	@Test
	public void todayModeComesBackBeforeTodaysTaskArrived() {
		user = loginNewUser("13800000016");
		Config.SERVER_URL = server.url() + "gone/"; // the network fails: today's task never comes
		ShadowChoreographer.setPaused(true);
		// start() is not used here because it waits for the card image, which never arrives when
		// today's task does not come.
		WorkSpaceActivity a = Robolectric.buildActivity(WorkSpaceActivity.class).setup().get();
		// Waits for at least two toasts before toggling.
		waitFor(() -> ShadowToast.shownToastCount() >= 2);
		for (int i = 0; i < 3; i++)
			click(a, R.id.task_toggle);
		assertEquals(WorkSpaceActivity.ACTION_TYPE_TODAY, a.actionType);
		assertEquals(View.VISIBLE, a.findViewById(R.id.blur_image).getVisibility());
	}

	@Test
	public void drawerShowsSquareOfPickedTaskAndClosesBack() throws Exception {
		user = loginNewUser("13800000014");
		WorkSpaceActivity a = start();
		String other = "1".equals(current(a).id) ? "2" : "1";
		server.addSquareAlbum("小红", "2019-01-01", other, 1);
		// Task ids map to wheel index id - 1: if today is "1", other is "2" and index 1 is picked.
		pick(a, Integer.parseInt(other) - 1);
		MultiDirectionSlidingDrawer drawer = openDrawer(a);
		assertTrue(drawer.isOpened());
		GridView grid = a.findViewById(R.id.square_gv);
		waitFor(() -> grid.getCount() == 1);
		endAnimation(a.findViewById(R.id.title_content));
		// The open drawer swaps the space title for the square title and turns the title bar blue,
		// with the handle shown.
		assertEquals("最新广场", text(a.findViewById(R.id.square_title)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.square_title).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.space_title).getVisibility());
		assertEquals(R.drawable.top_bg_blue, background(a.findViewById(R.id.title_content)));
		assertEquals(View.VISIBLE, drawer.getHandle().getVisibility());
		// switching the mode closes the square: title and bar come back, the handle hides
		click(a, R.id.task_toggle);
		waitFor(() -> drawer.getHandle().getVisibility() == View.INVISIBLE);
		assertFalse(drawer.isOpened());
		endAnimation(a.findViewById(R.id.title_content));
		assertEquals(View.VISIBLE, a.findViewById(R.id.space_title).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.square_title).getVisibility());
		assertEquals(R.drawable.top_bg_yellow, background(a.findViewById(R.id.title_content)));
		// The bottom bar's translation returns to 0 when the square closes.
		assertEquals(0f, a.findViewById(R.id.workspace_bottom).getTranslationY(), 0);
		assertEquals(View.INVISIBLE, drawer.getHandle().getVisibility());
	}

	@Test
	public void cameraSavesSquarePhotoOfTaskOnlyWhenPreviewing() throws Exception {
		user = loginNewUser("13800000015");
		// A single camera at id 0.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		WorkSpaceActivity a = start();
		String task = current(a).id;
		Camera camera = preview(a);
		// the only camera: switching keeps it
		click(a, R.id.take_face_switch);
		assertFalse(shadowOf(camera).isReleased());
		View shutter = a.findViewById(R.id.button_open);
		// a tap with the task card shown takes nothing; a long press takes through it
		tap(shutter, 1, 1);
		assertFalse(FileUtil.isTakePic(task));
		// After a long press, a tap on the shutter takes a photo and the dark card background is
		// hidden.
		shutter.performLongClick();
		tap(shutter, 1, 1);
		waitFor(() -> a.findViewById(R.id.take_preview_thumb).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.blur_bg).getVisibility());
		File photo = new File(FileUtil.scanTaskCamera(a, task).get(0).getPath());
		assertEquals(new File(Config.TAKE_DIR, task), photo.getParentFile());
		assertTrue(photo.getName().endsWith(".jpg"));
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photo.getPath(), size);
		// The shadow's 640x480 frame is saved as a 480x480 square.
		assertEquals(480, size.outWidth);
		assertEquals(480, size.outHeight);
		// stopped, the camera is released and the shutter takes nothing
		controller.pause().stop();
		assertTrue(shadowOf(camera).isReleased());
		tap(shutter, 1, 1);
		idle(500);
		assertEquals(1, FileUtil.scanTaskCamera(a, task).size());
	}

	// ---------------------------------------------------------------- helpers

	/** The workspace, once today's task is shown. Its animator never ends: frames run only as time is advanced. */
	private WorkSpaceActivity start() {
		// Frames then run only when idle() advances the clock. A drawable on the card image is the
		// sign that today's task arrived.
		ShadowChoreographer.setPaused(true);
		controller = Robolectric.buildActivity(WorkSpaceActivity.class).setup();
		WorkSpaceActivity a = controller.get();
		waitFor(() -> ((ImageView) a.findViewById(R.id.blur_image)).getDrawable() != null);
		return a;
	}

	private static void idle(long ms) {
		// Advances the main looper's clock, running delayed messages and the paused
		// Choreographer's frames that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static String name(GridView grid, int i) {
		// The cast needs the grid's adapter to hold SquareTask.SquareInfo items.
		return ((SquareTask.SquareInfo) grid.getItemAtPosition(i)).name;
	}

	/** Picks the to-do list's task at the index: taps it to the middle, then taps it there. */
	private static WheelView pick(WorkSpaceActivity a, int index) {
		// Toggles until the to-do mode. This needs a logged-in user, since a guest's toggle keeps
		// the mode at today.
		while (a.actionType != WorkSpaceActivity.ACTION_TYPE_TODO) {
			click(a, R.id.task_toggle);
		}
		WheelView wheel = wheel(a);
		if (index > 0) {
			// Taps index rows below the middle, using child 2's height as the row height: for a
			// wheel 200 px high with 50 px rows, index 2 gives y = 100 + 100 = 200.
			tap(wheel, 10, wheel.getHeight() / 2f + index * wheel.getChildAt(2).getHeight());
			waitFor(() -> wheel.getCurrentItem() == index);
			idle(500);
		}
		// A tap on the middle row, once it holds the chosen task, picks it.
		tap(wheel, 10, wheel.getHeight() / 2f);
		idle(100);
		return wheel;
	}

	/** Runs a view animation to its end, as the frames of the device would. */
	private static void endAnimation(View v) {
		android.view.animation.Animation animation = v.getAnimation();
		long now = SystemClock.uptimeMillis();
		// The first call starts the animation at now; the second, one full duration later, applies
		// its final state. A view with no animation throws NullPointerException.
		animation.getTransformation(now, new Transformation());
		animation.getTransformation(now + animation.computeDurationHint(), new Transformation());
	}

	private static int background(View v) {
		// The drawable resource the view's background was created from.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The task list's wheel, once it shows the server's list. */
	private static WheelView wheel(WorkSpaceActivity a) {
		// A one-element array so the lambda can hand the wheel out.
		WheelView[] wheel = new WheelView[1];
		waitFor(() -> {
			android.support.v4.app.Fragment list = a.getSupportFragmentManager().findFragmentById(R.id.taskparent);
			wheel[0] = list == null || list.getView() == null ? null : list.getView().findViewById(R.id.tasklist);
			// Waits until the list fragment's wheel has more than the two leading children and
			// child 2 is laid out, as pick() uses child 2's height.
			return wheel[0] != null && wheel[0].getChildCount() > 2 && wheel[0].getChildAt(2).getHeight() > 0;
		});
		return wheel[0];
	}

	private static void tap(View v, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up at one point 50 ms apart, sent through dispatchTouchEvent so the view's own
		// touch handling runs.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The current task, as the title's right button hands it on. */
	private static TaskList.TaskInfo current(WorkSpaceActivity a) {
		// Clicks the right title button and consumes the intent it starts; a screen that starts
		// nothing makes this throw NullPointerException.
		click(a, R.id.title_right);
		Intent intent = shadowOf(a).getNextStartedActivity();
		return (TaskList.TaskInfo) intent.getSerializableExtra("taskInfo");
	}

	/** The surface comes up, as the device reports it, and the camera opened by onResume previews on it. */
	private static Camera preview(WorkSpaceActivity a) throws Exception {
		SurfaceHolder holder = ((android.view.SurfaceView) a.findViewById(R.id.take_preview)).getHolder();
		// Each callback of the fake holder is told the surface exists, which lets the camera
		// opened in onResume start its preview.
		for (SurfaceHolder.Callback cb : shadowOf((android.view.SurfaceView) a.findViewById(R.id.take_preview))
				.getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		Object manager = field(a, "cameraManager");
		// Waits until the manager's camera field is set and the shadow reports that camera
		// previewing.
		waitFor(() -> field(manager, "camera") != null && shadowOf((Camera) field(manager, "camera")).isPreviewing());
		return (Camera) field(manager, "camera");
	}

	private static Object field(Object o, String name) {
		try {
			// getDeclaredField sees only fields declared on the object's own runtime class, not
			// inherited ones.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private MultiDirectionSlidingDrawer openDrawer(WorkSpaceActivity a) {
		MultiDirectionSlidingDrawer drawer = a.findViewById(R.id.drawer);
		View handle = drawer.getHandle();
		// Taps the centre of the handle and then idles one second so the drawer's opening
		// animation finishes.
		tap(drawer, handle.getLeft() + handle.getWidth() / 2f, handle.getTop() + handle.getHeight() / 2f);
		idle(1000);
		return drawer;
	}
}
