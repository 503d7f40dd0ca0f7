/*
 * Tests the message list screen, MessageActivity, against a fresh server with a logged-in user. It
 * covers paging when the list is scrolled to the bottom, reloading page one by pulling down, and
 * going on to older same-city messages once the newest are used up. It also covers the
 * pickup-place filter popup and the town filter popup. Messages are published through
 * MessageTestSupport.publish and the screen is opened by open. ageMessages reaches into
 * StubServer's state by reflection to backdate messages.
 */
package share.popular.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import share.popular.AppTestSupport;
import stubserver.StubServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velberia.share_android_2.activitys.R;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServerAndApp();
		AppTestSupport.logInRegistered("13900000061", "secret6");
	}

	private static MessageActivity open(int type) {
		// as MainFragment's menu button opens it
		Intent intent = new Intent().putExtra("type", type).putExtra("parentId", 1);
		// The type selects which list is shown. These tests use 1.
		return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
	}

	@Test
	public void listPagesOnAtTheLastRowAndPullingReloadsPageOne() throws Exception {
		// 23 messages give pages of 10, 10 and 3. The newest comes first, so row 0 is number 23.
		for (int i = 1; i <= 23; i++) {
			MessageTestSupport.publish("西乡装货 第" + i + "车");
		}
		MessageActivity screen = open(1);
		PullToRefreshListView plv = (PullToRefreshListView) screen.findViewById(R.id.plv_message);
		ListView lv = plv.getRefreshableView();
		MessageTestSupport.waitRows(lv, 10);
		assertEquals("西乡装货 第23车", MessageTestSupport.contents(lv).get(0));

		// scrolled to the bottom: the next page is appended, on the main thread; the bottom
		// reached again while it loads asks for nothing and shows no second dialog
		AppTestSupport.scrollToEnd(plv);
		AppTestSupport.scrollToEnd(plv);
		// Waits for the screen handler's message 0, the delivery of the next page.
		AppTestSupport.waitQueued(screen.handler, 0, 20000);
		// The ListView wraps the rows in a HeaderViewListAdapter, so the count is read from the
		// inner adapter. It is still 10 because the page has not been applied yet.
		ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		assertEquals(10, rows.getCount());
		// the main-thread step that puts the page in tells the list view at once, not at message 0
		while (rows.getCount() == 10) {
			// Runs main-thread tasks one at a time until the page is applied. The next assert then
			// shows that the ListView's count matched at that same task.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		MessageTestSupport.waitRows(lv, 20);
		MessageTestSupport.scrollToBottom(plv);
		// The third page adds the last 3 rows, making 23.
		MessageTestSupport.waitRows(lv, 23);
		// Every dialog that was shown must be closed, so no loading dialog is left open by the
		// second scroll.
		AppTestSupport.idleUntil("every loading dialog closed", new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog dialog : ShadowDialog.getShownDialogs()) {
					if (dialog.isShowing()) {
						return false;
					}
				}
				return true;
			}
		}, 20000);
		// The last row is the oldest message, number 1.
		assertEquals("西乡装货 第1车", MessageTestSupport.contents(lv).get(22));
		MessageTestSupport.scrollToBottom(plv);
		// A further scroll to the bottom with nothing left loads no rows and shows this toast.
		AppTestSupport.waitToast("没有更多数据");

		// pulled down: page 1 again, the newest on top
		MessageTestSupport.publish("西乡装货 第14车");
		// The list is at the top so the pull-down can start.
		lv.setSelection(0);
		AppTestSupport.pullDown(plv);
		MessageTestSupport.waitRows(lv, 10);
		// After the pull, page 1 is loaded again and the newly published message is on top.
		assertEquals("西乡装货 第14车", MessageTestSupport.contents(lv).get(0));
	}

	@Test
	public void aFullLastPageOfTheNewestGoesOnToTheOlderSameCityMessages() throws Exception {
		// One message is backdated before the ten new ones are published, so the first page is
		// full with the ten newest.
		MessageTestSupport.publish("西乡装货 昨天的车");
		ageMessages();
		for (int i = 1; i <= 10; i++) {
			MessageTestSupport.publish("西乡装货 第" + i + "车");
		}
		MessageActivity screen = open(1);
		PullToRefreshListView plv = (PullToRefreshListView) screen.findViewById(R.id.plv_message);
		ListView lv = plv.getRefreshableView();
		MessageTestSupport.waitRows(lv, 10);
		MessageTestSupport.scrollToBottom(plv);
		// Scrolling past the full first page brings the older same-city message as the 11th row.
		MessageTestSupport.waitRows(lv, 11);
		assertEquals("西乡装货 昨天的车", MessageTestSupport.contents(lv).get(10));
	}

	/** Makes the messages published so far a day old (the stand-in server takes no publish time). */
	private static void ageMessages() throws Exception {
		// Calls StubServer's private static store method and takes the messages list from the
		// object it returns. Each message's time field is moved back 25 hours (25 * 3600 * 1000 =
		// 90,000,000 ms). The long literal makes the last product long, and only messages that
		// exist at the call are changed.
		Method store = StubServer.class.getDeclaredMethod("store");
		store.setAccessible(true);
		Object state = store.invoke(null);
		Field messages = state.getClass().getDeclaredField("messages");
		messages.setAccessible(true);
		for (Object message : (List<?>) messages.get(state)) {
			Field time = message.getClass().getDeclaredField("time");
			time.setAccessible(true);
			time.setLong(message, time.getLong(message) - 25 * 3600 * 1000L);
		}
	}

	@Test
	public void getPlaceAndLoadTownFiltersNarrowTheList() throws Exception {
		MessageTestSupport.publish("西乡装货 盐田提柜");
		MessageTestSupport.publish("布吉装货 蛇口提柜");
		// Two of the three messages share a pickup place, so that filter should leave 2 rows.
		MessageTestSupport.publish("长安装货 盐田提柜");
		MessageActivity screen = open(1);
		ListView lv = ((PullToRefreshListView) screen.findViewById(R.id.plv_message)).getRefreshableView();
		MessageTestSupport.waitRows(lv, 3);

		TextView getPlace = (TextView) screen.findViewById(R.id.btnm_get_place);
		getPlace.performClick();
		pick(latestPopup(), R.id.lv_list, "盐田");
		MessageTestSupport.waitRows(lv, 2);
		// Compared as sets because the test does not fix the order of the two rows.
		assertEquals(new HashSet<String>(Arrays.asList("西乡装货 盐田提柜", "长安装货 盐田提柜")),
				new HashSet<String>(MessageTestSupport.contents(lv)));
		assertEquals("盐田", getPlace.getText().toString());

		getPlace.performClick();
		// The "all" row removes the filter, restores the 3 rows and brings back the button's
		// default label.
		pick(latestPopup(), R.id.lv_list, "全部");
		MessageTestSupport.waitRows(lv, 3);
		assertEquals("提柜地点", getPlace.getText().toString());

		TextView position = (TextView) screen.findViewById(R.id.btnm_position);
		position.performClick();
		PopupWindow places = latestPopup();
		// The position popup has two levels: a group row is picked first, then a row of the child
		// list.
		pick(places, R.id.lv_group, "深圳市");
		pick(places, R.id.lv_child, "龙岗区-布吉");
		MessageTestSupport.waitRows(lv, 1);
		assertEquals("布吉装货 蛇口提柜", MessageTestSupport.contents(lv).get(0));
		// The button shows the part of the child row after the dash.
		assertEquals("布吉", position.getText().toString());
	}

	private static PopupWindow latestPopup() throws Exception {
		// Fails unless the most recent popup exists and is still showing.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop != null && pop.isShowing());
		return pop;
	}

	/** Clicks the row of the popup's list whose text is the given one. */
	private static void pick(PopupWindow pop, int listId, String text) throws Exception {
		// Each row is built with getView and matched on its tv_text. After the click, 50 ms of
		// idling lets the selection take effect. A missing row fails with AssertionError.
		ListView list = (ListView) pop.getContentView().findViewById(listId);
		for (int i = 0; i < list.getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (text.equals(((TextView) row.findViewById(R.id.tv_text)).getText().toString())) {
				list.performItemClick(row, i, i);
				AppTestSupport.idleFor(50);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}
}
