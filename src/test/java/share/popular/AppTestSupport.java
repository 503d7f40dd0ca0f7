package share.popular;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		service.sendTelephoneCode(phone);
		String error = service.register(phone, password, GlobalVariable.Region, lastSmsCode(phone));
		if (!error.equals("")) {
			throw new AssertionError("register " + phone + ": " + error);
		}
	}
}
