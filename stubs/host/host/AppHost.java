/*
 * The app's host here (no device): starts the stand-in server, points the JVM's HTTP proxy at it,
 * and runs the app from its launcher under Robolectric, printing what each screen shows.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import share.popular.WelcomeActivity;
import share.popular.activity.main.MainActivity;
import stubserver.StubServer;

public class AppHost {

	public static void main(String[] args) throws Exception {
		int port = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		StubServer.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Runs the main looper and the app's threads until the screen starts another one. */
	static Intent nextScreen(Activity activity, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	static void print(View view, String indent, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(indent).append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ", out);
			}
		}
	}

	static void show(Activity activity) {
		StringBuilder out = new StringBuilder();
		print(activity.getWindow().getDecorView(), "", out);
		System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
		System.out.print(out);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void run() throws Exception {
			Activity current = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			show(current);
			for (int step = 0; step < 4 && !(current instanceof MainActivity); step++) {
				Intent next = nextScreen(current, 30000);
				if (next == null) {
					break;
				}
				Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class);
				current = Robolectric.buildActivity(screen, next).setup().get();
				nextScreen(current, 3000);
				show(current);
			}
		}
	}
}
