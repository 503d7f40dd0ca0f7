/*
 * Shows a paged list of shared messages, filtered by a row of business-type cells, and does every
 * load on a background thread: MessageInitThread on create; MessageRefreshThread on pull-down,
 * search, a new-message tap, a returned add result or a pending HomeReceiver mark; and
 * MessageMoreThread when scrolling stops at the list end. The paging state lives in shared
 * preferences under pageSize and currentPager. initViews and onDestroy reset these to 10 and 1,
 * the scroll handler increments the page, and initRequestParams reads them when loadMessages
 * builds the query. Each load path clears stopped just before starting its thread. onResume
 * registers the home and subscribe receivers and starts a polling thread; onPause unregisters both
 * receivers and clears the polling thread's running flag.
 */
package com.velberia.share_android_2.activitys;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velberia.control.util.StringManage;
import com.velberia.share_android_2.core.global.AppConfig;
import com.velberia.share_android_2.core.model.user.PasswordResult;
import com.velberia.share_android_2.backstage.customs.listView.RTPullListView;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractMenuActivity;
import com.velberia.share_android_2.backstage.receivers.HomeReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * ListView使用的是自定义的 RTPullListView
 */
public class ShareMessageActivity extends AbstractMenuActivity implements
		AbsListView.OnScrollListener, com.velberia.share_android_2.backstage.customs.listView.OnRefreshListener {

	/**
	 * Pull-to-refresh list; onScroll copies the scroll position into its public firstVisibleItem,
	 * pendingOffset and bottomOffset fields.
	 */
	public RTPullListView messageList;
	public Button searchButton, advancedSearchButton, addMessageButton, newMessageButton;
	public TextView flussWallText, subscribeCountText;

	public HorizontalScrollView busiTypeScroll;
	public GridView busiTypeGrid;

	public View loadMoreView;
	public Button loadMoreButton;
	public ProgressBar loadMoreProgress;

	public com.velberia.share_android_2.backstage.customs.adapter.BusiTypeAdapter busiTypeAdapter;

	private MessageSubscribeReceiver subscribeReceiver;

	public int lastVisibleItem; // 最后可见Item的位置
	public HomeReceiver homeReceiver;
	public IntentFilter homeFilter;
	public int moreDataThreshold = 500; // 数据总量阈值，列表总数达到该值时提示已全部加载

	public com.velberia.share_android_2.backstage.thread.message.MessageInitThread initTask;
	public com.velberia.share_android_2.backstage.thread.message.MessageRefreshThread refreshTask;
	public com.velberia.share_android_2.backstage.thread.message.MessageMoreThread moreDataTask;
	public com.velberia.share_android_2.backstage.thread.message.MessagePollingThread pollingTask = null;

	/**
	 * Created together with the activity; onDestroy removes queued posts of the task runnables
	 * from it and then drops the reference.
	 */
	public com.velberia.share_android_2.backstage.handler.message.ShareMessageHandler uiHandler = new com.velberia.share_android_2.backstage.handler.message.ShareMessageHandler(this);

	public com.velberia.share_android_2.core.dao.message.MessageDao messageLoader;
	public com.velberia.share_android_2.core.model.message.MessageResult messageResult;
	public com.velberia.share_android_2.core.model.message.MessageRequest requestParams;

	public com.velberia.share_android_2.core.model.message.ShareInfo shareInfo;

	/**
	 * Holds the MessageItem objects from the last loadMessages call, numbered from 1; replaced by
	 * a new list on every call and cleared in onDestroy.
	 */
	public ArrayList messages;

	public com.velberia.share_android_2.backstage.customs.adapter.MessageAdapter messageAdapter;

	public void initViews() {
		messageList = (RTPullListView) findViewById(R.id.lv_share_message_messages);
		searchButton = (Button) findViewById(R.id.iv_share_message_search); // 搜索
		advancedSearchButton = (Button) findViewById(R.id.iv_share_message_advanced_search); // 高级搜索
		addMessageButton = (Button) findViewById(R.id.iv_share_message_add); // 信息录入
		newMessageButton = (Button) findViewById(R.id.bt_message_new); // 新信息提示
		flussWallText = (TextView) findViewById(R.id.tv_share_message_fluss_wall); // 飞漫墙文字
		subscribeCountText = (TextView) findViewById(R.id.tv_share_message_subscribe_count); // 预订未读数量
		
		// 加载更多的布局
		loadMoreView = getLayoutInflater().inflate(R.layout.share_message_load_more, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.bt_list_view_more_data);
		loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.pb_list_view_more_data_bar);
		loadMoreProgress.setClickable(false);
		
		// Every time the views are built, paging restarts at page 1 with 10 items per page;
		// initRequestParams reads these keys back.
		prefsEditor = sharedPrefs.edit(); // 分页参数
		prefsEditor.putInt("pageSize", 10);
		prefsEditor.putInt("currentPager", 1);
		prefsEditor.commit();
		
		// 业务列表
		busiTypeScroll = (HorizontalScrollView) findViewById(R.id.hsv_busi_type);
		busiTypeGrid = (GridView) findViewById(R.id.gv_busi_type);
		
		// 业务类型
		PasswordResult passwordResult = AppConfig.passwordResult;
		// The business-type row is set up only when the login result is present and lists at least
		// one type; otherwise the scroll view keeps its layout visibility.
		if (passwordResult != null) {
			int count = passwordResult.getBusiTypes().size();
			if (count > 0) {
				// Base cell width chosen by screen size, falling back to 18 on small screens; each
				// size needs both width and height at its threshold, so a 1080x1700 screen gets
				// 36.
				int busiTypeCellWidth = 18;
				DisplayMetrics dm = getResources().getDisplayMetrics();
				if (dm.widthPixels >= 1000 && dm.heightPixels >= 1800) busiTypeCellWidth = 55;
				else if (dm.widthPixels >= 700 && dm.heightPixels >= 1000) busiTypeCellWidth = 36;
				else if (dm.widthPixels >= 480 && dm.heightPixels >= 800) busiTypeCellWidth = 27;
				// The grid is as wide as all its columns together, e.g. 5 types on a 1080x1920
				// screen give 5 × 55 × 4 = 1100 px, with each column 220 px, which is also the
				// width handed to the adapter.
				int gridViewWidth = count * busiTypeCellWidth * 4;
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(gridViewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
				busiTypeGrid.setLayoutParams(layoutParams);
				busiTypeGrid.setNumColumns(count);
				busiTypeAdapter = new com.velberia.share_android_2.backstage.customs.adapter.BusiTypeAdapter(this, passwordResult.getBusiTypes(), busiTypeCellWidth * 4);
				busiTypeGrid.setAdapter(busiTypeAdapter);
				busiTypeGrid.setOnItemClickListener(new com.velberia.share_android_2.backstage.listener.message.BusiTypeItemClickListener(this));
				busiTypeScroll.setVisibility(View.VISIBLE);
			}
		}
		
		// 清除偏好设置中的广播标记
		if (!StringManage.isEmpty(sharedPrefs.getString("HomeReceiver", ""))) {
			// A leftover HomeReceiver mark is removed here, so the first onResume after creation
			// does not start an extra refresh on top of the init thread.
			prefsEditor = sharedPrefs.edit(); // 重置广播信息
			prefsEditor.remove("HomeReceiver");
			prefsEditor.commit();
		}
		
		// Clicks on search, add, advanced search and the new-message button all go to onClick
		// below; pulling the list down calls onRefresh.
		searchButton.setOnClickListener(this);
		addMessageButton.setOnClickListener(this);
		advancedSearchButton.setOnClickListener(this);
		newMessageButton.setOnClickListener(this);
		messageList.setonRefreshListener(this);
	}

	/**
	 * Builds a fresh list from one MessageDao query that uses the parameters from
	 * initRequestParams; if the query or parsing throws, messages stays as the new empty list.
	 */
	public void loadMessages() throws IOException, ParserConfigurationException, SAXException {
		messages = new ArrayList();
		initRequestParams();
		messageLoader = new com.velberia.share_android_2.core.dao.message.MessageDao(this);
		messageResult = messageLoader.query(requestParams);
		// 数据加载成功后，更新序号
		int number = 0;
		Iterator iterator = messageResult.getMessages().iterator();
		while (iterator.hasNext()) {
			com.velberia.share_android_2.core.model.message.MessageItem message = (com.velberia.share_android_2.core.model.message.MessageItem)iterator.next();
			number += 1;
			message.setNumber(number);
			messages.add(message);
		}
	}

	/**
	 * Builds the query from the stored login id, the stored password passed through des.decrypt,
	 * and the paging keys. When in_out is -1, meaning it was never stored, the code scans the
	 * business types in AppConfig.passwordResult for one whose name equals the waipai string and
	 * uses its id. If none matches, inOut stays unset and the method returns early after the same
	 * two query settings. AppConfig.passwordResult must be set on that path.
	 */
	public void initRequestParams() {
		requestParams = new com.velberia.share_android_2.core.model.message.MessageRequest();
		requestParams.setUserId(sharedPrefs.getString("loginUserId", ""));
		requestParams.setPassword(des.decrypt(sharedPrefs.getString("loginPassword", "")));
		requestParams.setPageSize(sharedPrefs.getInt("pageSize", 10));
		requestParams.setCurrentPage(sharedPrefs.getInt("currentPager", 1));
		int inOut = sharedPrefs.getInt("in_out", -1);
		if (inOut == -1) {
			com.velberia.share_android_2.core.model.user.BusiType busiType;
			Iterator typeIterator = AppConfig.passwordResult.getBusiTypes().iterator();
			do {
				if (!typeIterator.hasNext()) {
					requestParams.setQueryFlag("0");
					requestParams.setQueryType("0");
					return;
				}
				if (!(busiType = (com.velberia.share_android_2.core.model.user.BusiType)typeIterator
						.next()).getName().equals(getResources().getString(R.string.waipai))) {
					continue;
				}
				requestParams.setInOut(busiType.getId());
				break;
			} while (true);
		} else {
			// A stored in_out value takes precedence over the name lookup.
			requestParams.setInOut(sharedPrefs.getInt("in_out", -1));
		}
		requestParams.setQueryFlag("0");
		requestParams.setQueryType("0");
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// stopped is cleared before every load thread starts, the same way in each path below.
		stopped = false;
		refreshTask = new com.velberia.share_android_2.backstage.thread.message.MessageRefreshThread(this);
		refreshTask.start();
	}

	// 注册广播接收器
	public void registerSubscribeReceiver() {
		// The null check means repeated onResume calls register at most one subscribe receiver;
		// onPause unregisters it and nulls the field, so the next resume registers it again.
		if (null == subscribeReceiver) {
			subscribeReceiver = new MessageSubscribeReceiver(this);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(getResources().getString(R.string.action_message_subscribe));
			registerReceiver(subscribeReceiver, intentFilter);
		}
	}

	/**
	 * 
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            返回码
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 3001 is the one onClick uses to start AddMessageActivity; result 5001 from
		// it reloads the list with the progress dialog shown, and any other result does nothing
		// here.
		switch (requestCode) {

		case 3001:
			switch (resultCode) {
			case 5001: // 添加信息
				progressDialog.show(this);
				stopped = false;
				refreshTask = new com.velberia.share_android_2.backstage.thread.message.MessageRefreshThread(this);
				refreshTask.start();
				break;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 系统退出提示
	 */
	@Override
	public void onBackPressed() {
		// Back does not leave the screen directly; it asks for confirmation, and both the confirm
		// and the cancel listener receive this activity.
		com.velberia.share_android_2.backstage.customs.dialog.CustomDialogBuilder builder = new com.velberia.share_android_2.backstage.customs.dialog.CustomDialogBuilder(
				this);
		builder.setMessage(R.string.exit_system_message);
		builder.setTitle(R.string.exit_system_title);
		builder.setPositiveButton(R.string.exit_system_positive, new ShareMessageExitConfirmListener(this));
		builder.setNegativeButton(R.string.exit_system_negative, new ShareMessageExitCancelListener(this));
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_share_message_search: // 搜索
			progressDialog.show(this);
			stopped = false;
			refreshTask = new com.velberia.share_android_2.backstage.thread.message.MessageRefreshThread(this);
			refreshTask.start();
			break;

		case R.id.iv_share_message_advanced_search: // 有预订时直接跳到我的预订列表，否则跳到高级搜索
			// 高级搜索
			if (activityPrefs.getInt("message_subScribe_count", 0) > 0) {
				// A stored subscription count above zero sends this button to the subscription
				// list, tagged with lastActivity "live"; at zero it opens advanced search with a
				// slide-in animation.
				Intent intent = new Intent(this, MySubscribeMessageActivity.class);
				intent.putExtra("lastActivity", "live");
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, AdvancedSearchActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_in_righttoleft_alpha, R.anim.anim_out_righttoleft_alpha);
			}
			break;

		case R.id.iv_share_message_add: // 信息录入
			Intent intent = new Intent();
			intent.setClass(this, AddMessageActivity.class);
			// Started for a result with code 3001 so that onActivityResult can refresh the list
			// after a message is added.
			startActivityForResult(intent, 3001);
			overridePendingTransition(R.anim.anim_in_righttoleft_alpha, R.anim.anim_out_righttoleft_alpha);
			break;

		case R.id.bt_message_new: // 新信息提示
			// 直接访问网络(加载新数据)
			newMessageButton.setVisibility(View.GONE);
			progressDialog.show(this);
			stopped = false;
			refreshTask = new com.velberia.share_android_2.backstage.thread.message.MessageRefreshThread(this);
			refreshTask.start();
			break;

		default:
			// Any other id is passed to the base class handler.
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_message);
		setupBottomMenu(SHARE_MESSAGE_ACTIVITY);
		initViews();
		// The dialog is shown before MessageInitThread starts; the first page comes from that
		// thread, because initViews has already removed any HomeReceiver mark that onResume would
		// act on.
		progressDialog.show(this);
		stopped = false;
		initTask = new com.velberia.share_android_2.backstage.thread.message.MessageInitThread(this);
		initTask.start();

	}

	@Override
	protected void onDestroy() {
		// Leaving the screen restores paging to page 1 of 10, zeroes messageId and empties the
		// HomeReceiver mark, so the next creation starts from the first page.
		prefsEditor = sharedPrefs.edit(); // 重置分页和订阅信息
		prefsEditor.putInt("pageSize", 10);
		prefsEditor.putInt("currentPager", 1);
		prefsEditor.putInt("messageId", 0);
		prefsEditor.putString("HomeReceiver", "");
		prefsEditor.commit();
		// 消息数清空
		if (messages != null) {
			messages.clear();
			messages = null;
		}
		if (initTask != null) {
			// removeCallbacks only drops posts of that runnable still queued on the handler; it
			// does not stop a thread that is already running.
			uiHandler.removeCallbacks(initTask);
			initTask = null;
		}
		if (refreshTask != null) {
			uiHandler.removeCallbacks(refreshTask);
			refreshTask = null;
		}
		if (moreDataTask != null) {
			uiHandler.removeCallbacks(moreDataTask);
			moreDataTask = null;
		}
		if (uiHandler != null) uiHandler = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 注销广播接收器
		if (homeReceiver != null) {
			unregisterReceiver(homeReceiver);
			homeReceiver = null;
		}
		if (null != subscribeReceiver) {
			unregisterReceiver(subscribeReceiver);
			subscribeReceiver = null;
		}
		// The polling thread is only signalled through its running flag; onResume creates and
		// starts a new one every time.
		if (null != pollingTask) pollingTask.running = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 注册广播接收器
		if (homeReceiver == null) {
			// Receiver and filter are created together when the receiver is absent; onPause nulls
			// the receiver, so both are rebuilt on each resume.
			homeReceiver = new HomeReceiver(this);
			homeFilter = new IntentFilter();
		}
		homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homeReceiver, homeFilter);
		// 如果偏好设置中有监听的广播数据信息，则重置刷新
		if (!StringManage.isEmpty(sharedPrefs.getString("HomeReceiver", ""))) {
			// A non-empty HomeReceiver mark triggers one refresh; the mark is removed first so it
			// fires only once.
			progressDialog.show(this);
			prefsEditor = sharedPrefs.edit(); // 重置广播信息
			prefsEditor.remove("HomeReceiver");
			prefsEditor.commit();
			stopped = false;
			refreshTask = new com.velberia.share_android_2.backstage.thread.message.MessageRefreshThread(this);
			refreshTask.start();
		}

		// 创建全局线程任务-轮询
		pollingTask = new com.velberia.share_android_2.backstage.thread.message.MessagePollingThread(this);
		pollingTask.start();

		registerSubscribeReceiver();

		// The unread subscription badge shows its number when the count is non-zero and is hidden
		// at zero.
		int subScribeCount = activityPrefs.getInt("message_subScribe_count", 0);
		if (subScribeCount != 0) {
			subscribeCountText.setVisibility(View.VISIBLE);
			subscribeCountText.setText(subScribeCount + "");
		} else subscribeCountText.setVisibility(View.GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// pendingOffset is the last visible position, e.g. first row 4 with 6 rows visible gives
		// 9.
		messageList.firstVisibleItem = firstVisibleItem;
		messageList.pendingOffset = messageList.firstVisibleItem + visibleItemCount - 1;
		messageList.bottomOffset = visibleItemCount;
		// When the first visible row is 1 and the header is not shown, the list snaps back to row
		// 0.
		if (messageList.firstVisibleItem == 1) {
			if (!messageList.headerShown) {
				messageList.setSelection(0);
			}
		}
		// Read by onScrollStateChanged to detect that the end of the list is in view.
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		// 加载完所有数据后提示
		if (totalItemCount == moreDataThreshold + 1) {
			// Fires only when the list reports exactly one more than moreDataThreshold items, e.g.
			// 501 with the default 500; any other count shows nothing.
			Toast.makeText(this, R.string.progress_bar_more_data_all, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more when scrolling stops with the last visible position one past the adapter
		// count, e.g. 10 messages and position 11, unless moreDataTask is still running. The page
		// number is bumped before the thread starts so it requests the next page. messageAdapter
		// must already be set.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleItem - 1 == messageAdapter.getCount()
				&& (moreDataTask == null || !moreDataTask.isAlive())) {
			// The footer swaps its button for the progress bar while the next page loads.
			loadMoreProgress.setVisibility(View.VISIBLE);
			loadMoreButton.setVisibility(View.GONE);
			prefsEditor = sharedPrefs.edit(); // 更新分页参数
			prefsEditor.putInt("currentPager", sharedPrefs.getInt("currentPager", 1) + 1);
			prefsEditor.commit();
			stopped = false;
			moreDataTask = new com.velberia.share_android_2.backstage.thread.message.MessageMoreThread(this);
			moreDataTask.start();
		}
	}

}
