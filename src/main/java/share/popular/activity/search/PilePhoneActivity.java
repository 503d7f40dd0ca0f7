/*
 * Shows the phone numbers of piles for one place in a pull-to-refresh list, fifteen rows per page,
 * with a search box, refresh by pulling and loading of the next page when the last row comes into
 * view. Each of those triggers goes through requestMessage, which sets the page number, shows a
 * loading dialog and starts rnGetPile on a worker thread. The worker fetches and parses one page,
 * then always messages handler, which on the main thread builds the adapter once, refreshes the
 * list, ends the refresh state and closes the dialog. Each row's call button dials the pile's
 * number and logs the call for users who are not visitors.
 */
package share.popular.activity.search;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velberia.share_android_2.activitys.R;

import java.util.ArrayList;
import java.util.List;

import share.popular.activity.BaseActivity;
import share.popular.bean.base.Pile;
import share.popular.bean.common.PagingData;
import share.popular.business.ConvertBllM;
import share.popular.business.LocalService;
import share.popular.business.TwentyService;
import share.popular.cache.GlobalVariable;
import share.popular.customcontrol.ButtonM;
import share.popular.customcontrol.TitleBarM;
import share.popular.dialog.LoadingDialog;
import share.popular.tools.CallM;
import share.popular.tools.CommonAdapter;
import share.popular.tools.ListM;
import share.popular.tools.LogM;
import share.popular.tools.RegexM;
import share.popular.tools.SharePreferencesM;
import share.popular.tools.ToastM;
import share.popular.tools.ViewHolder;

/**
 * 堆场详细页面（全部电话）
 * 
 */
public class PilePhoneActivity extends BaseActivity {

	private TitleBarM tbTitle;
	private EditText etSearch;
	private ButtonM btnSearch;
	private PullToRefreshListView plvPile;
	private LoadingDialog loadingDialog;

	/**
	 * Page numbers start at 1; requestMessage sets this before a fetch and rnGetPile undoes a
	 * failed increment.
	 */
	private int pageIndex = 1;
	private int pageSize = 15;
	private List<Pile> pileList = new ArrayList<Pile>();

	/**
	 * Total row count the server last reported; zero until a page loads, which lets the next-page
	 * request advance without the end-of-data check.
	 */
	private int messageCount = 0;
	/**
	 * True while no fetch is running; requestMessage clears it when starting the thread and the
	 * worker's finally block sets it back.
	 */
	private Boolean stopFlag = true;

