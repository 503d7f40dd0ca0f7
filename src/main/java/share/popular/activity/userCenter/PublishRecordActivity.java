/*
 * Lists the records the user has published, page by page, filtered by time and message type. Each
 * fetch runs rnGetPublishRecord on a worker thread and passes the current filter and page fields
 * to the service. The new page is merged into messageList, and handlerMessage then refreshes the
 * list or the empty-state button on the main thread. stopFlag and fetchAgain make sure only one
 * fetch runs at a time. A request that arrives during a fetch is stored and run by the handler
 * when that fetch ends. Pull-to-refresh and the filter popups reload from page 1; scrolling to the
 * last row asks for the next page.
 */
package share.popular.activity.userCenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velberia.share_android_2.activitys.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import share.popular.activity.BaseActivity;
import share.popular.activity.message.MessageAddActivity;
import share.popular.adapter.PublishListAdapter;
import share.popular.bean.base.MessageType;
import share.popular.bean.common.PagingData;
import share.popular.bean.vo.message.MessageVO;
import share.popular.business.ConvertBllM;
import share.popular.business.TwentyService;
import share.popular.cache.BaseCache;
import share.popular.cache.GlobalVariable;
import share.popular.customcontrol.ButtonM;
import share.popular.customcontrol.TitleBarM;
import share.popular.dialog.LoadingDialog;
import share.popular.tools.CommonAdapter;
import share.popular.tools.ListM;
import share.popular.tools.LogM;
import share.popular.tools.ToastM;
import share.popular.tools.ViewHolder;

/**
 * 发布记录页面
 */
public class PublishRecordActivity extends BaseActivity {
	private TitleBarM tbTitle;
	private ButtonM btnOperateTime; // 操作时间
	private ButtonM btnMessageType; // 消息类型
	private ButtonM btnMessageNone;
	
