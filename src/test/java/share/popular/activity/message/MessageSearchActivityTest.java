/*
 * Checks the message search screens against a freshly reset server. Twelve messages naming one
 * town and one that does not are published, and a search opens MessageSearchResultActivity with
 * the query, whose list first loads ten rows. The next page is asked for with the network down,
 * and after the failure toast the network is restored and the end is reached twice. The test
 * checks that the second reach starts no extra request or dialog and that the page reaches the
 * list only through the main looper. A new search screen then shows the query in the history the
 * server keeps, a tap on it searches again, and clearing the history is checked both on screen and
 * on the server. waitFetched reads the result screen's private stopFlag by reflection to tell when
 * a fetch has ended.
 */
package share.popular.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import share.popular.AppTestSupport;
import share.popular.business.TwentyService;
import share.popular.customcontrol.SearchM;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velberia.share_android_2.activitys.R;

@RunWith(RobolectricTestRunner.class)
public class MessageSearchActivityTest {

	@Before
	public void setUp() throws Exception {
		// A reset server per test keeps the history and message counts below exact.
		AppTestSupport.freshServerAndApp();
		AppTestSupport.logInRegistered("13900000064", "secret6");
	}

	@Test
	public void searchPagesItsResultsKeepsTheHistoryAndClearsIt() throws Exception {
		// Twelve matches are more than one page. The first load shows ten rows, which leaves two
		// for the next page.
		for (int i = 1; i <= 12; i++) {
			MessageTestSupport.publish("西乡装货 第" + i + "车");
		}
		// A message that does not match, so the final count of twelve proves that the search
		// filters.
		MessageTestSupport.publish("布吉装货");

		// as MainFragment's search box opens it
		MessageSearchActivity search = Robolectric.buildActivity(MessageSearchActivity.class,
				new Intent().putExtra("type", 0)).setup().get();
		SearchM box = (SearchM) search.findViewById(R.id.sm_search);
		((EditText) box.getChildAt(1)).setText("西乡");
		// The search box's second child is its text field, filled before the search button is
		// clicked.
		search.findViewById(R.id.btnm_search).performClick();
		Intent next = AppTestSupport.nextStarted(search, 20000);
		assertEquals(MessageSearchResultActivity.class.getName(), next.getComponent().getClassName());
		// The query is forwarded in the "searchInfo" extra.
		assertEquals("西乡", next.getStringExtra("searchInfo"));

		MessageSearchResultActivity result = Robolectric.buildActivity(MessageSearchResultActivity.class, next)
				.setup().get();
		PullToRefreshListView plv = (PullToRefreshListView) result.findViewById(R.id.plv_message);
		ListView lv = plv.getRefreshableView();
		MessageTestSupport.waitRows(lv, 10);
		// the next page fails (no network) and is asked for again
		String port = AppTestSupport.networkDown();
		MessageTestSupport.scrollToBottom(plv);
		AppTestSupport.waitToast("无法连接到服务器~~~");
		// The failed fetch must be over before the network is restored, so that the retry below is
		// a new request.
		waitFetched(result);
		System.setProperty("http.proxyPort", port);
		// it reaches the list on the main thread; the bottom reached again while it loads asks for
		// nothing and shows no second dialog
		AppTestSupport.scrollToEnd(plv);
		AppTestSupport.scrollToEnd(plv);
		// The handler's queue is waited on without running the main looper, and the wrapped
		// adapter must still hold 10 rows. The fetched page has therefore not been applied to the
		// list from the worker thread.
		AppTestSupport.waitQueued(result.handlerWp, 0, 20000);
		assertEquals(10, ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount());
		// Once the main looper runs, exactly the two remaining rows are added. A skipped page or a
		// page added twice would give another count.
		MessageTestSupport.waitRows(lv, 12);
		waitFetched(result);
		// Every dialog shown during the test must be closed, so no loading dialog from the second
		// scroll is left open.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}

		// the search is in the history the server keeps; a row searches it again
		search = Robolectric.buildActivity(MessageSearchActivity.class, new Intent().putExtra("type", 0)).setup().get();
		// A new screen, which loads the history from the server. It has one entry: the search made
		// above.
		final ListView history = (ListView) search.findViewById(R.id.lv_history);
		AppTestSupport.idleUntil("the history", new Callable<Boolean>() {
			public Boolean call() {
				return history.getAdapter() != null && history.getCount() == 1;
			}
		}, 20000);
		View row = history.getAdapter().getView(0, null, history);
		assertEquals("西乡", ((TextView) row.findViewById(R.id.tv_text)).getText().toString());
		// A tap on the history row must start the result screen with the same query.
		history.performItemClick(row, 0, 0);
		assertEquals("西乡", AppTestSupport.nextStarted(search, 20000).getStringExtra("searchInfo"));

		// Another new screen, so the history is loaded again from the server.
		search = Robolectric.buildActivity(MessageSearchActivity.class, new Intent().putExtra("type", 0)).setup().get();
		final ListView shown = (ListView) search.findViewById(R.id.lv_history);
		AppTestSupport.idleUntil("the history again", new Callable<Boolean>() {
			public Boolean call() {
				return shown.getCount() == 1;
			}
		}, 20000);
		// With one entry in the history, the clear button is shown.
		assertEquals(View.VISIBLE, search.findViewById(R.id.btnm_clear).getVisibility());
		// a row still shown while the cleared history reloads searches what it shows
		search.findViewById(R.id.btnm_clear).performClick();
		// Waits until the clear posts one message to the handler, runs the main looper to handle
		// it, and then waits for the queue to drain. At that point the old row is still on screen
		// while the history reloads.
		AppTestSupport.waitQueued(search.handler, 1, 20000);
		shadowOf(Looper.getMainLooper()).idle();
		AppTestSupport.waitQueued(search.handler, 0, 20000);
		// A tap on that stale row still searches the text it shows.
		shown.performItemClick(shown.getAdapter().getView(0, null, shown), 0, 0);
		assertEquals("西乡", shadowOf(search).getNextStartedActivity().getStringExtra("searchInfo"));
		AppTestSupport.idleUntil("the history cleared on screen", new Callable<Boolean>() {
			public Boolean call() {
				// Both the list on screen and the server's history must end up empty.
				return shown.getCount() == 0 && TwentyService.CreateTwentyService().getQueryHistory().isEmpty();
			}
		}, 20000);
	}

	/** Waits until the result screen's fetch has ended and its dialog is gone. */
	private static void waitFetched(final MessageSearchResultActivity result) throws Exception {
		// stopFlag is private, so it is read by reflection. The condition needs it to be true once
		// no fetch is running.
		final Field stopFlag = MessageSearchResultActivity.class.getDeclaredField("stopFlag");
		stopFlag.setAccessible(true);
		AppTestSupport.idleUntil("the end of the fetch", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// It also needs the latest alert dialog to be dismissed. That dialog must exist,
				// so a fetch must have shown one before this is called.
				return (Boolean) stopFlag.get(result) && !ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		}, 20000);
	}
}
