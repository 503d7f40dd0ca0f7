/*
 * Exercises the app's update flow under Robolectric against StubServer. setUp rewrites the
 * server's base data so that one config entry carries a version one above the app's own, and
 * tearDown clears that data again. Each flow test starts WelcomeActivity and then MainActivity,
 * captures the UpdateService start intent, runs that service by hand and polls with
 * AppTestSupport.idleUntil until a broadcast, a file or a stop appears. The helpers below check
 * the results: the install intent, the package contents and the prompts shown.
 */
package share.popular.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velberia.share_android_2.activitys.R;

import share.popular.AppTestSupport;
import share.popular.WelcomeActivity;
import share.popular.activity.main.MainActivity;
import share.popular.cache.Config;
import share.popular.cache.GlobalVariable;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	/**
	 * MIME type that assertInstalls requires on every install intent.
	 */
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	/**
	 * Set in setUp and checked in two places: the name of the downloaded file and the README text
	 * inside the served package.
	 */
	private int newVersion;

	@Before
	public void setUp() throws Exception {
		// The app and server are reset first; the edited data only takes effect through the
		// property and the second reset at the end of setUp.
		AppTestSupport.freshServerAndApp();
		// the stand-in announces a newer version: its data file with server config 7 raised
		newVersion = GlobalVariable.VersionCode + 1;
		JsonObject data;
		// Read as UTF-8 and closed in the finally, even when parsing throws.
		Reader in = new InputStreamReader(StubServer.class.getResourceAsStream("/stubserver/basedata.json"), "UTF-8");
		try {
			data = JsonParser.parseReader(in).getAsJsonObject();
		} finally {
			in.close();
		}
		// Only entries with id 7 get the new number, stored as a string; if no entry has id 7, the
		// file is written unchanged.
		for (JsonElement config : data.getAsJsonArray("serverConfig")) {
			if (config.getAsJsonObject().get("id").getAsInt() == 7) {
				config.getAsJsonObject().addProperty("value", String.valueOf(newVersion));
			}
		}
		// The edited JSON goes to a temp file deleted on JVM exit; because a system property
		// points at it, tearDown has to clear that property.
		File file = File.createTempFile("basedata", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("stubserver.data", file.getPath());
		StubServer.reset();
	}

	@After
	public void tearDown() {
		System.clearProperty("stubserver.data");
		// Resetting after the property is cleared lets later tests see the default data.
		StubServer.reset();
	}

	@Test
	public void newVersionIsDownloadedFromTheServerAndOfferedForInstall() throws Exception {
		// Deleting the target first means the start sees no package on disk, so the
		// ask-then-download prompt appears rather than the already-downloaded one.
		File apk = new File(Config.SDCARD_PATH + "download/" + newVersion + ".apk");
		apk.delete();

		// not on Wi-Fi: MainActivity asks first, then starts the download
		MainActivity main = startMain();
		// The prompt is matched by its exact tv_content text; clicking its positive button is what
		// makes MainActivity start UpdateService.
		clickPositive(waitForPrompt("发现新版本，是否立即更新？"));
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		// On a device MainActivity's receiver runs with MainActivity as its context; Robolectric
		// would hand it the service's, so it is taken out and given the broadcast as a device does.
		BroadcastReceiver onComplete = null;
		// If several receivers handle UPDATE_COMPLETE, the last one found is kept.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction("UPDATE_COMPLETE")) {
				onComplete = w.broadcastReceiver;
			}
		}
		main.unregisterReceiver(onComplete);
		// Robolectric does not run a started service by itself, so the captured intent is handed
		// to a service built here, with flags 0 and startId 1.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		// Polls the application's broadcasts until UPDATE_COMPLETE has been sent, with 20000 as
		// the limit.
		AppTestSupport.idleUntil("the download", new Callable<Boolean>() {
			public Boolean call() {
				for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
					if ("UPDATE_COMPLETE".equals(sent.getAction())) {
						return true;
					}
				}
				return false;
			}
		}, 20000);

		// the finished download is offered: by MainActivity at once and by the notification
		onComplete.onReceive(main, new Intent("UPDATE_COMPLETE"));
		// MainActivity must answer at once with the install intent for the downloaded path; readme
		// then shows that the file is the complete package for newVersion.
		assertInstalls(shadowOf(main).getNextStartedActivity(), apk);
		assertTrue(readme(apk).contains("version " + newVersion));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.NOTIFICATION_SERVICE);
		// The update notification is looked up under id 0; its RemoteViews are inflated into a
		// throwaway FrameLayout to read the progress bar, which must stand at 100.
		Notification notification = shadowOf(nm).getNotification(0);
		assertEquals(R.layout.item_update_notification, notification.contentView.getLayoutId());
		View progress = notification.contentView.apply(main, new FrameLayout(main));
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.pb_progress)).getProgress());
		// Tapping the notification must lead to the same install intent.
		assertInstalls(shadowOf(notification.contentIntent).getSavedIntent(), apk);

		// the next start finds the package already downloaded and offers it straight away
		MainActivity next = startMain();
		clickPositive(waitForPrompt("发现新版本，已帮您下载完成，无需等待，是否立即更新？"));
		assertInstalls(AppTestSupport.nextStarted(next, 20000), apk);
	}

	@Test
	public void onWifiTheUpdateIsDownloadedWithoutAsking() throws Exception {
		final File apk = new File(Config.SDCARD_PATH + "download/" + newVersion + ".apk");
		apk.delete();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// An active Wi-Fi connection is the case where MainActivity starts the service without a
		// prompt.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		startMain();
		// A one-element array, so that the anonymous Callable can hand back the intent it found.
		final Intent[] start = new Intent[1];
		AppTestSupport.idleUntil("the update service", new Callable<Boolean>() {
			public Boolean call() {
				start[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
				return start[0] != null;
			}
		}, 20000);
		// Defaulting to true means a missing isTip extra fails the check too.
		assertFalse(start[0].getBooleanExtra("isTip", true));
		Robolectric.buildService(UpdateService.class, start[0]).create().startCommand(0, 1);
		// Instead of waiting for a broadcast, this waits until readme finds the new version's
		// text; readme returns "" while the zip is still partial.
		AppTestSupport.idleUntil("the downloaded package", new Callable<Boolean>() {
			public Boolean call() {
				return readme(apk).contains("version " + newVersion);
			}
		}, 20000);
	}

	/**
	 * A download cut short is reported as failed and its part dropped, the quiet one (on Wi-Fi) too;
	 * one whose size the server does not give is offered once read whole; a restart without its
	 * intent just stops.
	 */
	@Test
	public void cutAndUnknownLengthDownloads() throws Exception {
		// Port 0 lets the system pick a free port, which is read back to build the URLs.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// "cut" promises more than it sends; any other file is sent without a length
				exchange.sendResponseHeaders(200, exchange.getRequestURI().getPath().contains("cut") ? 1000 : 0);
				// Ten bytes are written either way, so cut.apk ends 990 bytes short of its
				// declared 1000.
				exchange.getResponseBody().write(new byte[10]);
				exchange.close();
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			// With the notification on, the cut download sends no UPDATE_COMPLETE and its partial
			// file is removed.
			assertFalse(download(base + "cut.apk", "cut.apk", true));
			assertFalse(new File(Config.SDCARD_PATH + "download/cut.apk").exists());
			// For the quiet run, the return value is not asserted; the check is only that no
			// partial file is left behind.
			download(base + "cut.apk", "cut.apk", false);
			assertFalse(new File(Config.SDCARD_PATH + "download/cut.apk").exists());
			// The response without a length is offered and kept whole at its 10 bytes.
			assertTrue(download(base + "whole.apk", "whole.apk", true));
			assertEquals(10, new File(Config.SDCARD_PATH + "download/whole.apk").length());
		} finally {
			server.stop(0);
		}
		// Built without an intent, as for a system restart: onStartCommand with a null intent must
		// return START_NOT_STICKY.
		UpdateService restarted = Robolectric.buildService(UpdateService.class).create().get();
		assertEquals(Service.START_NOT_STICKY, restarted.onStartCommand(null, 0, 1));
	}

	/** Runs UpdateService (with its notification or not) until it stops; true when it offered the file. */
	private static boolean download(String url, String fileName, boolean isTip) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// Extras: the download URL, the directory (with its trailing slash), the file name, and
		// isTip choosing between the notified and the quiet run.
		Intent start = new Intent(app, UpdateService.class).putExtra("url", url)
				.putExtra("filePath", Config.SDCARD_PATH + "download/").putExtra("fileName", fileName).putExtra("isTip", isTip);
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		// Done once any service stop is recorded, or the poll fails after 20000.
		AppTestSupport.idleUntil("the service to stop", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).getNextStoppedService() != null;
			}
		}, 20000);
		// The broadcast list holds everything sent so far in this test, so
		// cutAndUnknownLengthDownloads runs its one successful download last.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("UPDATE_COMPLETE".equals(sent.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** Starts the app from its launcher (a visitor) and returns MainActivity. */
	private static MainActivity startMain() throws Exception {
		// setup drives the activity through create, start and resume; MainActivity is built from
		// the exact intent WelcomeActivity started, so it gets that intent's extras.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = AppTestSupport.nextStarted(welcome, 20000);
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** The text the stand-in's package carries, or "" while it is not all there. */
	private static String readme(File apk) {
		// Any failure, such as no file, an unfinished zip or a missing README.txt entry, falls
		// through to "", which the polls read as not done yet.
		try {
			ZipFile zip = new ZipFile(apk);
			try {
				return new String(zip.getInputStream(zip.getEntry("README.txt")).readAllBytes(), "UTF-8");
			} finally {
				zip.close();
			}
		} catch (Exception e) {
			return "";
		}
	}

	private static void assertInstalls(Intent intent, File apk) {
		// Only the action, the type and the data path are compared; the URI scheme is not checked.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(APK_TYPE, intent.getType());
		assertEquals(apk.getPath(), intent.getData().getPath());
	}

	private static Dialog waitForPrompt(final String content) throws Exception {
		final Dialog[] found = new Dialog[1];
		AppTestSupport.idleUntil("the prompt " + content, new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest dialog is looked at: it must be showing and its tv_content must
				// match exactly. Once a match is stored in found[0], it stays set on later polls.
				Dialog d = ShadowDialog.getLatestDialog();
				TextView tv = d == null ? null : (TextView) d.findViewById(R.id.tv_content);
				if (d != null && d.isShowing() && tv != null && content.equals(tv.getText().toString())) {
					found[0] = d;
				}
				return found[0] != null;
			}
		}, 20000);
		return found[0];
	}

	private static void clickPositive(Dialog prompt) {
		prompt.findViewById(R.id.btnm_positive).performClick();
	}
}
