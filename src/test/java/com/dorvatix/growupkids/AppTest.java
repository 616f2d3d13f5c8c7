/*
 * Base class for the Robolectric tests. Before each test it resets the shared KidsServer and
 * points the app's static server URLs at it. It also re-inits the upgrade and download singletons
 * and clears nineoldandroids animation state. Subclasses drive screens with type, click and next,
 * and block in waitFor, which pumps the main looper in 20 ms steps until a condition holds or ten
 * seconds pass. The post helpers go through the app's own HttpUtil and wait for the JsonHandler
 * reply, so loginNewUser, upload, generate and makeAlbum build real server state for a screen to
 * show.
 */
package com.dorvatix.growupkids;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorvatix.growupkids.download.FileDownLoad;
import com.dorvatix.growupkids.meta.GenerateResult;
import com.dorvatix.growupkids.meta.LoginResp;
import com.dorvatix.growupkids.meta.RegistResp;
import com.dorvatix.growupkids.meta.UserInfo;
import com.dorvatix.growupkids.net.HttpUtil;
import com.dorvatix.growupkids.net.JsonHandler;
import com.dorvatix.growupkids.upgrade.UpgradeHelper;
import com.dorvatix.growupkids.upload.UpLoadInfo;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import kidsserver.KidsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the server stand-in, which all tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * The instance from KidsServer.shared(), taken again and reset at the start of every test
	 * before any screen or request reaches it.
	 */
	protected KidsServer server;

	@Before
	public void pointAtServer() throws Exception {
		server = KidsServer.shared();
		server.reset();
		// Both the API base and the image base get the same URL; the fields are static, so this
		// must run before any screen or request reads them.
		Config.SERVER_URL = Config.SERVER_IMG_URL = server.url();
		// These singletons live across tests in one JVM, so init() runs for every test and each
		// test starts from their init state.
		UpgradeHelper.getInstance().init();
		FileDownLoad.getInstance().init();
		// nineoldandroids keeps a frame handler per thread: one made on an earlier test's looper gets no frames
		Field handler = ValueAnimator.class.getDeclaredField("sAnimationHandler");
		// getDeclaredField with setAccessible reaches the static field whatever its access;
		// get(null) works because it is static.
		handler.setAccessible(true);
		((ThreadLocal<?>) handler.get(null)).remove();
		ValueAnimator.clearAllAnimations();
	}

	/**
	 * Lets the main looper run, and the server's replies arrive, until the condition holds. Time
	 * runs too, so that frames (and the layout they do) happen while the choreographer is paused.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		// The ten-second deadline is real time. Each pass moves the looper's virtual clock 20 ms
		// and runs what is due, then sleeps 20 ms of real time so replies from other threads can
		// arrive. The condition is first checked only after one idle.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Waits for the activity to start another, checks its class and starts it. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		// A one-element array lets the lambda keep the intent it found; getNextStartedActivity
		// removes it from the queue, so it cannot be asked for twice.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		// setup() runs the full create-to-resume lifecycle, so the returned activity already has
		// its views.
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	protected static void waitForToast(String text) {
		// Only the latest toast is compared, so an earlier toast with the same text that is still
		// the latest ends the wait at once.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// A missing id fails with a plain assertion rather than a NullPointerException on
		// performClick.
		assertNotNull(view);
		view.performClick();
	}

	/** Registers a user on the server and logs in through the app's HttpUtil, storing the user. */
	protected UserInfo loginNewUser(String phone) {
		RequestParams regist = new RequestParams();
		regist.put("telphone", phone);
		regist.put("password", "secret");
		regist.put("gender", "1");
		regist.put("birthdate", "2020-03-15");
		regist.put("nickname", "小明");
		// post waits for the registration reply, so the login below always follows a finished
		// registration; a failure reply fails the test through onFailure.
		post(Config.REGIST_URL, regist, RegistResp.class, false);
		RequestParams login = new RequestParams();
		login.put("telphone", phone);
		login.put("password", "secret");
		LoginResp resp = (LoginResp) post(Config.LOGIN_PHONE_URL, login, LoginResp.class, false);
		// The photo total comes beside the user object, so it is copied onto the user before the
		// user is stored app-wide.
		UserInfo user = resp.getUserobj();
		user.setPhotototal(resp.getPhotototal());
		KidsApplication.getInstance().setUserInfo(user);
		return user;
	}

	/** Uploads a picture for the task through the app's HttpUtil, as UploadTask does; gives its id. */
	protected static String upload(UserInfo user, String taskId) throws Exception {
		RequestParams up = new RequestParams();
		up.put("token", user.getToken());
		up.put("task_id", taskId);
		// The file is picked by task id, e.g. task 1 reads stubs/server/files/task1.png; a missing
		// file makes put throw, hence the throws clause.
		up.put("pic", new File("stubs/server/files/task" + taskId + ".png"), "application/octet-stream");
		// The API path is written out here rather than taken from Config, and isImg is true.
		return ((UpLoadInfo) post("index.php?s=/TaskPic/uploadpic", up, UpLoadInfo.class, true)).id;
	}

	/** Publishes the pictures as an album of the task, as SubjectActivity does. */
	protected static GenerateResult generate(UserInfo user, String taskId, String picIds) {
		RequestParams gen = new RequestParams();
		gen.put("token", user.getToken());
		gen.put("task_id", taskId);
		gen.put("themes_music_id", "1");
		gen.put("themes_type_id", "1");
		// picIds goes through as given; makeAlbum passes the single id that upload returned.
		gen.put("picids", picIds);
		return (GenerateResult) post(Config.GENERATE, gen, GenerateResult.class, false);
	}

	/**
	 * One picture, uploaded then published, for tests that need an album of the task on the
	 * server.
	 */
	protected static GenerateResult makeAlbum(UserInfo user, String taskId) throws Exception {
		return generate(user, taskId, upload(user, taskId));
	}

	/** Posts through the app's HttpUtil and waits for the reply, which must succeed. */
	protected static Object post(String api, RequestParams params, Class<?> cls, boolean isImg) {
		// The reply comes back through the handler, not the return of HttpUtil.post, so it is
		// passed through this array and polled by waitFor.
		Object[] reply = new Object[1];
		HttpUtil.post(api, params, cls, new JsonHandler() {
			@Override
			public void onSuccess(Object resp) {
				reply[0] = resp;
			}

			@Override
			public void onFailure(String info) {
				// Any failure reply fails the test with the server's text. The coded overload
				// stays empty because a failure reaches both forms, as jsonResponseRoutesByResult
				// shows.
				fail(info);
			}

			@Override
			public void onFailure(String info, int errorCode) {
			}
		}, isImg);
		// A success whose parsed value is null never ends this wait, so it times out instead.
		waitFor(() -> reply[0] != null);
		return reply[0];
	}
}
