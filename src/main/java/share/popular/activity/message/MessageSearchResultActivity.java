/*
 * Runs a paged search over messages, using the query text and type from the launching intent, and
 * shows the results in a pull-to-refresh list. requestMessage picks the page number, shows a
 * loading dialog and starts rnMessage on a worker thread. The worker builds the query string,
 * fetches and converts one page, and posts to handlerWp. On the main thread, handlerWp creates the
 * adapter once, toggles the empty-result button, ends the refresh and closes the dialog.
 * pageIndex, messageCount, messageList and stopFlag are shared between the worker and the main
 * thread.
 */
package share.popular.activity.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velberia.share_android_2.activitys.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import share.popular.activity.BaseActivity;
import share.popular.activity.login.LoginActivity;
import share.popular.adapter.MessageListAdapter;
import share.popular.bean.common.PagingData;
import share.popular.bean.vo.message.ListMessage;
import share.popular.business.ConvertBllM;
import share.popular.business.TwentyService;
import share.popular.cache.GlobalVariable;
import share.popular.customcontrol.ButtonM;
import share.popular.customcontrol.TitleBarM;
import share.popular.customcontrol.TitleBarM.OnClickListenerL;
import share.popular.dialog.LoadingDialog;
import share.popular.tools.ListM;
import share.popular.tools.LogM;
import share.popular.tools.SharePreferencesM;
import share.popular.tools.ToastM;
import share.popular.tools.ViewHolder;

@SuppressLint("HandlerLeak")
public class MessageSearchResultActivity extends BaseActivity {
	
	private TitleBarM tbTitle;
	private LoadingDialog loadingDialog;
	
	// 当前显示页码
	private int pageIndex = 1;
	// 每页显示总数
	private int pageSize = 10;
	// 总记录
	private List<ListMessage> messageList = new ArrayList<ListMessage>();
	// 总数量
	private int messageCount = 0;
	// 帖子列表适配器
	private MessageListAdapter msgAdapter = null;
	// 帖子列表控件
	private PullToRefreshListView plvMessages = null;
	// 线程启动标志位
	private Boolean stopFlag = true;
	
