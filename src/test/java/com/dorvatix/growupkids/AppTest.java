package com.dorvatix.growupkids;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorvatix.growupkids.download.FileDownLoad;
import com.dorvatix.growupkids.meta.LoginResp;
import com.dorvatix.growupkids.meta.UserInfo;
import com.dorvatix.growupkids.net.HttpUtil;
import com.dorvatix.growupkids.net.JsonHandler;
import com.dorvatix.growupkids.upgrade.UpgradeHelper;
import com.loopj.android.http.RequestParams;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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

	protected KidsServer server;

	@Before
	public void pointAtServer() throws Exception {
		server = KidsServer.shared();
		server.reset();
		Config.SERVER_URL = Config.SERVER_IMG_URL = server.url();
		UpgradeHelper.getInstance().init();
		FileDownLoad.getInstance().init();
	}

	/** Lets the main looper run, and the server's replies arrive, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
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
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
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
		Object[] reply = new Object[1];
		HttpUtil.post(Config.REGIST_URL, regist, com.dorvatix.growupkids.meta.RegistResp.class, handler(reply));
		waitFor(() -> reply[0] != null);
		reply[0] = null;
		RequestParams login = new RequestParams();
		login.put("telphone", phone);
		login.put("password", "secret");
		HttpUtil.post(Config.LOGIN_PHONE_URL, login, LoginResp.class, handler(reply));
		waitFor(() -> reply[0] != null);
		LoginResp resp = (LoginResp) reply[0];
		UserInfo user = resp.getUserobj();
		user.setPhotototal(resp.getPhotototal());
		KidsApplication.getInstance().setUserInfo(user);
		return user;
	}

	private static JsonHandler handler(Object[] reply) {
		return new JsonHandler() {
			@Override
			public void onSuccess(Object resp) {
				reply[0] = resp;
			}

			@Override
			public void onFailure(String info) {
				fail(info);
			}

			@Override
			public void onFailure(String info, int errorCode) {
			}
		};
	}
}
