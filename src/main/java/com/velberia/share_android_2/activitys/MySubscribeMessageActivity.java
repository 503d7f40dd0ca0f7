/*
 * Shows subscribed messages in a list that loads further pages as the user scrolls. onCreate and
 * the new-message button start a SubscribeLoadThread, and onScrollStateChanged starts a
 * SubscribeLoadMoreThread when the list rests on its footer row and more items remain.
 * loadMessages builds a SubscribeRequest from shared preferences and AppConfig.initData, queries
 * SubscribeService and sends the result code to SubscribeMessageHandler. A receiver for the
 * subscribe action is registered in onResume and unregistered in onPause. Public fields such as
 * messages, messageResult, messageAdapter and the footer views are shared with the thread and
 * handler classes, which are all given this activity.
 */
package com.velberia.share_android_2.activitys;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velberia.control.util.StringManage;
import com.velberia.share_android_2.backstage.customs.adapter.SubscribeMessageAdapter;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.handler.subscribe.SubscribeMessageHandler;
import com.velberia.share_android_2.backstage.thread.subscribe.SubscribeLoadMoreThread;
import com.velberia.share_android_2.backstage.thread.subscribe.SubscribeLoadThread;
import com.velberia.share_android_2.core.bean.init.InitData;
import com.velberia.share_android_2.core.bean.init.SubscribeType;
import com.velberia.share_android_2.core.bean.message.SubscribeRequest;
import com.velberia.share_android_2.core.bean.message.SubscribeResult;
import com.velberia.share_android_2.core.config.AppConfig;
import com.velberia.share_android_2.core.service.message.SubscribeService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 我的订阅信息
 */
public class MySubscribeMessageActivity extends AbstractActivity implements AbsListView.OnScrollListener {

	/** 新订阅信息按钮 **/
	public Button newMessageButton;
	/** 订阅信息列表 **/
	public ListView messageList;
	/** 订阅信息list **/
	public ArrayList messages;
	/** 订阅信息广播接收者 **/
	private SubscribeMessageReceiver messageReceiver;
	/** 后台数据处理handler **/
	public SubscribeMessageHandler  messageHandler = new 
	SubscribeMessageHandler(this);

	/** 订阅信息请求参数 **/
	public SubscribeRequest messageRequest;
	/** 订阅信息返回数据集合 **/
	public SubscribeResult messageResult;
	/** 订阅信息适配器 **/
	public SubscribeMessageAdapter messageAdapter;
	/** 最后一个可视列表序号 **/
	public int lastVisibleIndex;
	/** 加载更多页面footer视图 **/
	public View footerView;
	/** 加载更多button **/
	public Button moreButton;
	/** 加载更多进度bar **/
	public ProgressBar progressBar;
	/** 最大数据查询数量 **/
	public int maxCount = 500;
	/** 加载更多线程 **/
	public SubscribeLoadMoreThread loadMoreMessageTask;

	/**
	 * 页面视图初始化方法
	 */
	public void initViews() {
		// Also inflates the load-more footer. It is inflated with a null root, so it starts
		// detached, and the button and progress bar below are looked up inside the footer, not in
		// the activity layout.
		messageList = (ListView) findViewById(R.id.lv_share_message_messages);
		newMessageButton = (Button) findViewById(R.id.bt_message_new);
		// 加载更多页面footer视图
		footerView = getLayoutInflater().inflate(R.layout.share_message_load_more, null);
		moreButton = (Button) footerView.findViewById(R.id.bt_list_view_more_data);
		// 加载更多进度bar
		progressBar = (ProgressBar) footerView.findViewById(R.id.pb_list_view_more_data_bar);
		progressBar.setClickable(false);
	}

	/**
	 * 查询订阅信息
	 */
	public void loadMessages() throws IOException, ParserConfigurationException, SAXException {
		// 准备查询参数
		prepareRequest();
		SubscribeService messageService = new SubscribeService(this);
		// A new SubscribeService is created on every call. The request must already be filled by
		// prepareRequest.
		messageResult = messageService.querySubscribe(messageRequest);
		// The handler gets the result code as the message's what value, so the handler's branching
		// depends on the codes the service returns.
		this.messageHandler.sendEmptyMessage(messageResult.getResultCode());
	}

