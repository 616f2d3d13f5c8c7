/*
 * The start command's host (a stand-in for the device): starts the server stand-in, launches the
 * launcher activity under Robolectric, follows the activities it starts to the screen it reaches,
 * prints that screen's views with their texts and writes a PNG of it to target/screen.png.
 * Run it with: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * The PNG needs Robolectric's native graphics, whose runtime here has no Linux Arm library: on
 * such a machine the screen is printed only.
 */
package kidsserver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartApp {

	private static final boolean NATIVE_GRAPHICS = !(System.getProperty("os.name").startsWith("Linux")
			&& System.getProperty("os.arch").matches("aarch64|arm64"));

	@Test
	public void start() {
		System.setProperty("robolectric.graphicsMode", NATIVE_GRAPHICS ? "NATIVE" : "LEGACY");
		Result result = JUnitCore.runClasses(Host.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		assertTrue(result.wasSuccessful());
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Host {

		@Test
		public void run() throws Exception {
			KidsServer server = KidsServer.shared();
			Config.SERVER_URL = Config.SERVER_IMG_URL = server.url();
			System.out.println("server stand-in at " + server.url());

			Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			// follow the screens the app opens until none opens for 2 s, letting the server's replies arrive
			long quietSince = System.currentTimeMillis();
			while (System.currentTimeMillis() - quietSince < 2000) {
				shadowOf(Looper.getMainLooper()).idle();
				Intent next = shadowOf(activity).getNextStartedActivity();
				if (next != null && next.getComponent() != null) {
					Class<?> cls = Class.forName(next.getComponent().getClassName());
					activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), next).setup().get();
					quietSince = System.currentTimeMillis();
				}
				Thread.sleep(50);
			}

			View root = activity.getWindow().getDecorView();
			System.out.println("screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
			print(root, "  ");
			if (!NATIVE_GRAPHICS) {
				System.out.println("no screenshot: Robolectric's native graphics has no Linux Arm library");
				return;
			}
			root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 1080, 1920);
			Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: target/screen.png");
		}

		private static void print(View view, String indent) {
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			String id = view.getId() != View.NO_ID && (view.getId() >>> 24) != 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
			String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
			if (!id.isEmpty() || !text.isEmpty()) {
				System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					print(group.getChildAt(i), indent + "  ");
				}
			}
		}
	}
}
