/*
 * Drives push delivery end to end: a subscriber logs in and subscribes to towns, a second user
 * publishes through the app's service, and the test checks what the subscriber's app does with the
 * push. Whether it counts and notifies or updates the open screen depends on what Robolectric's
 * ActivityManager shadow reports as running, which each test sets before publishing. Per-type
 * counts are read from shared preferences.
 */
package share.popular.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import share.popular.AppTestSupport;
import share.popular.WelcomeActivity;
import share.popular.activity.main.MainActivity;
import share.popular.activity.message.MessageActivity;
import share.popular.activity.message.MessageOrderActivity;
import share.popular.activity.message.MessageTestSupport;
import share.popular.bean.message.MessageOrder;
import share.popular.bean.user.ClientUser;
import share.popular.bean.vo.base.TownVO;
import share.popular.business.TwentyService;
import share.popular.cache.UserCache;
import share.popular.dataBaseSqlite.base.TownImpl;
import share.popular.tools.JsonM;
import share.popular.tools.SharePreferencesM;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velberia.share_android_2.activitys.R;

@RunWith(RobolectricTestRunner.class)
public class BaiduPushReceverTest {

	private Application app;
	private ShadowNotificationManager notifications;
	/**
	 * Logged in only for its session; publish swaps it into UserCache for the length of one
	 * publish.
	 */
	private ClientUser publisher;

	/**
	 * The subscriber's stored login is started from the launcher, which binds it to push, and it
	 * subscribes to loading (type 1) and empty trucks (type 3) at 宝安区-西乡; another user publishes.
	 */
	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServerAndApp();
		AppTestSupport.registerUser("13900000067", "secret7");
		publisher = TwentyService.CreateTwentyService().userLogin("13900000067", "secret7");
		AppTestSupport.logInRegistered("13900000066", "secret6");
		app = RuntimeEnvironment.getApplication();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// WelcomeActivity must forward to MainActivity within the 20000 limit, which shows the
		// stored login was accepted.
		assertEquals(MainActivity.class.getName(), AppTestSupport.nextStarted(welcome, 20000).getComponent()
				.getClassName());
		// Lets work queued by the launch run before the subscriptions are sent.
		AppTestSupport.idleFor(100);
		subscribe(1, "宝安区-西乡");
		subscribe(3, "宝安区-西乡");
	}

	private void subscribe(int type, String town) throws Exception {
		// Finds the town by its area-town label in region 1 and subscribes by town id; an unknown
		// label fails the test instead of subscribing to nothing.
		for (TownVO t : new TownImpl(app).searchTownVOListByRegion(1)) {
			if ((t.getAreaName() + "-" + t.getTownName()).equals(town)) {
				MessageOrder order = new MessageOrder();
				order.setType(type);
				order.setGlobalId(t.getTownId());
				TwentyService.CreateTwentyService().addMessageOrders(JsonM.toJSON(new MessageOrder[] { order }));
				return;
			}
		}
		throw new AssertionError("no town " + town);
	}

	/** The other user publishes through the app's service; the server pushes the subscriber. */
	private void publish(String content) throws Exception {
		// Swaps the publisher in so the message goes out under its session, restores the
		// subscriber even if publishing throws, then idles so the push can be handled.
		ClientUser subscriber = UserCache.userModel;
		UserCache.userModel = publisher;
		try {
			MessageTestSupport.publish(content);
		} finally {
			UserCache.userModel = subscriber;
		}
		AppTestSupport.idleFor(100);
	}

	private int count(int type) {
		// Per-type count kept under messageOrder plus the type, 0 when absent.
		return (Integer) SharePreferencesM.get(app, "messageOrder" + type, 0);
	}

	private ActivityManager activityManager() {
		return (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
	}

	@Test
	public void aPushInTheBackgroundIsCountedAndNotifiedToOpenTheSubscription() throws Exception {
		// Reports this app's process as cached, so the push arrives as if the app were in the
		// background.
		RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
		process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(activityManager()).setProcesses(Arrays.asList(process));

		// a message loading elsewhere brings nothing
		publish("布吉装货 蛇口提柜");
		assertEquals(0, count(1));
		assertEquals(0, notifications.size());

		publish("西乡装货 盐田提柜 40HQ");
		assertEquals(1, count(1));
		// The notification is posted under id 2, and tapping it opens the subscription screen for
		// type 1, marked as coming from a push.
		Notification notification = notifications.getNotification(2);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MessageOrderActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("orderType", 0));
		assertTrue(open.getBooleanExtra("isPush", false));

		// a later push of another type opens that type
		subscribe(2, "宝安区-西乡");
		publish("西乡卸货 盐田还柜");
		// Id 2 is reused, so the newer notification replaces the older one and its intent now
		// carries type 2.
		open = shadowOf(notifications.getNotification(2).contentIntent).getSavedIntent();
		assertEquals(2, open.getIntExtra("orderType", 0));

		// empty trucks are not a subscription the app counts, and a visitor gets no pushes
		publish("西乡空车");
		assertEquals(0, count(3));
		// Marking the subscriber as a visitor stops counting: the type-1 count stays at 1 after a
		// matching message.
		SharePreferencesM.put(app, "isVistor", true);
		publish("西乡装柜 蛇口还柜");
		assertEquals(1, count(1));
	}

	@Test
	public void aPushInFrontReachesTheSubscriptionScreens() throws Exception {
		// The type-1 subscription screen is reported as the top activity, so the push should reach
		// it instead of a notification.
		ActivityController<MessageOrderActivity> orders = Robolectric.buildActivity(MessageOrderActivity.class,
				new Intent().putExtra("orderType", 1)).setup();
		inFront(MessageOrderActivity.class);
		final View news = orders.get().findViewById(R.id.btnm_message_new);
		assertEquals(View.GONE, news.getVisibility());
		publish("西乡装货 盐田提柜");
		// The button is shown asynchronously, so the test idles until it is visible or the 20000
		// limit passes.
		AppTestSupport.idleUntil("the new count", new Callable<Boolean>() {
			public Boolean call() {
				return news.getVisibility() == View.VISIBLE;
			}
		}, 20000);
		assertEquals("新到1条订阅信息", ((TextView) news).getText().toString());
		// While the screen is in front the stored count is not raised.
		assertEquals(0, count(1));
		// The screen reloads its list, which must reach the one new row.
		MessageTestSupport.waitRows(((PullToRefreshListView) orders.get().findViewById(R.id.plv_message))
				.getRefreshableView(), 1);
		// Destroyed before switching, so only MessageActivity is reported in front next.
		orders.pause().stop().destroy();

		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class,
				new Intent().putExtra("type", 1).putExtra("parentId", 1)).setup().get();
		inFront(MessageActivity.class);
		publish("西乡装柜 蛇口还柜");
		// With the message list in front, the push updates the subscription button to 订阅1, and
		// neither screen's case posts a notification.
		assertEquals("订阅1", ((TextView) messages.findViewById(R.id.btnm_order)).getText().toString());
		assertEquals(0, notifications.size());
	}

	/**
	 * Makes the shadow ActivityManager report a single task whose top activity is the given
	 * screen.
	 */
	private void inFront(Class<?> screen) {
		RunningTaskInfo task = new RunningTaskInfo();
		task.topActivity = new ComponentName(app, screen);
		shadowOf(activityManager()).setTasks(Arrays.asList(task));
	}
}