	/**
	 * 订阅信息请求参数设定
	 */
	public void prepareRequest() {
		// A fresh request on each call means nothing carries over from an earlier query. Page size
		// is fixed at 10, type at 2, and the page number comes from currentPager, which defaults
		// to 1.
		messageRequest = new SubscribeRequest();
		// 用户ID
		messageRequest.setUserId(sharedPrefs.getString("loginUserId", ""));
		// 用户密码
		messageRequest.setPassword(des.decrypt(sharedPrefs.getString("loginPassword", "")));
		// 每页数量
		messageRequest.setPageSize(10);
		// 当前页
		messageRequest.setCurrentPage(sharedPrefs.getInt("currentPager", 1));
		// 查询类型
		messageRequest.setType(2);
		// 地区编号
		messageRequest.setAreaId(sharedPrefs.getString("muliAreaId", ""));
		// 订阅类型，以逗号拼接
		InitData loadInitData = AppConfig.initData;
		StringBuffer types = new StringBuffer(50);
		// Subscribe types are set only when init data exists and its type list is non-empty;
		// otherwise the request goes out without them.
		if (loadInitData != null && loadInitData.getSubscribeTypes() != null && loadInitData.getSubscribeTypes()
				.size() > 0) {
			List<SubscribeType> elements = loadInitData.getSubscribeTypes();
			for (SubscribeType element : elements) {
				// Each type adds a comma and then the int stored under that type's key; a key with
				// nothing stored adds 0.
				types.append(",").append(sharedPrefs.getInt(element.getKey(), 0));
			}
			if (types.length() > 0) {
				// substring(1) strips the leading comma. For example, two types stored as 3 and 0
				// build ",3,0", and the request gets "3,0".
				messageRequest.setSubscribeTypes(types.substring(1));
			}
		}
	}

	/**
	 * 注册广播接收者
	 */
	public void registerMessageReceiver() {
		// The null check stops the same receiver from being registered twice. onPause nulls the
		// field, so each resume registers a fresh receiver.
		if (messageReceiver == null) {
			// 创建广播接收者对象
			// 初始化过滤器
			messageReceiver = new SubscribeMessageReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(getResources().getString(R.string.action_message_subscribe));
			// 注册广播
			registerReceiver(messageReceiver, filter);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Back always opens ShareMessageActivity and then finishes this screen.
		Intent intent = new Intent(this, ShareMessageActivity.class);
		startActivity(intent);
		
		// 关闭当前Activity
		finish();
	}

	/**
	 * 页面点击事件处理方法
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.bt_back:
			// When no lastActivity is stored, ShareMessageActivity is started and this screen
			// stays open. Otherwise onBackPressed opens it and also finishes this one.
			if (StringManage.isEmpty(sharedPrefs.getString("lastActivity", ""))) {
				Intent intent = new Intent(this, ShareMessageActivity.class);
				startActivity(intent);
			} else {
				onBackPressed();
			}
			break;
		// 新订阅
		case R.id.bt_message_new:
			// 隐藏新订阅按钮
			newMessageButton.setVisibility(View.GONE);
			// 启动订阅信息查询线程
			progressDialog.show(this);
			stopped = false;
			// This thread is held only in a local variable, unlike loadMoreMessageTask, so the
			// scroll guard cannot see whether it is still running.
			SubscribeLoadThread newMessageTask = new SubscribeLoadThread(this);
			newMessageTask.start();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置对应的页面显示Layout
		setContentView(R.layout.activity_subscribe_message);
		// 初始化页面显示的子视图
		initViews();
		// 显示进度
		progressDialog.show(this);
		// 启动订阅信息查询线程
		stopped = false;
		// Views are looked up first so they are in place before the load thread starts; the
		// progress dialog is shown before that.
		SubscribeLoadThread loadInitTask = new SubscribeLoadThread(this);
		loadInitTask.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering and nulling the field pairs with registerMessageReceiver in onResume, so
		// registrations and unregistrations stay balanced across pause and resume.
		if (messageReceiver != null) {
			// 注销广播
			unregisterReceiver(messageReceiver);
			messageReceiver = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 注册广播接收者
		registerMessageReceiver();
	}

	/**
	 * 滚动事件响应方法
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
			totalItemCount) {
		// This is the absolute position of the last row on screen. For example, first visible 5
		// with 6 rows visible gives 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		// 501 rows means 500 items plus the footer row. At that point the footer is removed and
		// the user is told all data is loaded.
		if (totalItemCount == maxCount + 1) {
			messageList.removeFooterView(footerView);
			Toast.makeText(this, R.string.progress_bar_more_data_all, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 滚动状态变化事件响应方法
	 * 加载更多处理
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 判断滚动是否停止
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == 
				messageAdapter.getCount() && (loadMoreMessageTask == null || !loadMoreMessageTask.isAlive())) {
			// Reached when scrolling has stopped, no load-more thread is alive, and
			// lastVisibleIndex equals the adapter count. With 10 items at positions 0 to 9, that
			// is position 10, the row just past the items. The remaining count is the server total
			// minus the items held. For example, total 23 with 23 held shows the all-loaded toast,
			// while 20 held starts the load-more thread.
			int resultCount = messageResult.getPageInfo().getTotalCount();
			if ((resultCount - messages.size()) == 0) {
				Toast.makeText(this, R.string.progress_bar_more_data_all, Toast.LENGTH_LONG).show();
			} else {
				// The progress bar replaces the more button inside the footer while the next page
				// loads.
				progressBar.setVisibility(View.VISIBLE);
				moreButton.setVisibility(View.GONE);
				stopped = false;
				// 启动加载之后页面显示数据线程
				loadMoreMessageTask = new SubscribeLoadMoreThread(this);
				loadMoreMessageTask.start();
			}
		}
	}
}
