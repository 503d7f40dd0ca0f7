/*
 * Drives the message-subscription flow end to end under Robolectric, against a freshly reset
 * server and one logged-in account. Two messages are published and MessageActivity's subscribe
 * button is followed to MessageOrderModifyActivity while no subscription exists. There one town is
 * checked and saved, and the saved order is read back through TwentyService. The resulting
 * MessageOrderActivity must list only the message naming that town. After that the subscribe
 * button must lead straight to that list, and the modify screen reopened from its title bar must
 * show the town checked and delete the subscription on cancel. Each screen is built from the
 * intent the one before it started, so the steps must run in this order.
 */
package share.popular.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import share.popular.AppTestSupport;
import share.popular.bean.message.MessageOrder;
import share.popular.business.TwentyService;
import share.popular.customcontrol.TitleBarM;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velberia.share_android_2.activitys.R;

@RunWith(RobolectricTestRunner.class)
public class MessageOrderActivityTest {

	/**
	 * Runs before each test so that subscriptions or messages left by other tests cannot change
	 * the counts asserted below.
	 */
	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServerAndApp();
		AppTestSupport.logInRegistered("13900000065", "secret6");
	}

	@Test
	public void subscribeSavesATownListsItsMessagesAndDeletes() throws Exception {
		// The two messages name different loading towns, so the subscription list can show its
		// filter: only the first should match the town saved later.
		MessageTestSupport.publish("西乡装货 盐田提柜");
		MessageTestSupport.publish("布吉装货 蛇口提柜");
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class,
				new Intent().putExtra("type", 1).putExtra("parentId", 1)).setup().get();
		// Both published messages must be rows before the button is pressed, so the screen's first
		// load has finished.
		MessageTestSupport.waitRows(((PullToRefreshListView) messages.findViewById(R.id.plv_message))
				.getRefreshableView(), 2);

		// no subscription yet: the subscribe button opens a new one
		messages.findViewById(R.id.btnm_order).performClick();
		// nextStarted waits up to 20000 ms for the screen to start an activity and returns that
		// intent.
		Intent next = AppTestSupport.nextStarted(messages, 20000);
		assertEquals(MessageOrderModifyActivity.class.getName(), next.getComponent().getClassName());
		// The order type passed on equals the "type" extra (1) that MessageActivity was opened
		// with.
		assertEquals(1, next.getIntExtra("orderType", 0));
		// The default is true, so a missing extra fails the assertion instead of passing by
		// default.
		assertFalse(next.getBooleanExtra("isHasOrders", true));

		// The screen is built from the started intent, so it gets the same extras the app passed.
		MessageOrderModifyActivity modify = Robolectric.buildActivity(MessageOrderModifyActivity.class, next)
				.setup().get();
		ListView towns = (ListView) modify.findViewById(R.id.lv_load_town);
		// The position is looked up by the row's text, so the test does not depend on the order
		// the towns are listed in.
		click(towns, row(towns, "宝安区-西乡"));
		assertEquals("已选1个装货地点", ((TextView) modify.findViewById(R.id.tv_selected_count)).getText().toString());
		modify.findViewById(R.id.btnm_save).performClick();
		next = AppTestSupport.nextStarted(modify, 20000);
		assertEquals(MessageOrderActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(modify.isFinishing());
		// Reads the saved orders of type 1 from the server, so the test checks that the save
		// reached it and not only the screen.
		MessageOrder[] saved = TwentyService.CreateTwentyService().getMyMessageOrderList(1);
		assertEquals(1, saved.length);
		assertEquals("西乡", saved[0].getName());

		// the subscription's list holds the messages loading in the town
		MessageOrderActivity orders = Robolectric.buildActivity(MessageOrderActivity.class, next).setup().get();
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.plv_message)).getRefreshableView();
		// Only one row is expected, because the second message names a different town.
		MessageTestSupport.waitRows(list, 1);
		assertEquals(Arrays.asList("西乡装货 盐田提柜"), MessageTestSupport.contents(list));

		// with a subscription the subscribe button opens the list
		messages.findViewById(R.id.btnm_order).performClick();
		assertEquals(MessageOrderActivity.class.getName(),
				AppTestSupport.nextStarted(messages, 20000).getComponent().getClassName());

		// modify shows the saved town checked; cancel deletes the subscription
		TitleBarM title = (TitleBarM) orders.findViewById(R.id.tbm_Title);
		// The title bar's last child is its right-hand button.
		title.getChildAt(title.getChildCount() - 1).performClick();
		// The modify screen is started for a result here, so its intent is taken from the
		// for-result queue and not from nextStarted.
		next = shadowOf(orders).getNextStartedActivityForResult().intent;
		// The default is false, so a missing extra fails.
		assertTrue(next.getBooleanExtra("isHasOrders", false));
		modify = Robolectric.buildActivity(MessageOrderModifyActivity.class, next).setup().get();
		final ListView savedTowns = (ListView) modify.findViewById(R.id.lv_load_town);
		final int xixiang = row(savedTowns, "宝安区-西乡");
		// The row view is rebuilt from the adapter on each poll because the checked state shows up
		// only after the saved orders load. idleUntil keeps running until the condition holds or
		// 20000 ms pass.
		AppTestSupport.idleUntil("the saved town checked", new Callable<Boolean>() {
			public Boolean call() {
				View row = savedTowns.getAdapter().getView(xixiang, null, savedTowns);
				return ((CheckBox) row.findViewById(R.id.cb_place)).isChecked();
			}
		}, 20000);
		modify.findViewById(R.id.btnm_cancel).performClick();
		AppTestSupport.waitToast("已取消订阅");
		assertTrue(modify.isFinishing());
		// The modify screen hands RESULT_OK back to the list that started it, and the server then
		// holds no orders of type 1.
		assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
		assertEquals(0, TwentyService.CreateTwentyService().getMyMessageOrderList(1).length);
	}

	/**
	 * Builds each row with getView(i, null, list) and compares its tv_place text. It returns the
	 * first match and throws an AssertionError naming the text when no row matches, so a missing
	 * town fails clearly.
	 */
	private static int row(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text.equals(((TextView) row.findViewById(R.id.tv_place)).getText().toString())) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static void click(ListView list, int position) {
		// A freshly built row view is passed, with the position used as both position and id, as a
		// tap would deliver them to the item click listener.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}
}
