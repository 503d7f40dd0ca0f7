package share.popular;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import share.popular.activity.login.LoginActivity;
import share.popular.bean.user.ClientUser;
import share.popular.business.TwentyService;
import share.popular.cache.BaseCache;
import share.popular.cache.GlobalVariable;
import share.popular.cache.UserCache;
import stubserver.StubServer;

/**
 * Shared by the tests: the stand-in server in this JVM behind the HTTP proxy setting, a fresh
 * app state for each test, and waiting for the app's threads and main looper.
 */
public final class AppTestSupport {

	private static File smsLog;

	private AppTestSupport() {
	}

	/** Starts (once) and resets the stand-in server, and clears the app's static state. */
	public static void freshServerAndApp() throws Exception {
		if (smsLog == null) {
			smsLog = File.createTempFile("stub-sms", ".log");
			System.setProperty("stubserver.log", smsLog.getPath());
		}
		int port = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		StubServer.reset();
		UserCache.userModel = new ClientUser();
		UserCache.goldInfo = null;
		BaseCache.proRegionList = null;
		BaseCache.funcMenuList = null;
		BaseCache.messageTypeList = null;
		BaseCache.serverConfigList = null;
		GlobalVariable.Region = 1;
	}

	/** Points the app's HTTP at port 1, where nothing listens, as if the network were down; returns the stand-in's port. */
	public static String networkDown() {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		return port;
	}

	/** Runs the main looper until the condition holds; fails after the time. */
	public static void idleUntil(String what, Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for a while, for work that shows no sign of its end. */
	public static void idleFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits, without running the main looper, until a worker has queued a message of that what
	 * (or posted a runnable, whose what is 0) to the handler.
	 */
	public static void waitQueued(Handler handler, int what, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!handler.hasMessages(what)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for message " + what);
			}
			Thread.sleep(5);
		}
	}

	/** Waits until the activity starts another one and returns its intent. */
	public static Intent nextStarted(final Activity activity, long millis) throws Exception {
		final Intent[] next = new Intent[1];
		idleUntil("a started activity from " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		}, millis);
		return next[0];
	}

	/** The last SMS code the stand-in server "sent" to the phone. */
	public static String lastSmsCode(String phone) throws Exception {
		List<String> lines = Files.readAllLines(smsLog.toPath(), StandardCharsets.UTF_8);
		String code = null;
		Pattern p = Pattern.compile("SMS to " + Pattern.quote(phone) + ": code (\\S+)");
		for (String line : lines) {
			Matcher m = p.matcher(line);
			if (m.find()) {
				code = m.group(1);
			}
		}
		return code;
	}

	/** Registers a user through the app's TwentyService, with the code from the stand-in's log. */
	public static void registerUser(String phone, String password) throws Exception {
		TwentyService service = TwentyService.CreateTwentyService();
		String sent = service.sendTelephoneCode(phone);
		if (!sent.equals("")) {
			throw new AssertionError("send code " + phone + ": " + sent);
		}
		String error = service.register(phone, password, GlobalVariable.Region, lastSmsCode(phone));
		if (!error.equals("")) {
			throw new AssertionError("register " + phone + ": " + error);
		}
	}

	/** Logs the registered phone in through the app's service, then LoginActivity's after-login steps. */
	public static void logIn(String phone, String password) throws Exception {
		LoginActivity.afterLogin(RuntimeEnvironment.getApplication(),
				TwentyService.CreateTwentyService().userLogin(phone, password), phone, password);
	}

	/** Registers the phone with the SMS code the stand-in logged, then logs it in. */
	public static void logInRegistered(String phone, String password) throws Exception {
		registerUser(phone, password);
		logIn(phone, password);
	}

	public static void waitToast(final String text) throws Exception {
		idleUntil("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 20000);
	}

	/** Reports the list scrolled to its last row and at rest, as the list does after a fling. */
	public static void scrollToEnd(PullToRefreshListView plv) {
		ListView list = plv.getRefreshableView();
		int total = list.getCount();
		plv.onScroll(list, 0, total, total);
		plv.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A finger pulling the list down from its top and letting go. */
	public static void pullDown(PullToRefreshListView plv) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays it out
		int slop = ViewConfiguration.get(plv.getContext()).getScaledTouchSlop();
		float[] ys = { 50, 52 + slop, 54 + slop, 600 };
		long t = SystemClock.uptimeMillis();
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			plv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
	}
}
