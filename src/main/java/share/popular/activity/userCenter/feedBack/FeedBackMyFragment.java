/*
 * Shows the signed-in user's own feedback as a paged list, with pull-down refresh and load-more at
 * the last row. requestFeedBack resets or advances pageIndex, shows a shared loading dialog and
 * starts rnGetFeedBack on a new thread. That thread fetches a page of ten for the cached user id,
 * parses it into PagingData and keeps the server total. The rows go into feedBackList through
 * ListM.postPage, and handler builds or refreshes the adapter over that list on the main thread
 * and ends the refresh state.
 */
package share.popular.activity.userCenter.feedBack;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velberia.share_android_2.activitys.R;

import java.util.ArrayList;
import java.util.List;

import share.popular.adapter.FeedBackListAdapter;
import share.popular.bean.common.PagingData;
import share.popular.bean.vo.feedback.ProposeVO;
import share.popular.business.ConvertBllM;
import share.popular.business.TwentyService;
import share.popular.cache.UserCache;
import share.popular.dialog.LoadingDialog;
import share.popular.tools.ListM;
import share.popular.tools.LogM;
import share.popular.tools.ToastM;

/**
 * 意见反馈 我的反馈
 * 
 */
public class FeedBackMyFragment extends Fragment {
	private FragmentActivity mActivity;
	/**
	 * One-based page number, set on the main thread and stepped back by the worker when a next
	 * page fails.
	 */
	private int pageIndex = 1;// 页数
	private int pageSize = 10;// 每页个数

	private LoadingDialog loadingDialog;// 加载进度条

	private PullToRefreshListView plvFeedBack = null;// 列表
	private List<ProposeVO> feedBackList = new ArrayList<ProposeVO>();// 意见反馈集合
	/**
	 * Server total; load-more stops once feedBackList has this many rows.
	 */
	private int feedBackCount = 0;// 总反馈个数
	private FeedBackListAdapter feedBackListAdapter = null;// 适配器

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_feedback_my, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActivity = getActivity();

		initView();
	}

	private void initView() {

		plvFeedBack = (PullToRefreshListView) mActivity.findViewById(R.id.lv_feedback);

		// 下拉刷新
		plvFeedBack.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mActivity.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				requestFeedBack(false);
			}
		});

		// 上拉加载更多
		this.plvFeedBack.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				requestFeedBack(true);
			}
		});

		// The first page is requested as soon as the list is wired up.
		requestFeedBack(false);
	}

	/**
	 * 请求意见反馈数据
	 * 
	 * @param isNextPage
	 *            是否翻页 true：翻页 false：首页
	 */
	public void requestFeedBack(boolean isNextPage) {
		if (!isNextPage) {
			pageIndex = 1;
		} else {
			// With a total of 12 and pages of 10, page 2 brings the list to 12 rows, so the next
			// scroll to the end stops here. Before any reply both values are 0, which also stops
			// load-more.
			if (feedBackList != null && feedBackList.size() == feedBackCount) {
				ToastM.showShort(mActivity, "没有更多数据");
				return;
			}
			pageIndex++;
		}

		// Created once and reused, so repeated requests share one dialog.
		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(mActivity);
		loadingDialog.showDialog();
		new Thread(rnGetFeedBack).start();
	}

	/**
	 * 获取数据线程
	 */
	Runnable rnGetFeedBack = new Runnable() {
		@Override
		public void run() {
			try {
				// 获取当前用户的意见反馈列表
				String feedBackJsonString = TwentyService.CreateTwentyService().getFeedBackList(
						UserCache.userModel.getUserId(), pageIndex, pageSize);
				PagingData pd = ConvertBllM.toPagingData(feedBackJsonString, ProposeVO.class, true);

				if (!pd.getError().equals("")) {
					ToastM.showShort(mActivity, pd.getError());
					// A failed next page is asked for again on the next scroll.
					if (pageIndex > 1)
						pageIndex--;
				} else {
					feedBackCount = pd.getTotal();
					// feedBackList, which the adapter shares, is changed on the main thread, and
					// the adapter is told at once.
					ListM.postPage(handler, feedBackList, (ProposeVO[]) pd.getObjects(), pageIndex == 1, feedBackListAdapter);
				}
			} catch (Exception e) {
				LogM.writeE("GetFeedBack", e);
				if (pageIndex > 1)
					pageIndex--;
			} finally {
				// Always sent, so the refresh spinner is ended even after a failure or exception.
				handler.sendEmptyMessage(0);
				loadingDialog.disMissDialog();
			}
		}
	};

	/**
	 * 在主线程刷新UI
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (feedBackListAdapter == null) {
					// Made on the first reply over feedBackList itself, so later pages only need
					// notifyDataSetChanged.
					feedBackListAdapter = new FeedBackListAdapter(mActivity, R.layout.item_feedback, feedBackList);
					plvFeedBack.setAdapter(feedBackListAdapter);
				}
				feedBackListAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				LogM.writeE("GetFeedBack", e);
			} finally {
				plvFeedBack.onRefreshComplete();
			}
		}
	};
}
