package share.popular.activity.message;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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

import java.util.ArrayList;
import java.util.List;

import share.popular.activity.BaseActivity;
import share.popular.adapter.MessageListAdapter;
import share.popular.bean.common.PagingData;
import share.popular.bean.vo.message.ListMessage;
import share.popular.business.ConvertBllM;
import share.popular.business.TwentyService;
import share.popular.customcontrol.ButtonM;
import share.popular.customcontrol.TitleBarM;
import share.popular.customcontrol.TitleBarM.OnClickListenerL;
import share.popular.customcontrol.TitleBarM.OnClickListenerR;
import share.popular.dialog.LoadingDialog;
import share.popular.tools.ListM;
import share.popular.tools.LogM;
import share.popular.tools.SharePreferencesM;
import share.popular.tools.ToastM;
import share.popular.tools.ViewHolder;

/**
 * The messages that match the user's subscriptions of one type (orderType), paged. Opened from
 * MessageActivity's subscribe button and from a subscription push's notification (isPush; the
 * screen is the same either way). A push that arrives while this screen is in front reloads the
 * list.
 */
@SuppressLint("HandlerLeak")
public class MessageOrderActivity extends BaseActivity {

	private TitleBarM tbTitle;
	private ButtonM btnMessageNew;
	private PullToRefreshListView plvMessages;
	private ButtonM btnMessageNone;
	private LoadingDialog loadingDialog;

	private int orderType = 0; // subscribed message type
	private int pageIndex = 1;
	private int pageSize = 10;
	private List<ListMessage> messageList = new ArrayList<ListMessage>();
	private int messageCount = 0;
	private int newCount = 0; // pushes counted since the last load
	private MessageListAdapter msgAdapter = null;
	private Boolean stopFlag = true; // true while no fetch is running

	private OrderRecever orderReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_order);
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
		tbTitle.setTitleText("我的订阅");
		// modify the subscriptions
		tbTitle.setRightVisible(true);
		tbTitle.setRightText("修改");
		tbTitle.setOnClickLisenerR(new OnClickListenerR() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageOrderActivity.this,
						MessageOrderModifyActivity.class);
				intent.putExtra("orderType", orderType);
				intent.putExtra("isHasOrders", true);
				startActivityForResult(intent, 0);
			}
		});

		btnMessageNew = (ButtonM) findViewById(R.id.btnm_message_new);
		btnMessageNew.setBackColor("#EE7600");
		btnMessageNew.setTextColori(Color.WHITE);
		btnMessageNew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnMessageNew.setVisibility(View.GONE);
			}
		});

		plvMessages = (PullToRefreshListView) findViewById(R.id.plv_message);
		plvMessages.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				requestMessage(false);
			}
		});
		plvMessages.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				requestMessage(true);
			}
		});

		btnMessageNone = (ButtonM) findViewById(R.id.btnm_message_none);
		btnMessageNone.setTextColori(getResources().getColor(R.color.mainColor));
		btnMessageNone.setTextColorSelected(getResources().getColor(R.color.textSelected));
		btnMessageNone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				requestMessage(false);
			}
		});
	}

	@Override
	protected void initData() {
		orderType = getIntent().getIntExtra("orderType", 0);
		requestMessage(false);
	}

	/**
	 * Loads page 1 (isNextPage false) or the next page. A page-1 load takes the pushes counted
	 * under "messageOrder" + orderType as seen: it shows their number and resets it to 0. A call
	 * made while a fetch runs changes nothing and shows no dialog.
	 */
	public void requestMessage(boolean isNextPage) {
		if (!stopFlag)
			return;
		if (!isNextPage) {
			pageIndex = 1;
			newCount = (Integer) SharePreferencesM.get(this, "messageOrder" + orderType, 0);
			SharePreferencesM.put(this, "messageOrder" + orderType, 0);
		} else {
			if (messageList != null && messageList.size() == messageCount
					&& messageCount != 0) {
				ToastM.showShort(this, "没有更多数据");
				return;
			}
			pageIndex++;
		}

		loadingDialog = new LoadingDialog(this);
		loadingDialog.showDialog();

		if (stopFlag) {
			stopFlag = false;
			new Thread(rnMessage).start();
		}
	}

	// the subscribed messages of one page
	Runnable rnMessage = new Runnable() {
		@Override
		public void run() {
			try {
				String json = TwentyService.CreateTwentyService().getOrderMessage(
						orderType, pageIndex, pageSize);
				PagingData pd = ConvertBllM.toPagingData(json, ListMessage.class);
				if (!pd.getError().equals("")) {
					ToastM.showShort(MessageOrderActivity.this, pd.getError());
					// the page was not loaded: the next request asks for it again
					if (pageIndex > 1)
						pageIndex--;
				} else {
					messageCount = pd.getTotal();
					// the list is changed on the main thread, where the list view reads it
					ListM.postPage(handler, messageList, (ListMessage[]) pd.getObjects(), pageIndex == 1, msgAdapter);
				}
			} catch (Exception e) {
				LogM.writeE("GetOrderMessage", e);
				ToastM.showShort(MessageOrderActivity.this, "无法连接到服务器~~~");
				// the page was not loaded: the next request asks for it again
				if (pageIndex > 1)
					pageIndex--;
			} finally {
				stopFlag = true;
				handler.sendEmptyMessage(0);
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msgAdapter == null) {
					msgAdapter = new MessageListAdapter(MessageOrderActivity.this,
							R.layout.item_message, messageList);
					plvMessages.setAdapter(msgAdapter);
					plvMessages.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
							ViewHolder vh = (ViewHolder) v.getTag();
							ListMessage messageModel = (ListMessage) vh.getTag();
							Intent intent = new Intent(MessageOrderActivity.this,
									MessageDetailActivity.class);
							intent.putExtra("messageId", messageModel.getMessageId());
							startActivity(intent);
						}
					});
				}

				if (messageCount > 0) {
					btnMessageNone.setVisibility(View.GONE);
				} else {
					btnMessageNone.setVisibility(View.VISIBLE);
				}

				if (newCount > 0) {
					btnMessageNew.setText("新到" + newCount + "条订阅信息");
					btnMessageNew.setVisibility(View.VISIBLE);
				}

				msgAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				LogM.writeE("GetOrderMessage", e);
			} finally {
				plvMessages.onRefreshComplete();
				loadingDialog.disMissDialog();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the subscriptions were saved or deleted
		if (resultCode == RESULT_OK) {
			requestMessage(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (orderReceiver == null) {
			orderReceiver = new OrderRecever();
			IntentFilter filter = new IntentFilter();
			filter.addAction("ACTION_MESSAGE_SUBSCRIBE");
			registerReceiver(orderReceiver, filter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (orderReceiver != null) {
			unregisterReceiver(orderReceiver);
			orderReceiver = null;
		}
	}

	/**
	 * The broadcast BaiduPushRecever sends when a subscription push arrives while this screen is in
	 * front: a push of this screen's type reloads the list.
	 */
	private class OrderRecever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_MESSAGE_SUBSCRIBE")) {
				int msgTag = intent.getIntExtra("msgTag", -1);
				int type = intent.getIntExtra("orderType", -1);
				if (msgTag == 0 && type == orderType) {
					requestMessage(false);
				}
			}
		}
	}
}
