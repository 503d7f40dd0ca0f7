package share.popular.activity.honest;

import static org.junit.Assert.assertEquals;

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
import org.robolectric.shadows.ShadowToast;

import share.popular.AppTestSupport;
import share.popular.activity.login.LoginActivity;
import share.popular.bean.common.PagingData;
import share.popular.bean.honest.Valuation;
import share.popular.bean.vo.honest.ValuationVO;
import share.popular.business.ConvertBllM;
import share.popular.business.TwentyService;
import share.popular.cache.GlobalVariable;

@RunWith(RobolectricTestRunner.class)
public class HonestTest {

	private static final String PHONE = "13800000007";
	private static final String PASSWORD = "secret7";
	private static final long WAIT = 20000;

	private TwentyService service;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServerAndApp();
		service = TwentyService.CreateTwentyService();
	}

	@Test
	public void addButtonSendsVisitorsToLoginAndUsersToTheForm() throws Exception {
		HonestActivity honest = Robolectric.buildActivity(HonestActivity.class).setup().get();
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
		String[] tabs = { "被投诉的司机", "被投诉的车队", "骗子公司", "诚信车队" };
		int[] types = { 1, 2, 3, 4 };
		int[] lists = { R.id.lv_honest_driver, R.id.lv_honest_motorcade, R.id.lv_honest_company,
				R.id.lv_honest_integrity };
		int[] searches = { R.id.et_search_driver, R.id.et_search_motorcade, R.id.et_search_company,
				R.id.et_search_integrity };
		int[] buttons = { R.id.btnm_search_driver, R.id.btnm_search_motorcade, R.id.btnm_search_company,
				R.id.btnm_search_integrity };
		for (int type : types) {
			service.addHonest(PHONE, type, "Alpha " + type, "first of " + type, GlobalVariable.Region);
			service.addHonest(PHONE, type, "Beta " + type, "second of " + type, GlobalVariable.Region);
		}

		HonestActivity honest = Robolectric.buildActivity(HonestActivity.class).setup().get();
		for (int i = 0; i < tabs.length; i++) {
			clickTab(honest, tabs[i]);
			ListView list = ((PullToRefreshListView) honest.findViewById(lists[i])).getRefreshableView();
			waitForTitles(list, "Beta " + types[i], "Alpha " + types[i]);

			((EditText) honest.findViewById(searches[i])).setText("Beta");
			honest.findViewById(buttons[i]).performClick();
			waitForTitles(list, "Beta " + types[i]);
		}
		// back on the first tab its list still shows its search result
		clickTab(honest, tabs[0]);
		waitForTitles(((PullToRefreshListView) honest.findViewById(lists[0])).getRefreshableView(), "Beta 1");
	}

	@Test
	public void listPagesOnScrollAndRefreshStartsAgain() throws Exception {
		AppTestSupport.logInRegistered(PHONE, PASSWORD);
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
		honest.findViewById(R.id.btnm_comment_driver).performClick();
		assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());
		((EditText) honest.findViewById(R.id.et_comment_driver)).setText("well done");
		honest.findViewById(R.id.btnm_comment_driver).performClick();
		row.findViewById(R.id.btnm_praise).performClick();

		final int id = ((ValuationVO) list.getAdapter().getItem(list.getHeaderViewsCount())).getId();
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
		add.findViewById(R.id.btnm_add).performClick();
		assertEquals("公司名称或车主信息不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_title)).setText("Cheat Ltd");
		add.findViewById(R.id.btnm_add).performClick();
		assertEquals("点评内容不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_content)).setText("never paid");
		Spinner type = (Spinner) add.findViewById(R.id.sp_type);
		for (int i = 0; i < type.getCount(); i++) {
			if ("骗子公司".equals(type.getItemAtPosition(i))) {
				type.setSelection(i);
			}
		}
		add.findViewById(R.id.btnm_add).performClick();
		final HonestAddActivity added = add;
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
		final int id = serverList(1)[0].getId();
		service.honestComment(PHONE, id, 1, "first", GlobalVariable.Region);
		service.honestComment(PHONE, id, 1, "second", GlobalVariable.Region);

		HonestActivity honest = Robolectric.buildActivity(HonestActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) honest.findViewById(R.id.lv_honest_driver)).getRefreshableView();
		waitForRows(list, 1);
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
		View first = comments.getAdapter().getView(0, null, comments);
		assertEquals(PHONE, ((TextView) first.findViewById(R.id.tv_comment_name)).getText().toString());
		assertEquals("first", ((TextView) first.findViewById(R.id.tv_comment_content)).getText().toString());

		detail.findViewById(R.id.btnm_comment).performClick();
		detail.findViewById(R.id.btnm_comment_sure).performClick();
		assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.et_comment)).setText("third");
		detail.findViewById(R.id.btnm_comment_sure).performClick();
		detail.findViewById(R.id.btnm_praise).performClick();
		AppTestSupport.idleUntil("the comment and the like on the server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				ValuationVO vo = serverList(1)[0];
				return vo.getCommentNum() == 3 && vo.getSupportNum() == 1;
			}
		}, WAIT);
	}

	private ValuationVO[] serverList(int type) throws Exception {
		PagingData page = ConvertBllM.toPagingData(service.getHonestList(type, "", GlobalVariable.Region, 1, 10),
				ValuationVO.class, true);
		return (ValuationVO[]) page.getObjects();
	}

	private static void clickTab(HonestActivity honest, String title) {
		ViewGroup tabs = (ViewGroup) ((ViewGroup) honest.findViewById(R.id.tabs)).getChildAt(0);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (title.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
				tabs.getChildAt(i).performClick();
			}
		}
	}

	private static String title(ListView list, int row) {
		View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
		return ((TextView) view.findViewById(R.id.tv_title)).getText().toString();
	}

	private static void waitForRows(final ListView list, final int rows) throws Exception {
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
