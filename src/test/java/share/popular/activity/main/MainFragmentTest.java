/*
 * Tests the home screen of MainActivity under Robolectric against a fresh server. setUp registers
 * a user, logs in as that user and publishes twelve messages, so the recommended list has a first
 * page of ten rows and a second page of two. The first test pages through that list and opens a
 * message's detail. It then checks that the menu grid, the search box and the region picker start
 * the right screens with the right extras. The second test makes the request for a changed city
 * base table fail through a ProxySelector, and checks that the local table and its version stay as
 * they were until the next start fetches them.
 */
package share.popular.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import share.popular.AppTestSupport;
import share.popular.activity.login.LoginActivity;
import share.popular.activity.message.MessageActivity;
import share.popular.activity.message.MessageAddActivity;
import share.popular.activity.message.MessageDetailActivity;
import share.popular.activity.message.MessageSearchActivity;
import share.popular.bean.base.ClientDataSync;
import share.popular.bean.vo.message.ListMessage;
import share.popular.business.TwentyService;
import share.popular.cache.GlobalVariable;
import share.popular.dataBaseSqlite.base.CityImpl;
import share.popular.dataBaseSqlite.base.ClientDataSyncImpl;
import share.popular.tools.SharePreferencesM;

import com.velberia.share_android_2.activitys.R;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

	private static final String PHONE = "13800000004";

	@Before
	public void setUp() throws Exception {
		// Runs before the registration and login below, so they act on the new state and the
		// twelve messages are the only ones the server has.
		AppTestSupport.freshServerAndApp();
		AppTestSupport.registerUser(PHONE, "secret4");
		TwentyService service = TwentyService.CreateTwentyService();
		// The server's login answer is passed to afterLogin together with the phone and password,
		// so MainActivity starts as this user and not as a visitor.
		LoginActivity.afterLogin(RuntimeEnvironment.getApplication(), service.userLogin(PHONE, "secret4"), PHONE,
				"secret4");
		// Twelve messages make a full first page of ten rows and a second page of two, which the
		// paging test relies on.
		for (int i = 1; i <= 12; i++) {
			service.addMessage("盐田装货" + i + "个柜", 0, 1);
		}
	}

	/**
	 * Polls through idleUntil for up to 20000 ms. It stops only when an adapter exists and its
	 * count equals rows exactly, so a count above the target also keeps waiting.
	 */
	private static void waitForRows(final ListView list, final int rows) throws Exception {
		AppTestSupport.idleUntil(rows + " recommended rows", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		}, 20000);
	}

	/** The grid's buttons, in order. */
	private static List<Button> gridButtons(MainActivity main) {
		// Walks the panel's rows and then each row's children, so the list is in row-major order:
		// index 0 is the first button of the first row. Every child of a row is cast to Button.
		List<Button> buttons = new ArrayList<Button>();
		ViewGroup panel = (ViewGroup) main.findViewById(R.id.ll_message_panel);
		for (int r = 0; r < panel.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) panel.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				buttons.add((Button) row.getChildAt(c));
			}
		}
		return buttons;
	}

	/**
	 * Performs the click, takes the next intent the activity started within 20000 ms, asserts that
	 * it targets the expected class, and returns it so callers can check its extras.
	 */
	private static Intent click(MainActivity main, View v, Class<?> expected) throws Exception {
		v.performClick();
		Intent next = AppTestSupport.nextStarted(main, 20000);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void regionRecommendedPagesAndMenuGridOpenTheirScreens() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView recommend = (ListView) main.findViewById(R.id.lv_recommend_message);
		// The first page holds 10 of the 12 messages.
		waitForRows(recommend, 10);
		// Asks for the next page.
		main.findViewById(R.id.tv_paging).performClick();
		// the page reaches the list on the main thread: until then the list view reads the old one
		MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.fm_main);
		AppTestSupport.waitQueued(home.handlerMessage, 0, 20000);
		// The page has not yet been applied on the main thread, so the list still shows the first
		// page's 10 rows.
		assertEquals(10, recommend.getAdapter().getCount());
		// Once the main thread applies the page, the second page shows the remaining 2 messages.
		waitForRows(recommend, 2);
		main.findViewById(R.id.tv_paging).performClick();// past the last page: page 1 again
		waitForRows(recommend, 10);

		ListMessage first = (ListMessage) recommend.getAdapter().getItem(0);
		// getView with a null convertView builds a new row view to hand to the click. The detail
		// intent must carry the messageId of the row at position 0.
		recommend.performItemClick(recommend.getAdapter().getView(0, null, recommend), 0, 0);
		Intent detail = AppTestSupport.nextStarted(main, 20000);
		assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(first.getMessageId(), detail.getIntExtra("messageId", -1));

		List<Button> grid = gridButtons(main);
		assertEquals(6, grid.size());// five message types and publish
		// The first grid button opens MessageActivity with type 1 and parentId 1. Its label is
		// checked after the click on the same button.
		Intent list = click(main, grid.get(0), MessageActivity.class);
		assertEquals("装货", grid.get(0).getText().toString());
		assertEquals(1, list.getIntExtra("type", -1));
		assertEquals(1, list.getIntExtra("parentId", -1));
		assertEquals("发布", grid.get(5).getText().toString());
		click(main, grid.get(5), MessageAddActivity.class);
		// The search box opens MessageSearchActivity with a type extra of 0.
		assertEquals(0, click(main, main.findViewById(R.id.tv_search), MessageSearchActivity.class).getIntExtra("type", -1));

		// a visitor is sent to log in instead of publishing
		SharePreferencesM.put(main, "isVistor", true);
		// With the isVistor preference set, the publish button opens LoginActivity with
		// visitorLoginSuccess 1 and not MessageAddActivity.
		assertEquals(1, click(main, grid.get(5), LoginActivity.class).getIntExtra("visitorLoginSuccess", -1));

		// the region chosen from the list changes the label and the grid
		main.findViewById(R.id.tvm_region).performClick();
		// Picks the second entry of the region dialog. After 200 ms of idling,
		// GlobalVariable.Region is 2, the label has changed and the grid has shrunk to 3 buttons.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppTestSupport.idleFor(200);
		assertEquals(2, GlobalVariable.Region);
		assertEquals("东莞", ((TextView) main.findViewById(R.id.tvm_region)).getText().toString());
		assertEquals(3, gridButtons(main).size());
	}

	@Test
	public void aChangedBaseTableThatFailsToLoadIsLeftAsItWasAndAskedForAgain() throws Exception {
		// the local city table is a version behind the server's
		Context context = RuntimeEnvironment.getApplication();
		// Reads the stored table-version rows and gives the city table an older version string
		// than the server's, so the app sees that table as changed.
		List<ClientDataSync> versions = new ClientDataSyncImpl(context).serachClientDataSync();
		for (ClientDataSync version : versions) {
			if (version.getTname().equals("twenty_base_city")) {
				version.setVersionId("20150101");
			}
		}
		// Writes every version row back, including the edited one.
		new ClientDataSyncImpl(context).inseart(versions.toArray(new ClientDataSync[0]));
		// The number of region-1 cities before the failed load, which both later checks compare
		// against.
		int cities = new CityImpl(context).serachCityByRegion(1).size();

		// its request fails (no network for it)
		final ProxySelector proxies = ProxySelector.getDefault();
		// Counts the requests made for the city table, so the test knows one was attempted.
		final AtomicInteger asked = new AtomicInteger();
		// Only URIs whose query contains the city table's actionType are caught. They are counted
		// and routed to an HTTP proxy on local port 1, where the connection fails. All other URIs
		// go to the previous selector. String.valueOf turns a null query into "null", which does
		// not match.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if (!String.valueOf(uri.getQuery()).contains("actionType=twenty_base_city&")) {
					return proxies.select(uri);
				}
				asked.incrementAndGet();
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		// The finally block restores the default selector even if an assertion fails, so the
		// second start reaches the server normally.
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			AppTestSupport.idleUntil("the city table asked for", new Callable<Boolean>() {
				public Boolean call() {
					return asked.get() > 0;
				}
			}, 20000);
			// An extra 500 ms lets the failure handling finish before the table is checked.
			AppTestSupport.idleFor(500);
			assertEquals(cities, new CityImpl(context).serachCityByRegion(1).size());
			// The old version string is kept, so the next start still sees the table as out of
			// date.
			assertEquals("20150101", cityVersion());
		} finally {
			ProxySelector.setDefault(proxies);
		}

		// the next start asks for it again and keeps the server's version
		Robolectric.buildActivity(MainActivity.class).setup();
		// Without the proxy, the next start fetches the table and stores the server's version
		// string.
		AppTestSupport.idleUntil("the city table's new version", new Callable<Boolean>() {
			public Boolean call() {
				return cityVersion().equals("20150630");
			}
		}, 20000);
		// The region-1 cities are the same in number after the reload.
		assertEquals(cities, new CityImpl(context).serachCityByRegion(1).size());
	}

	/**
	 * Returns the stored version string of the city table's row, or null if no row for that table
	 * exists.
	 */
	private static String cityVersion() {
		for (ClientDataSync version : new ClientDataSyncImpl(RuntimeEnvironment.getApplication()).serachClientDataSync()) {
			if (version.getTname().equals("twenty_base_city")) {
				return version.getVersionId();
			}
		}
		return null;
	}
}