	/**
	 * Empty strings mean no time filter. The time popup sets startTime, and its first entry clears
	 * both values.
	 */
	private String startTime = "";  //操作开始时间
	private String endTime = "";  //操作结束时间
	/**
	 * 0 means all types. Any other value is an id from BaseCache.messageTypeList, chosen in the
	 * type popup.
	 */
	private int type = 0; 		// 消息类型
	private List<MessageVO> messageList = new ArrayList<MessageVO>();
	private PublishListAdapter publishRecordAdapter = null;
	/**
	 * Page number starting at 1, sent with each fetch. It is stepped back by one after a failed
	 * next-page fetch, so that page is tried again.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Total count reported by the server. It drives both the empty-state button and the check that
	 * stops paging.
	 */
	private int messageCount = 0;
	private PullToRefreshListView plvMessages;
	/**
	 * True while no fetch is running. It is set to false when a thread starts and back to true in
	 * the fetch's finally block.
	 */
	private Boolean stopFlag = true;
	/**
	 * Set when a request comes while a fetch is running; the handler then fetches again.
	 */
	private boolean fetchAgain = false;
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_record);
		init();
		initData();
	}

	/**
	 * 初始化页面控件
	 */
	@Override
	protected void init() {
		this.tbTitle = (TitleBarM) findViewById(R.id.tbm_Title);
		tbTitle.setLeftText("返回");
		tbTitle.setLeftBackImage(R.drawable.btn_back);
		tbTitle.setLeftBackImageSeleted(R.drawable.btn_back_pressed);
		tbTitle.setTitleText("发布记录");
		this.tbTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		this.btnOperateTime = (ButtonM)findViewById(R.id.btnm_operate_time);
		this.btnOperateTime.setBackGroundImage(R.drawable.icon_screen);
		this.btnOperateTime.setTextColori(getResources().getColor(R.color.text));
		this.btnOperateTime.setTextColorSelected(getResources().getColor(R.color.textSelected));
		
		this.btnOperateTime.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				// Screen code 1 makes the chosen entry update the time filter.
				showPopupWindow(Arrays.asList(BaseCache.timeType),btnOperateTime,1);
			}
		});
		
		this.btnMessageType = (ButtonM)findViewById(R.id.btnm_message_type);
		this.btnMessageType.setBackGroundImage(R.drawable.icon_screen);
		this.btnMessageType.setTextColori(getResources().getColor(R.color.text));
		this.btnMessageType.setTextColorSelected(getResources().getColor(R.color.textSelected));
		
		this.btnMessageType.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				List<String> typeList = new ArrayList<String>();
				// The "全部" entry goes first, ahead of the cached types, so list positions are
				// shifted by one against messageTypeList.
				typeList.add("全部");
				for(MessageType typeModel : BaseCache.messageTypeList)
				{
					typeList.add(typeModel.getName());
				}
				showPopupWindow(typeList,btnMessageType,0);
			}
		});

		this.plvMessages = (PullToRefreshListView)findViewById(R.id.plv_message);
		this.plvMessages.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String text = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(text);
				// A pull reloads from page 1, which replaces the loaded records.
				requestMessage(false);
			}
		});
		this.plvMessages.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			public void onLastItemVisible() {
				requestMessage(true);
			}
		});
		
		this.btnMessageNone = (ButtonM)findViewById(R.id.btnm_message_none);
		this.btnMessageNone.setTextColori(getResources().getColor(R.color.mainColor));
		this.btnMessageNone.setTextColorSelected(getResources().getColor(R.color.textSelected));
		this.btnMessageNone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PublishRecordActivity.this,MessageAddActivity.class);
				// The current type filter is passed on, so the add screen can open on the same
				// type.
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
	}

	/**
	 * 加载后台数据
	 */
	@Override
	protected void initData() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.showDialog();
		// Marked busy here because this first fetch starts directly, without going through
		// requestMessage.
		stopFlag = false;
		new Thread(rnGetPublishRecord).start();
	}
	
	/**
	 * Asks for page 1 (false) or the next page (true) with the current filters. It starts a fetch
	 * when none is running; otherwise it flags one to run when the current fetch ends.
	 */
	public void requestMessage(boolean isNextPage)
	{
		if(isNextPage == false)
		{
			pageIndex = 1;
		}
		else {
			// Paging stops once the loaded count equals a nonzero total. For example, with 20
			// records loaded out of a total of 20, it shows the toast and fetches nothing.
			if(this.messageList != null && this.messageList.size() == this.messageCount && this.messageCount != 0)
			{
				ToastM.showShort(this, "没有更多数据");
				return;
			}
			// A request already waiting for the fetch in flight keeps its page, so no page is skipped.
			else if(!fetchAgain)
			{
				pageIndex ++;
			}
		}

		// The one dialog (made in initData) is shown again, so the handler can dismiss it.
		if(loadingDialog == null)
			loadingDialog = new LoadingDialog(this);
		loadingDialog.showDialog();
		Thread thread = new Thread(rnGetPublishRecord);
		// Only one fetch runs at a time. While one is in flight, the new thread is not started;
		// the handler fetches again when it ends, with the page and filters set here.
		if(stopFlag)
		{
			thread.start();
			stopFlag = false;
			fetchAgain = false;
		}
		else
		{
			fetchAgain = true;
		}
	}
	
	Runnable rnGetPublishRecord = new Runnable()
	{
		@Override
		public void run() {
			PagingData pd = null;
			try {
				// The filters and page are read when the thread runs, so the values that
				// requestMessage or the popup set just before are the ones sent.
				String messageJsonString = TwentyService.CreateTwentyService().getPublishRecord(startTime,endTime, type, GlobalVariable.Region,pageIndex,pageSize);
				pd = ConvertBllM.toPagingData(messageJsonString,MessageVO.class,true);
				// An empty error string means success; any other text is shown to the user.
				if(!pd.getError().equals(""))
				{
					ToastM.showShort(PublishRecordActivity.this, pd.getError());
					// A failed next page is asked for again on the next scroll.
					if(pageIndex > 1)
						pageIndex--;
				}
				else
				{
					// Kept for the paging limit in requestMessage and for the empty-state check in
					// the handler.
					messageCount = pd.getTotal();
					// Page 1 means a refresh or a new filter, so the old records are dropped
					// first. The adapter's list is changed on the main thread, and the adapter is
					// told at once.
					ListM.postPage(handlerMessage, messageList, (MessageVO[])pd.getObjects(), pageIndex == 1, publishRecordAdapter);
				}
				
			} catch (Exception e) {
				LogM.writeE("GetPublishRecord", e);
				if(pageIndex > 1)
					pageIndex--;
				return;
			} finally {
				// Always posted, even on error, so the refresh ends and the dialog closes.
				// stopFlag is reset first, so the handler and the next request find it free.
				stopFlag = true;
				handlerMessage.sendMessage(new Message());
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler handlerMessage = new Handler() {
		public void handleMessage(android.os.Message msg) 
		{
			try {
				// The adapter is built on the first reply and wraps messageList itself, so later
				// pages added to that list appear after notifyDataSetChanged.
				if(publishRecordAdapter == null)
				{
					publishRecordAdapter = new PublishListAdapter(PublishRecordActivity.this,
							R.layout.item_publish_record, messageList);
					plvMessages.setAdapter(publishRecordAdapter);
				}
				
				// When there are no records at all, the button that leads to the add-message
				// screen is shown.
				if(messageCount > 0 )
				{
					btnMessageNone.setVisibility(View.GONE);
				}
				else
				{
					btnMessageNone.setVisibility(View.VISIBLE);
					
				}
				publishRecordAdapter.notifyDataSetChanged();
				}catch (Exception e) {
					LogM.writeE("GetPublishRecord", e);
					return;
				} finally {
					// Runs even if the body throws, so the pull-to-refresh spinner and the dialog
					// always end.
					plvMessages.onRefreshComplete();
					loadingDialog.disMissDialog();
					// A request that came during this fetch is fetched now.
					if(fetchAgain)
					{
						fetchAgain = false;
						stopFlag = false;
						loadingDialog.showDialog();
						new Thread(rnGetPublishRecord).start();
					}
				}
		};
	};
	
	/**
	 * 下拉框
	 * 
	 * @param sList
	 *            下拉数据
	 * @param button
	 *            显示所选内容的按钮
	 * @param screenCode
	 *            筛选类型：0 消息类型，1 操作时间
	 */
	private void showPopupWindow(final List<String> sList,final ButtonM button,final int screenCode) {
		// 1. 填充View
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_publish_record,
				null);

		// 2. 创建PopupWindow
		final PopupWindow pop = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		pop.setBackgroundDrawable(getResources().getDrawable(
				android.R.color.white));

		// 设置点击窗口外边窗口消失
		pop.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		pop.setFocusable(true);
		
		// 显示在按钮下面
		pop.showAsDropDown(button, 0, 0);

		// 3. 获取控件
		ListView lvList = (ListView) view.findViewById(R.id.lv_list);
		CommonAdapter<String> adpater = new CommonAdapter<String>(this,
				R.layout.item_publish_record_screen, sList) {
			@Override
			public void convert(ViewHolder holder, String t) {
				holder.setText(R.id.tv_text, t);
			}
		};
		lvList.setAdapter(adpater);
		// A tap applies the choice to the matching filter, reloads from page 1 through
		// requestMessage, and then closes the popup.
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 1. 修改按钮的文字为选择的内容
				button.setText(sList.get(position));
				// 2. 修改类型
				if(screenCode == 0)
				{
					if(position != 0)
					{
						// Subtracting 1 skips the "全部" entry. For example, position 2 picks
						// messageTypeList.get(1).
						type = BaseCache.messageTypeList.get(position - 1).getId();
					}
					else
					{
						type = 0;
					}
				}
				// 选择操作时间
				if(screenCode == 1)
				{
					if(position != 0)
					{
						// The position indexes BaseCache.time directly, so its entries must line
						// up with the BaseCache.timeType labels shown in the list. Only the first
						// entry changes endTime, by clearing it.
						startTime = BaseCache.time[position];
					}
					else
					{
						startTime = "";
						endTime = "";
					}
				}
				// 3. 重新请求发布记录
				requestMessage(false);

				// 4. 隐藏
				pop.dismiss();
			}
		});
	}

}
