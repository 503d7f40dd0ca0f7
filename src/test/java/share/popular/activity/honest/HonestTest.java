/*
 * Drives the honesty screens under Robolectric: HonestActivity with its four tabbed lists,
 * HonestAddActivity and HonestDetailActivity. Each test seeds rows through TwentyService straight
 * on the server, then works the UI and polls with AppTestSupport.idleUntil until the list or the
 * server reaches the expected state. Failure cases stop StubServer, keeping the port from the
 * http.proxyPort property, and later restart it on that port. The private helpers find a tab by
 * its title and count or read list rows net of header and footer views.
 */
package share.popular.activity.honest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velberia.share_android_2.activitys.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import share.popular.AppTestSupport;
import share.popular.activity.login.LoginActivity;
import share.popular.bean.common.PagingData;
import share.popular.bean.honest.Valuation;
import share.popular.bean.vo.honest.ValuationVO;
import share.popular.business.ConvertBllM;
import share.popular.business.TwentyService;
import share.popular.cache.GlobalVariable;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HonestTest {

	/**
	 * logInRegistered uses this account, and addHonest and honestComment send the same number, so
	 * the seeded rows and comments come from the user the UI is logged in as.
	 */
	private static final String PHONE = "13800000007";
	private static final String PASSWORD = "secret7";
	/**
	 * Timeout in milliseconds passed to each idleUntil and nextStarted call in this class.
	 */
	private static final long WAIT = 20000;
	/**
	 * Toast text the screens show when a request fails; tests wait for it after stopping
	 * StubServer, resetting ShadowToast first so an older toast cannot satisfy the wait.
	 */
	private static final String FAILED = "服务器连接异常,请检查您的网络...";
	/**
	 * Tab titles, matched by text in clickTab. TABS, TYPES, LISTS, PANELS, COMMENTS and SENDS are
	 * index-aligned: index i pairs a tab title with the type given to addHonest, that tab's list,
	 * comment panel, comment field and send button; index 2, for example, is type 3 with
	 * lv_honest_company.
	 */
	private static final String[] TABS = { "被投诉的司机", "被投诉的车队", "骗子公司", "诚信车队" };
	private static final int[] TYPES = { 1, 2, 3, 4 };
	private static final int[] LISTS = { R.id.lv_honest_driver, R.id.lv_honest_motorcade, R.id.lv_honest_company,
			R.id.lv_honest_integrity };
	private static final int[] PANELS = { R.id.rl_comment_driver, R.id.rl_comment_motorcade, R.id.rl_comment_company,
			R.id.rl_comment_integrity };
	private static final int[] COMMENTS = { R.id.et_comment_driver, R.id.et_comment_motorcade,
			R.id.et_comment_company, R.id.et_comment_integrity };
	private static final int[] SENDS = { R.id.btnm_comment_driver, R.id.btnm_comment_motorcade,
			R.id.btnm_comment_company, R.id.btnm_comment_integrity };

	/**
	 * Talks to the server apart from the UI, to seed rows and to read back counts and comments.
	 */
	private TwentyService service;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServerAndApp();
		service = TwentyService.CreateTwentyService();
	}

	@Test
	public void addButtonSendsVisitorsToLoginAndUsersToTheForm() throws Exception {
		HonestActivity honest = Robolectric.buildActivity(HonestActivity.class).setup().get();
		// The third child of the title bar is the add button; the same view is clicked before and
		// after login, so the choice between the login screen and the form is made on each click,
		// not when the activity is created.
		View add = ((ViewGroup) honest.findViewById(R.id.tbm_Title)).getChildAt(2);
		add.performClick();
		assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted(honest, WAIT).getComponent()
				.getClassName());

		AppTestSupport.logInRegistered(PHONE, PASSWORD);
		add.performClick();
		assertEquals(HonestAddActivity.class.getName(), AppTestSupport.nextStarted(honest, WAIT).getComponent()
				.getClassName());
	}

	@Test
	public void eachTabListsAndSearchesItsType() throws Exception {
		AppTestSupport.logInRegistered(PHONE, PASSWORD);
		int[] searches = { R.id.et_search_driver, R.id.et_search_motorcade, R.id.et_search_company,
				R.id.et_search_integrity };
		int[] buttons = { R.id.btnm_search_driver, R.id.btnm_search_motorcade, R.id.btnm_search_company,
				R.id.btnm_search_integrity };
		// Alpha is added before Beta for every type, so the expected order Beta, Alpha shows that
		// each list puts the newest row first.
		for (int type : TYPES) {
			service.addHonest(PHONE, type, "Alpha " + type, "first of " + type, GlobalVariable.Region);
			service.addHonest(PHONE, type, "Beta " + type, "second of " + type, GlobalVariable.Region);
		}

		HonestActivity honest = Robolectric.buildActivity(HonestActivity.class).setup().get();
		for (int i = 0; i < TABS.length; i++) {
			clickTab(honest, TABS[i]);
			ListView list = list(honest, i);
			waitForTitles(list, "Beta " + TYPES[i], "Alpha " + TYPES[i]);

			((EditText) honest.findViewById(searches[i])).setText("Beta");
			// Searching for Beta must narrow this tab's list to its single matching row.
			honest.findViewById(buttons[i]).performClick();
			waitForTitles(list, "Beta " + TYPES[i]);
		}
		// back on the first tab its list still shows its search result
		clickTab(honest, TABS[0]);
		waitForTitles(list(honest, 0), "Beta 1");
	}

	@Test
	public void aFailedNextPageIsAskedForAgain() throws Exception {
		AppTestSupport.logInRegistered(PHONE, PASSWORD);
		// Twelve rows per type exceed the first page of ten that openAllTabs waits for, so
		// scrolling to the end asks for a second page holding the last two.
		for (int type : TYPES) {
			for (int n = 1; n <= 12; n++) {
				service.addHonest(PHONE, type, "Row " + n, "text", GlobalVariable.Region);
			}
		}
		HonestActivity honest = openAllTabs(10);
		for (int i = 0; i < TABS.length; i++) {
			clickTab(honest, TABS[i]);
			PullToRefreshListView plv = (PullToRefreshListView) honest.findViewById(LISTS[i]);
			// The port is read from http.proxyPort before the stop so the server can be started
			// again on that same port.
			int port = Integer.getInteger("http.proxyPort");
			StubServer.stop();
			AppTestSupport.scrollToEnd(plv);
			// Taken right after the scroll, the latest dialog is the one shown for the page
			// request; once it closes, the failed request has finished before the server comes
			// back.
			final Dialog loading = ShadowDialog.getLatestDialog();
			AppTestSupport.idleUntil("the failed page", new Callable<Boolean>() {
				public Boolean call() {
					return !loading.isShowing();
				}
			}, WAIT);
			StubServer.start(port);
			// With the server back, a second scroll must ask for the same page again; 12 rows
			// means the failed page was not counted as loaded.
			AppTestSupport.scrollToEnd(plv);
			waitForRows(plv.getRefreshableView(), 12);
		}
	}

	@Test
	public void aFailedCommentOrLikeKeepsItsStateAndIsSentAgain() throws Exception {
		AppTestSupport.logInRegistered(PHONE, PASSWORD);
		for (int type : TYPES) {
			service.addHonest(PHONE, type, "Alpha " + type, "text", GlobalVariable.Region);
		}
		HonestActivity honest = openAllTabs(1);
		for (int i = 0; i < TABS.length; i++) {
			clickTab(honest, TABS[i]);
			ListView list = list(honest, i);
			// Position getHeaderViewsCount() is the first data row; passing null as the convert
			// view makes the adapter build a new row view, which the test clicks as a user would.
			View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
			row.findViewById(R.id.btnm_comment).performClick();
			EditText comment = (EditText) honest.findViewById(COMMENTS[i]);
			comment.setText("well done");

			int port = Integer.getInteger("http.proxyPort");
			StubServer.stop();
			ShadowToast.reset();
			honest.findViewById(SENDS[i]).performClick();
			AppTestSupport.waitToast(FAILED);
			// After the failed send the typed text stays in the field and the panel stays open, so
			// the same text can be sent again.
			assertEquals("well done", comment.getText().toString());
			assertEquals(View.VISIBLE, honest.findViewById(PANELS[i]).getVisibility());
			ShadowToast.reset();
			row.findViewById(R.id.btnm_praise).performClick();
			AppTestSupport.waitToast(FAILED);
			// A newly built row view reflects the adapter's current data; both counts still at 0
			// show that neither failed request changed the row.
			View shown = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
			assertEquals("评论0", ((TextView) shown.findViewById(R.id.btnm_comment)).getText().toString());
			assertEquals("赞0", ((TextView) shown.findViewById(R.id.btnm_praise)).getText().toString());

			StubServer.start(port);
			// The kept text is sent again and the like is retried through the earlier row view;
			// the server must then hold one comment and one like, and a rebuilt row must show the
			// comment count 1 and the liked label with 1.
			honest.findViewById(SENDS[i]).performClick();
			row.findViewById(R.id.btnm_praise).performClick();
			// Final copies let the anonymous Callable read this pass's type and list.
			final int type = TYPES[i];
			final ListView rows = list;
			AppTestSupport.idleUntil("the comment and the like on the server and shown", new Callable<Boolean>() {
				public Boolean call() throws Exception {
					ValuationVO vo = serverList(type)[0];
					View shown = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
					return vo.getCommentNum() == 1 && vo.getSupportNum() == 1
							&& ((TextView) shown.findViewById(R.id.btnm_comment)).getText().toString().equals("评论1")
							&& ((TextView) shown.findViewById(R.id.btnm_praise)).getText().toString().equals("已赞1");
				}
			}, WAIT);
		}
	}

	@Test
	public void aRecreatedPageViewShowsItsListAndCommentPanel() throws Exception {
		AppTestSupport.logInRegistered(PHONE, PASSWORD);
		for (int type : TYPES) {
			service.addHonest(PHONE, type, "Alpha " + type, "text", GlobalVariable.Region);
		}
		HonestActivity honest = Robolectric.buildActivity(HonestActivity.class).setup().get();
		FragmentManager fm = honest.getSupportFragmentManager();
		for (int i = 0; i < TABS.length; i++) {
			clickTab(honest, TABS[i]);
			waitForRows(list(honest, i), 1);
			// FragmentPagerAdapter tags each page it adds as android:switcher:<pager
			// id>:<position>, so this finds the fragment for tab i.
			Fragment page = fm.findFragmentByTag("android:switcher:" + R.id.vp_honest + ":" + i);
			// Detach then attach tears down and rebuilds the page's view;
			// executePendingTransactions runs each step at once instead of on a later loop pass.
			fm.beginTransaction().detach(page).commit();
			fm.executePendingTransactions();
			fm.beginTransaction().attach(page).commit();
			fm.executePendingTransactions();

			// The list is looked up again because the earlier ListView belonged to the torn-down
			// view; the rebuilt one must load its row and still open the comment panel.
			ListView list = list(honest, i);
			waitForRows(list, 1);
			list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.btnm_comment)
					.performClick();
			assertEquals(View.VISIBLE, honest.findViewById(PANELS[i]).getVisibility());
		}
	}

	@Test
	public void listPagesOnScrollAndRefreshStartsAgain() throws Exception {
		AppTestSupport.logInRegistered(PHONE, PASSWORD);
		// Twelve rows of type 1: the first page shows 10, one scroll brings the other 2, and a
		// further scroll finds nothing more and shows the no-more-data toast.
		for (int i = 1; i <= 12; i++) {
			service.addHonest(PHONE, 1, "Driver " + i, "text", GlobalVariable.Region);
		}
		HonestActivity honest = Robolectric.buildActivity(HonestActivity.class).setup().get();
		PullToRefreshListView plv = (PullToRefreshListView) honest.findViewById(R.id.lv_honest_driver);
		ListView list = plv.getRefreshableView();
		waitForRows(list, 10);

		AppTestSupport.scrollToEnd(plv);
		waitForRows(list, 12);
		AppTestSupport.scrollToEnd(plv);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

		service.addHonest(PHONE, 1, "Driver 13", "text", GlobalVariable.Region);
		// After a new row is added, pull-to-refresh must start from page one: the list drops back
		// to 10 rows with Driver 13, the newest, on top, instead of appending.
		AppTestSupport.pullDown(plv);
		waitForRows(list, 10);
		assertEquals("Driver 13", title(list, 0));
	}

	@Test
	public void commentAndLikeFromTheListReachTheServer() throws Exception {
		AppTestSupport.logInRegistered(PHONE, PASSWORD);
		service.addHonest(PHONE, 1, "Alpha", "text", GlobalVariable.Region);
		HonestActivity honest = Robolectric.buildActivity(HonestActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) honest.findViewById(R.id.lv_honest_driver)).getRefreshableView();
		waitForRows(list, 1);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);

		row.findViewById(R.id.btnm_comment).performClick();
		assertEquals(View.VISIBLE, honest.findViewById(R.id.rl_comment_driver).getVisibility());
		// Sending with an empty field is refused with a toast; only the later click, after text is
		// entered, is expected to reach the server.
		honest.findViewById(R.id.btnm_comment_driver).performClick();
		assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());
		((EditText) honest.findViewById(R.id.et_comment_driver)).setText("well done");
		honest.findViewById(R.id.btnm_comment_driver).performClick();
		row.findViewById(R.id.btnm_praise).performClick();

		// The row's server id, read from the adapter item, is what getHonestCommentList needs
		// afterwards.
		final int id = ((ValuationVO) list.getAdapter().getItem(list.getHeaderViewsCount())).getId();
		// Comment and like go out back to back with no wait between them, so the poll checks the
		// server until it holds one of each and a support state of 1.
		AppTestSupport.idleUntil("the comment and the like on the server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				ValuationVO vo = serverList(1)[0];
				return vo.getCommentNum() == 1 && vo.getSupportNum() == 1 && vo.getSupportState() == 1;
			}
		}, WAIT);
		List<Valuation> comments = service.getHonestCommentList(id);
		assertEquals(1, comments.size());
		assertEquals("well done", comments.get(0).getContent());
	}

	@Test
	public void addRefusesEmptyFieldsAndIsListedUnderItsType() throws Exception {
		AppTestSupport.logInRegistered(PHONE, PASSWORD);
		HonestAddActivity add = Robolectric.buildActivity(HonestAddActivity.class).setup().get();
		// Title is checked first, then content; each empty field gets its own toast and the form
		// stays open.
		add.findViewById(R.id.btnm_add).performClick();
		assertEquals("公司名称或车主信息不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_title)).setText("Cheat Ltd");
		add.findViewById(R.id.btnm_add).performClick();
		assertEquals("点评内容不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_content)).setText("never paid");
		Spinner type = (Spinner) add.findViewById(R.id.sp_type);
		// The type is chosen by the spinner's item text, the same as the company tab title; if no
		// item matched, the selection would stay where it was.
		for (int i = 0; i < type.getCount(); i++) {
			if ("骗子公司".equals(type.getItemAtPosition(i))) {
				type.setSelection(i);
			}
		}
		add.findViewById(R.id.btnm_add).performClick();
		final HonestAddActivity added = add;
		// The add activity finishing marks the add as done; a new HonestActivity must then list
		// the row, and only that row, under the company tab.
		AppTestSupport.idleUntil("the add to finish", new Callable<Boolean>() {
			public Boolean call() {
				return added.isFinishing();
			}
		}, WAIT);

		HonestActivity honest = Robolectric.buildActivity(HonestActivity.class).setup().get();
		clickTab(honest, "骗子公司");
		waitForTitles(((PullToRefreshListView) honest.findViewById(R.id.lv_honest_company)).getRefreshableView(),
				"Cheat Ltd");
	}

	@Test
	public void detailShowsItsCommentsAndSendsCommentAndLike() throws Exception {
		AppTestSupport.logInRegistered(PHONE, PASSWORD);
		service.addHonest(PHONE, 1, "Alpha", "slow payer", GlobalVariable.Region);
		// The id of the single type-1 row is read from the server so comments can be attached to
		// it before any screen opens.
		final int id = serverList(1)[0].getId();
		service.honestComment(PHONE, id, 1, "first", GlobalVariable.Region);
		service.honestComment(PHONE, id, 1, "second", GlobalVariable.Region);

		HonestActivity honest = Robolectric.buildActivity(HonestActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) honest.findViewById(R.id.lv_honest_driver)).getRefreshableView();
		waitForRows(list, 1);
		// Clicking the first data row must start HonestDetailActivity, which is then built from
		// the started intent so it gets what the list put in it.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		HonestDetailActivity detail = Robolectric.buildActivity(HonestDetailActivity.class,
				AppTestSupport.nextStarted(honest, WAIT)).setup().get();
		assertEquals("Alpha", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("slow payer", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
		final ListView comments = (ListView) detail.findViewById(R.id.lv_honest_comment);
		AppTestSupport.idleUntil("the comments", new Callable<Boolean>() {
			public Boolean call() {
				return comments.getAdapter() != null && comments.getAdapter().getCount() == 2;
			}
		}, WAIT);
		// Comments are listed oldest first: row 0 holds first, posted under PHONE.
		View first = comments.getAdapter().getView(0, null, comments);
		assertEquals(PHONE, ((TextView) first.findViewById(R.id.tv_comment_name)).getText().toString());
		assertEquals("first", ((TextView) first.findViewById(R.id.tv_comment_content)).getText().toString());

		detail.findViewById(R.id.btnm_comment).performClick();
		detail.findViewById(R.id.btnm_comment_sure).performClick();
		assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.et_comment)).setText("third");
		int port = Integer.getInteger("http.proxyPort");
		// With the server stopped the comment fails: the text and panel stay and the label still
		// counts 2, so nothing is counted until the server accepts it.
		StubServer.stop();
		detail.findViewById(R.id.btnm_comment_sure).performClick();
		AppTestSupport.waitToast(FAILED);
		assertEquals("third", ((EditText) detail.findViewById(R.id.et_comment)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_comment).getVisibility());
		assertEquals("评论2", ((TextView) detail.findViewById(R.id.btnm_comment)).getText().toString());
		ShadowToast.reset();
		detail.findViewById(R.id.btnm_praise).performClick();
		AppTestSupport.waitToast(FAILED);
		assertEquals("赞0", ((TextView) detail.findViewById(R.id.btnm_praise)).getText().toString());

		StubServer.start(port);
		// After the restart the kept text is sent again and the like retried; both must reach the
		// server and update the labels.
		detail.findViewById(R.id.btnm_comment_sure).performClick();
		detail.findViewById(R.id.btnm_praise).performClick();
		final TextView count = (TextView) detail.findViewById(R.id.btnm_comment);
		final TextView praise = (TextView) detail.findViewById(R.id.btnm_praise);
		AppTestSupport.idleUntil("the comment and the like on the server and shown", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				ValuationVO vo = serverList(1)[0];
				return vo.getCommentNum() == 3 && vo.getSupportNum() == 1 && count.getText().toString().equals("评论3")
						&& praise.getText().toString().equals("已赞1");
			}
		}, WAIT);
		((EditText) detail.findViewById(R.id.et_comment)).setText("fourth");
		// A second comment, with new text, must raise the label to 4 without leaving the screen.
		detail.findViewById(R.id.btnm_comment_sure).performClick();
		AppTestSupport.idleUntil("the second comment counted", new Callable<Boolean>() {
			public Boolean call() {
				return count.getText().toString().equals("评论4");
			}
		}, WAIT);

		// praised once, a later tap sends nothing (no request to fail here)
		StubServer.stop();
		ShadowToast.reset();
		detail.findViewById(R.id.btnm_praise).performClick();
		// idleFor lets a second of queued work run, long enough for a failure toast to show had a
		// request gone out.
		AppTestSupport.idleFor(1000);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Reads page 1, up to 10 rows, of the given type straight from the server with an empty search
	 * string and converts it to ValuationVO items; the tests that use it seed one row of that
	 * type, so element 0 is that row.
	 */
	private ValuationVO[] serverList(int type) throws Exception {
		PagingData page = ConvertBllM.toPagingData(service.getHonestList(type, "", GlobalVariable.Region, 1, 10),
				ValuationVO.class, true);
		return (ValuationVO[]) page.getObjects();
	}

	private static void clickTab(HonestActivity honest, String title) {
		// The tab strip is the first child of R.id.tabs; every child whose text equals the title
		// is clicked, and a title that matches none clicks nothing.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) honest.findViewById(R.id.tabs)).getChildAt(0);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (title.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
				tabs.getChildAt(i).performClick();
			}
		}
	}

	/** Shows each tab until its list has the rows, so no page loads later while the server is down. */
	private static HonestActivity openAllTabs(int rows) throws Exception {
		HonestActivity honest = Robolectric.buildActivity(HonestActivity.class).setup().get();
		for (int i = 0; i < TABS.length; i++) {
			clickTab(honest, TABS[i]);
			waitForRows(list(honest, i), rows);
		}
		return honest;
	}

	/**
	 * Looked up on each call, so a rebuilt page view returns its new ListView.
	 */
	private static ListView list(HonestActivity honest, int tab) {
		return ((PullToRefreshListView) honest.findViewById(LISTS[tab])).getRefreshableView();
	}

	private static String title(ListView list, int row) {
		// Row is a data index, shifted past the header views; a new view is built on each call so
		// the text follows the adapter's current data.
		View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
		return ((TextView) view.findViewById(R.id.tv_title)).getText().toString();
	}

	private static void waitForRows(final ListView list, final int rows) throws Exception {
		// Waits for exactly the given number of data rows, headers and footers excluded; too many
		// rows keep the wait going just as too few do.
		AppTestSupport.idleUntil(rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null
						&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows;
			}
		}, WAIT);
	}

	/** Waits until the list shows exactly these titles, in order. */
	private static void waitForTitles(final ListView list, final String... titles) throws Exception {
		AppTestSupport.idleUntil("titles " + Arrays.toString(titles), new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter adapter = list.getAdapter();
				// A list with no adapter counts as 0 rows, so a call with no titles is met even
				// before the adapter is set.
				int rows = adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount()
						- list.getFooterViewsCount();
				if (rows != titles.length) {
					return false;
				}
				for (int i = 0; i < rows; i++) {
					if (!titles[i].equals(title(list, i))) {
						return false;
					}
				}
				return true;
			}
		}, WAIT);
	}

}