	// 搜索类型，由启动方通过Intent传入
	private int type = 0;
	/**
	 * Taken from the intent; it is shown as the title and URL-encoded into the query.
	 */
	private String searchInfo;
	private ButtonM btnMessageNone;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_search_result);
		init();
		initData();
	}

	@Override
	protected void init() {
		tbTitle = (TitleBarM) findViewById(R.id.tbm_Title);
		tbTitle.setLeftText("返回");
		tbTitle.setLeftBackImage(R.drawable.btn_back);
		tbTitle.setLeftBackImageSeleted(R.drawable.btn_back_pressed);
		tbTitle.setOnClickLisenerL(new OnClickListenerL() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		plvMessages = (PullToRefreshListView) findViewById(R.id.plv_message);
		// 下拉当前列表数据刷新
		plvMessages.setOnRefreshListener(new OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The current date and time, abbreviated, become the pull header's last-updated
				// label before page 1 is reloaded.
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				requestMessage(false);
			}
		});
		// 上拉更新以获取更多数据
		plvMessages.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// This fires each time the last row comes into view; requestMessage decides
				// whether a next page exists.
				requestMessage(true);
			}
		});
		
		btnMessageNone = (ButtonM) findViewById(R.id.btnm_message_none);
		btnMessageNone.setTextColori(getResources().getColor(R.color.mainColor));
		btnMessageNone.setTextColorSelected(getResources().getColor(R.color.textSelected));
		btnMessageNone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Retries from page 1 when the empty-result button is tapped.
				requestMessage(false);
			}
		});
	}

	@Override
	protected void initData() {
		searchInfo = getIntent().getStringExtra("searchInfo");
		type = getIntent().getIntExtra("type", 0);
		
		tbTitle.setTitleText(searchInfo);
		requestMessage(false);
	}
	
	// 请求搜索结果，isNextPage为true时加载下一页
	public void requestMessage(boolean isNextPage) {
		// Only one fetch runs at a time: stopFlag is false while rnMessage runs and reset in its
		// finally. A call made meanwhile changes no page number and shows no dialog.
		if (!stopFlag)
			return;
		// 第一页
		if (!isNextPage) {
			pageIndex = 1;
		}
		// 下一页
		else {
			// 判斷是否有下一頁數據
			if ((messageList != null && messageList.size() == messageCount) && messageCount != 0) {
				ToastM.showShort(this, "没有更多数据");
				return;
			}
			// The page is advanced before the fetch; rnMessage steps it back if that page fails to
			// load.
			pageIndex = pageIndex + 1;
		}

		// Each accepted call creates a new dialog, and handlerWp closes the one held in this
		// field.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.showDialog();

		Thread thread = new Thread(rnMessage);
		// The thread is started only while stopFlag is true, and the flag is cleared right after
		// start.
		if (stopFlag) {
			thread.start();
			stopFlag = false;
		}
	}
	// 获取服务端搜索结果
	Runnable rnMessage = new Runnable() {
		@Override
		public void run() {
			try {
				//查询条件
				StringBuilder search = new StringBuilder();
				// Each parameter begins with '&', and only the search text is URL-encoded, as
				// UTF-8; type 2 gives "&search.type=2&search.splitContent=…&search.regionId=…".
				search.append("&search.type=" + type);
				search.append("&search.splitContent=" + URLEncoder.encode(searchInfo, "UTF-8"));
				search.append("&search.regionId=" + GlobalVariable.Region);
				
				// pageIndex here is the value requestMessage set, with pageSize fixed at 10 per
				// page.
				String messageJsonStringWp = TwentyService.CreateTwentyService().getMessage(search.toString(), pageIndex, pageSize);
				PagingData pd = ConvertBllM.toPagingData(messageJsonStringWp, ListMessage.class);
				// An empty error string means success; any other text is shown to the user as is.
				if (!pd.getError().equals("")) {
					ToastM.showShort(MessageSearchResultActivity.this, pd.getError());
					// The page was not loaded, so the next request asks for it again.
					if (pageIndex > 1)
						pageIndex--;
				}
				else {
					// 当前数据总数量
					messageCount = pd.getTotal();
					
					// Page 1 replaces the list, which is how a pull-down refresh resets it. Later
					// pages append. The list is changed on the main thread, where the list view
					// reads it, and its adapter is told at once.
					ListM.postPage(handlerWp, messageList, (ListMessage[])pd.getObjects(), pageIndex == 1, msgAdapter);
				}
			} catch (Exception e) {
				LogM.writeE("GetMessage", e);
				ToastM.showShort(MessageSearchResultActivity.this, "无法连接到服务器~~~");
				// The page was not loaded, so the next request asks for it again.
				if (pageIndex > 1)
					pageIndex--;
			} finally {
				// Sent in finally, so the refresh ends and the dialog closes after success, a
				// service error or an exception alike.
				handlerWp.sendMessage(new Message());
				
				// Cleared only after the message is posted, which lets the next request start.
				stopFlag = true;
			}
		}
	};
	// 展示搜索结果列表数据的Handler
	Handler handlerWp = new Handler() {
		public void handleMessage(Message message) {
			try {
				// The adapter is built on the first message and kept; it wraps messageList, which
				// later pages fill.
				if (msgAdapter == null) {
					msgAdapter = new MessageListAdapter(MessageSearchResultActivity.this, R.layout.item_message, messageList);
					plvMessages.setAdapter(msgAdapter);
					plvMessages.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
							
							Intent intent = null;
							// 游客需先登录才能查看详情
							if ((boolean) SharePreferencesM.get(MessageSearchResultActivity.this, "isVistor", true)) {
								ToastM.showShort(MessageSearchResultActivity.this, "请先登录");
								intent = new Intent(MessageSearchResultActivity.this, LoginActivity.class);
								intent.putExtra("visitorLoginSuccess", 1);
							} else {
								// The row view's tag is read as a ViewHolder, whose own tag holds
								// the row's ListMessage; its messageId opens the detail screen.
								ViewHolder vh = (ViewHolder) v.getTag();
								ListMessage messageModel = (ListMessage) vh.getTag();
								intent = new Intent(MessageSearchResultActivity.this, MessageDetailActivity.class);
								intent.putExtra("messageId", messageModel.getMessageId());
							}
							startActivity(intent);
						}
					});
				}
				// 显示记录为空
				if (messageCount > 0) {
					// A failed request leaves messageCount unchanged, so the empty-result button
					// keeps its previous state.
					btnMessageNone.setVisibility(View.GONE);
				} else {
					btnMessageNone.setVisibility(View.VISIBLE);
				}
				
				msgAdapter.notifyDataSetChanged();

			} catch (Exception e) {
				LogM.writeE("GetMessage", e);
			} finally {
				// Call onRefreshComplete when the list has been refreshed.
				plvMessages.onRefreshComplete();
				
				// Reached in finally, so the dialog opened by requestMessage closes even if the
				// adapter code throws.
				loadingDialog.disMissDialog();
			}

		}
	};
}