	/**
	 * Read from the launching intent; 0 when the extra is absent.
	 */
	private int placeId = 0;
	private CommonAdapter<Pile> pileAdapter = null;
	private String searchContent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pilephone);
		init();
		initData();
	}

	@Override
	protected void init() {

		tbTitle = (TitleBarM) findViewById(R.id.tbm_Title);
		tbTitle.setLeftText("更多");
		tbTitle.setLeftBackImage(R.drawable.btn_back);
		tbTitle.setLeftBackImageSeleted(R.drawable.btn_back_pressed);
		tbTitle.setTitleText("堆场电话");
		tbTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {

			@Override
			public void onClick(View v) {
				PilePhoneActivity.this.finish();
			}
		});

		etSearch = (EditText) findViewById(R.id.et_search);
		btnSearch = (ButtonM) findViewById(R.id.btnm_search);
		btnSearch.setFillet(true);
		btnSearch.setTextSize(18);
		btnSearch.setTextColori(Color.WHITE);
		btnSearch.setBackColor(Color.rgb(0, 156, 255));
		btnSearch.setBackColorSelected(Color.rgb(0, 140, 229));
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is captured only here, so later refreshes and next pages keep using the
				// last searched text even if the box was edited since.
				searchContent = etSearch.getText().toString().trim();
				requestMessage(false);

			}
		});

		plvPile = (PullToRefreshListView) findViewById(R.id.plv_pile);
		plvPile.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 显示最后一次刷新的时间
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pulling reloads from page 1 with the current search text.
				requestMessage(false);
			}
		});
		// 添加滑动到底事件
		plvPile.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Reaching the last visible row asks for the following page.
				requestMessage(true);
			}
		});
	}

	@Override
	protected void initData() {
		placeId = getIntent().getIntExtra("placeId", 0);
		
		requestMessage(false);
	}
	
	
	/**
	 * Refresh (false) restarts at page 1, next page (true) advances pageIndex; a fetch only starts
	 * while stopFlag is true, so one runs at a time, and a call made meanwhile changes no page
	 * number and shows no dialog.
	 */
	public void requestMessage(boolean isNextPage) {
		if (!stopFlag)
			return;
		if (!isNextPage)// 下拉刷新
		{
			pageIndex = 1;
		} else {

			// Example: total 30 with 15 per page; after pages 1 and 2 the list holds 30 rows, so
			// the next scroll to the bottom only shows the toast.
			if (pileList != null && pileList.size() == messageCount
					&& messageCount != 0) {
				ToastM.showShort(PilePhoneActivity.this,"没有更多数据");
				return;
			} else {
				++pageIndex;// 点到底部时显示数据
			}
		}
		// A new dialog is made per fetch and stored in the field, so handler closes the one
		// belonging to the fetch that just ended.
		loadingDialog = new LoadingDialog(PilePhoneActivity.this);
		loadingDialog.showDialog();
		Thread thread = new Thread(rnGetPile);
		if (stopFlag) {
			thread.start();
			stopFlag = false;
		}

	}

	Runnable rnGetPile = new Runnable() {

		@Override
		public void run() {
			try {
				// Runs on the worker thread, so this network call does not block the UI.
				String pileJsonStringWp = TwentyService.CreateTwentyService()
						.getPile(placeId, searchContent, pageIndex, pageSize);
				PagingData<Pile> pd = ConvertBllM.toPagingData(
						pileJsonStringWp, Pile.class);

				// A non-empty error from the parsed result means the page was not usable.
				if (!pd.getError().equals("")) {
					ToastM.showShort(PilePhoneActivity.this, pd.getError());
					// The page was not loaded, so the next request asks for it again.
					if (pageIndex > 1)
						pageIndex--;
				} else {
					messageCount = pd.getTotal();
					// Page 1 replaces the list, so a refresh or new search shows no stale rows;
					// later pages append. The list is changed on the main thread, where the list
					// view reads it, and its adapter is told at once.
					ListM.postPage(handler, pileList, pd.getObjects(), pageIndex == 1, pileAdapter);
				}
			} catch (Exception ex) {
				LogM.writeE("GetPile", ex);
				ToastM.showShort(PilePhoneActivity.this, "无法连接到服务器~~~");
				// The page was not loaded, so the next request asks for it again.
				if (pageIndex > 1)
					pageIndex--;
			} finally {
				// Sent whether the fetch succeeded, failed or threw, so the refresh state and
				// dialog are always cleared; stopFlag is reset afterwards to allow the next
				// request.
				handler.sendEmptyMessage(0);
				stopFlag = true;
			}

		}
	};

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs on the main
	 * thread and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			try {
				// Built only on the first message and bound to pileList itself, so later changes
				// to that list appear after notifyDataSetChanged.
				if (pileAdapter == null) {
					pileAdapter = new CommonAdapter<Pile>(PilePhoneActivity.this,
							R.layout.item_pilephone, pileList) {

						@Override
						public void convert(ViewHolder holder,
								final Pile t) {
							holder.setText(R.id.tv_name, t.getName());
							holder.setText(R.id.tv_telephone,
									t.getTelephone());
							ButtonM btnCall = holder
									.getView(R.id.btnm_call);
							btnCall.setFillet(true);
							btnCall.setBackColor(getResources().getColor(
									R.color.mainColor));
							btnCall.setTextColori(getResources().getColor(
									android.R.color.white));
							btnCall.setTextColorSelected(getResources()
									.getColor(R.color.textSelected));
							btnCall.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Dials the number RegexM.findTelephone returns for the row's
									// telephone text, via a dialog.
									CallM.callToNumberInDialog(
											PilePhoneActivity.this,
											RegexM.findTelephone(t.getTelephone()));
									// 记录拨打电话的动作
									if (!(Boolean) SharePreferencesM.get(
											PilePhoneActivity.this, "isVistor",
											true)) {
										LocalService
												.CreateLocalService()
												.saveLogTrack(
														PilePhoneActivity.this,
														"pile_call",
														"拨打电话",
														GlobalVariable.Region,
														RegexM.findTelephone(t
																.getTelephone()));
									}
								}
							});
						}

					};
					plvPile.setAdapter(pileAdapter);
				}
				pileAdapter.notifyDataSetChanged();
			} catch (Exception ex) {
				LogM.writeE("GetMessage", ex);
			} finally {
				// Runs even if building or notifying the adapter throws, so the list never stays
				// in its refreshing state.
				plvPile.onRefreshComplete();// 刷新状态
				loadingDialog.disMissDialog();
			}
		}
	};
	
	
}
