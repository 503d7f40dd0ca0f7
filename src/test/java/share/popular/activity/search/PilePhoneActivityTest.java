package share.popular.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import share.popular.AppTestSupport;
import share.popular.WelcomeActivity;
import share.popular.bean.base.Pile;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velberia.share_android_2.activitys.R;

@RunWith(RobolectricTestRunner.class)
public class PilePhoneActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServerAndApp();
	}

	@Test
	public void pilesOfThePlacePageSearchAndCall() throws Exception {
		// logged in by the launcher, opened as More's menu 402 opens it: place 1 (17 piles in the
		// stand-in's data, 4 more at place 2)
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AppTestSupport.nextStarted(welcome, 20000);
		Intent intent = new Intent().putExtra("placeId", 1);
		final PilePhoneActivity activity = Robolectric.buildActivity(PilePhoneActivity.class, intent).setup().get();
		final PullToRefreshListView plv = (PullToRefreshListView) activity.findViewById(R.id.plv_pile);
		waitForRows(activity, 15);

		// the next page fails (no network) and is asked for again
		String port = AppTestSupport.networkDown();
		AppTestSupport.scrollToEnd(plv);
		AppTestSupport.waitToast("无法连接到服务器~~~");
		waitForRows(activity, 15);
		// and so does a page the server refuses (state false, no rows)
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		refusing.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = "{\"state\":false,\"error\":\"\",\"result\":\"\"}".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		refusing.start();
		System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
		AppTestSupport.scrollToEnd(plv);
		AppTestSupport.idleFor(1000);
		refusing.stop(0);
		waitForRows(activity, 15);
		System.setProperty("http.proxyPort", port);
		// it reaches the list on the main thread; the end reached again while it loads asks for
		// nothing and shows no second dialog
		AppTestSupport.scrollToEnd(plv);
		AppTestSupport.scrollToEnd(plv);
		AppTestSupport.waitQueued(activity.handler, 0, 20000);
		assertEquals(15, rows(plv).getCount());
		waitForRows(activity, 17);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
		AppTestSupport.scrollToEnd(plv);
		AppTestSupport.idleUntil("the end of the list", new Callable<Boolean>() {
			public Boolean call() {
				return "没有更多数据".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 20000);
		assertEquals(17, rows(plv).getCount());

		// the search keeps to the place: "二号" names one pile at each place
		((EditText) activity.findViewById(R.id.et_search)).setText("二号");
		activity.findViewById(R.id.btnm_search).performClick();
		waitForRows(activity, 1);
		Pile pile = (Pile) rows(plv).getItem(0);
		assertEquals("盐田港区二号堆场", pile.getName());

		rows(plv).getView(0, null, plv.getRefreshableView()).findViewById(R.id.btnm_call).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent call = AppTestSupport.nextStarted(activity, 20000);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0755-00001002", call.getDataString());
	}

	private static ListAdapter rows(PullToRefreshListView plv) {
		return ((HeaderViewListAdapter) plv.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	/** Waits until the list shows the rows and the fetch has ended (a next one may start). */
	private static void waitForRows(final PilePhoneActivity activity, final int count) throws Exception {
		final PullToRefreshListView plv = (PullToRefreshListView) activity.findViewById(R.id.plv_pile);
		final Field stopFlag = PilePhoneActivity.class.getDeclaredField("stopFlag");
		stopFlag.setAccessible(true);
		AppTestSupport.idleUntil(count + " piles", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return plv.getRefreshableView().getAdapter() != null && rows(plv).getCount() == count
						&& !ShadowAlertDialog.getLatestAlertDialog().isShowing()
						&& (Boolean) stopFlag.get(activity);
			}
		}, 20000);
	}
}
