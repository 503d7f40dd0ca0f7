/*
 * Shows the items that match the way held in SelectedWayHolder, page by page. The pageSize and
 * currentPager values in sharedPrefs hold the shared paging state. initViews and the refresh
 * button reset them to 10 and 1, and scrolling to the end bumps currentPager and starts
 * LoadMoreUsualWaysTask. fillQueryParams reads them back for each query, and loadUsualWays runs
 * that query through ItemLoader and numbers the items.
 */
package com.velberia.share_android_2.activitys.usualway;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velberia.share_android_2.activitys.R;
import com.velberia.share_android_2.backstage.customs.adapter.SelectedWay;
import com.velberia.share_android_2.backstage.customs.adapter.UsualWayPagedAdapter;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.handler.usualway.ViewUsualWayHandler;
import com.velberia.share_android_2.backstage.holder.usualway.SelectedWayHolder;
import com.velberia.share_android_2.backstage.task.usualway.LoadMoreUsualWaysTask;
import com.velberia.share_android_2.backstage.task.usualway.LoadViewWaysTask;
import com.velberia.share_android_2.backstage.task.usualway.RefreshUsualWaysTask;
import com.velberia.share_android_2.core.model.usualway.ItemQueryResult;
import com.velberia.share_android_2.core.model.usualway.QueryParams;
import com.velberia.share_android_2.core.model.usualway.UsualWayItem;
import com.velberia.share_android_2.core.service.search.ItemLoader;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ViewUsualWayActivity extends AbstractActivity implements
		OnScrollListener {
	// 显示变量
	public ListView listView;
	public View footerView;
	public TextView titleView;
	public Button moreButton;
	public ProgressBar progressBar;
	public Button refreshButton;
	// 数据变量
	public int lastVisibleIndex;// 最后一个可见项的位置
	/**
	 * Upper bound on listed items; onScroll removes the footer once the list holds this many items
	 * plus the footer.
	 */
	public int pageLimit = 500;
	public ArrayList usualWays;
	public ItemQueryResult itemResult;
	public UsualWayPagedAdapter listAdapter;
	public QueryParams queryParams = new QueryParams();
	public ItemLoader itemLoader;
	public LoadViewWaysTask loadTask;
	public LoadMoreUsualWaysTask loadMoreTask;
	public RefreshUsualWaysTask refreshTask;
	public ViewUsualWayHandler handler = new ViewUsualWayHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewusualway);
		initViews();
		progressDialog.show(this);

		stopped = false;
		refreshTask = new RefreshUsualWaysTask(this);
		refreshTask.start();
	}

	public void initViews() {
		listView = (ListView) findViewById(R.id.lv_usualways);
		titleView = (TextView) findViewById(R.id.tv_top_title);
		refreshButton = (Button) findViewById(R.id.bt_top_fress);

		// SelectedWayHolder.selectedWay must be set before this screen opens; it is dereferenced
		// here and in fillQueryParams without a null check.
		titleView.setText(SelectedWayHolder.selectedWay.titleView.getText().toString());
		footerView = getLayoutInflater().inflate(
				R.layout.share_message_load_more, null);
		moreButton = (Button) footerView
				.findViewById(R.id.bt_list_view_more_data);
		progressBar = (ProgressBar) footerView
				.findViewById(R.id.pb_list_view_more_data_bar);
		progressBar.setClickable(false);

		// 设置分页参数
		prefsEditor = sharedPrefs.edit();
		prefsEditor.putInt("pageSize", 10);
		prefsEditor.putInt("currentPager", 1);
		// commit writes synchronously, so the refresh task started in onCreate reads page 1 with a
		// size of 10.
		prefsEditor.commit();
	}

	public void loadUsualWays() throws IOException,
			ParserConfigurationException, SAXException {
		// A fresh list is built on every call; if the loader returns null, the list stays empty.
		// Numbering restarts at 1 on each call, so with a page size of 10, page 2's items are also
		// numbered 1 to 10.
		usualWays = new ArrayList();
		fillQueryParams();
		itemLoader = new ItemLoader(this);
		itemResult = itemLoader.loadItems(queryParams);
		if (itemResult != null) {
			int num = 0;
			ArrayList<UsualWayItem> results = itemResult.getItems();
			for (UsualWayItem w : results) {
				num += 1;
				w.setIndex(num);
				usualWays.add(w);
			}
		}
	}

	public void fillQueryParams() {
		if (queryParams == null) {
			queryParams = new QueryParams();
		}
		// The user id, the decrypted password and the paging values all come from sharedPrefs,
		// with the paging values falling back to size 10 and page 1.
		queryParams.setUserId(sharedPrefs.getString("loginUserId", ""));
		queryParams.setPassword(des.decrypt(sharedPrefs.getString("loginPassword", "")));
		queryParams.setPageSize(sharedPrefs.getInt("pageSize", 10));
		queryParams.setCurrentPage(sharedPrefs.getInt("currentPager", 1));
		SelectedWay way = SelectedWayHolder.selectedWay;
		queryParams.setKeyword(way.keywordView.getText().toString());
		queryParams.setFromProvince(way.fromProvince);
		queryParams.setFromCity(way.fromCity);
		queryParams.setToProvince(way.toProvince);
		queryParams.setToCity(way.toCity);
		queryParams.setSourceType(way.sourceType);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_in_lefttoright_alpha,
				R.anim.anim_out_lefttoright_alpha);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			this.onBackPressed();
			break;
		case R.id.bt_top_fress:
			// Refresh resets paging to page 1 before the new task starts, so the first page is
			// fetched again.
			prefsEditor = sharedPrefs.edit();
			prefsEditor.putInt("pageSize", 10);
			prefsEditor.putInt("currentPager", 1);
			prefsEditor.commit();
			stopped = false;
			refreshTask = null;
			refreshTask = new RefreshUsualWaysTask(this);
			refreshTask.start();
			Toast.makeText(this, R.string.fressing, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when the list is idle, the last visible position is one past the
		// adapter's items, and no load-more thread is still alive. Example: 10 items at positions
		// 0 to 9 and a row at 10 give lastVisibleIndex 10, which equals getCount() 10.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == listAdapter.getCount()
				&& (loadMoreTask == null || !loadMoreTask.isAlive())) {
			progressBar.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.GONE);

			prefsEditor = sharedPrefs.edit();
			// The page number is stored before the task starts because fillQueryParams reads
			// currentPager from sharedPrefs; from page 1 this stores 2.
			int currentPager = sharedPrefs.getInt("currentPager", 1) + 1;
			prefsEditor.putInt("currentPager", currentPager);
			prefsEditor.commit();
			stopped = false;
			loadMoreTask = new LoadMoreUsualWaysTask(this);
			loadMoreTask.start();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: a first visible position of 3 and 8 visible rows give lastVisibleIndex 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		// 501 rows means 500 items plus the footer. Removing the footer drops the total to 500, so
		// this stops matching, and lastVisibleIndex can no longer reach getCount(), so no further
		// load-more starts.
		if (totalItemCount == pageLimit + 1) {
			listView.removeFooterView(footerView);
			Toast.makeText(this, R.string.progress_bar_more_data_all,
					Toast.LENGTH_LONG).show();
		}
	}
}
