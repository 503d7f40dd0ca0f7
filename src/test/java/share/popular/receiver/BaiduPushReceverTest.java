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
import share.popular.activity.message.MessageActivity;
import share.popular.activity.message.MessageOrderActivity;
import share.popular.activity.message.MessageTestSupport;
import share.popular.tools.SharePreferencesM;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.velberia.control.cryptography.DES;
import com.velberia.share_android_2.activitys.R;

@RunWith(RobolectricTestRunner.class)
public class BaiduPushReceverTest {

	private Application app;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServerAndApp();
		AppTestSupport.logInRegistered("13900000066", "secret6");
		app = RuntimeEnvironment.getApplication();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Delivers a subscription push of the type the way the push service does. */
	private void push(int type) throws Exception {
		String message = new DES().encrypt("{\"msgTag\":0,\"type\":" + type + "}");
		app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE).putExtra("message", message));
		AppTestSupport.idleFor(100);
	}

	private int count(int type) {
		return (Integer) SharePreferencesM.get(app, "messageOrder" + type, 0);
	}

	private ActivityManager activityManager() {
		return (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
	}

	@Test
	public void aPushInTheBackgroundIsCountedAndNotifiedToOpenTheSubscription() throws Exception {
		RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
		process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(activityManager()).setProcesses(Arrays.asList(process));

		push(1);
		assertEquals(1, count(1));
		Notification notification = notifications.getNotification(2);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MessageOrderActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("orderType", 0));
		assertTrue(open.getBooleanExtra("isPush", false));

		// other types are not subscriptions, and a visitor gets no pushes
		push(3);
		assertEquals(0, count(3));
		SharePreferencesM.put(app, "isVistor", true);
		push(1);
		assertEquals(1, count(1));
	}

	@Test
	public void aPushInFrontReachesTheSubscriptionScreens() throws Exception {
		MessageTestSupport.publish("西乡装货 盐田提柜");
		ActivityController<MessageOrderActivity> orders = Robolectric.buildActivity(MessageOrderActivity.class,
				new Intent().putExtra("orderType", 1)).setup();
		inFront(MessageOrderActivity.class);
		final View news = orders.get().findViewById(R.id.btnm_message_new);
		assertEquals(View.GONE, news.getVisibility());
		push(1);
		AppTestSupport.idleUntil("the new count", new Callable<Boolean>() {
			public Boolean call() {
				return news.getVisibility() == View.VISIBLE;
			}
		}, 20000);
		assertEquals("新到1条订阅信息", ((TextView) news).getText().toString());
		assertEquals(0, count(1));
		orders.pause().stop().destroy();

		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class,
				new Intent().putExtra("type", 1).putExtra("parentId", 1)).setup().get();
		inFront(MessageActivity.class);
		push(1);
		assertEquals("订阅1", ((TextView) messages.findViewById(R.id.btnm_order)).getText().toString());
		assertEquals(0, notifications.size());
	}

	private void inFront(Class<?> screen) {
		RunningTaskInfo task = new RunningTaskInfo();
		task.topActivity = new ComponentName(app, screen);
		shadowOf(activityManager()).setTasks(Arrays.asList(task));
	}
}
