/*
 * Shows a paged, pull-to-refresh list of messages of one type, given in the launch intent, with
 * extra filter buttons for some types. Every fetch goes through requestMessage, which sets the
 * page counters and starts the rnMessage worker. The worker first pages through the newest
 * messages and, once a page comes back short, switches to same-city messages with their own page
 * counter. Results reach the main thread through handler: what 0 builds the adapter on first use
 * and refreshes the list, and what 1 opens a subscription screen. Filter state is read by the
 * worker on every fetch, so each filter change calls requestMessage(false) to restart from page 1.
 */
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velberia.share_android_2.activitys.R;

import java.util.ArrayList;
import java.util.List;

import share.popular.activity.BaseActivity;
import share.popular.activity.login.LoginActivity;
import share.popular.adapter.MessageListAdapter;
import share.popular.bean.base.City;
import share.popular.bean.base.GlobalVariables;
import share.popular.bean.base.Menu;
import share.popular.bean.common.PagingData;
import share.popular.bean.vo.base.TownVO;
import share.popular.bean.vo.message.ListMessage;
import share.popular.bean.vo.message.LoadPlace;
import share.popular.business.ConvertBllM;
import share.popular.business.LocalService;
import share.popular.business.TwentyService;
import share.popular.cache.BaseCache;
import share.popular.cache.GlobalVariable;
import share.popular.customcontrol.ButtonM;
import share.popular.customcontrol.TitleBarM;
import share.popular.customcontrol.TitleBarM.OnClickListenerL;
import share.popular.customcontrol.TitleBarM.OnClickListenerR;
import share.popular.dataBaseSqlite.base.CityImpl;
import share.popular.dataBaseSqlite.base.GlobalVariablesImpl;
import share.popular.dataBaseSqlite.base.TownImpl;
import share.popular.dialog.LoadingDialog;
import share.popular.tools.CommonAdapter;
import share.popular.tools.FieldInfo;
import share.popular.tools.JsonM;
import share.popular.tools.ListM;
import share.popular.tools.LogM;
import share.popular.tools.SharePreferencesM;
import share.popular.tools.ToastM;
import share.popular.tools.ViewHolder;

/**
 * Holds the list state shared between the UI thread and the worker thread; stopFlag is the gate
 * that keeps one worker running at a time.
 */
public class MessageActivity extends BaseActivity {
	private TitleBarM tbTitle;
	private ButtonM btnSearch;
	private ButtonM btnOrder;
	private PullToRefreshListView plvMessages;
	private ButtonM btnMessageNone;
	private CheckBox cbAccount;
	private LinearLayout llScreen;
	private ButtonM btnPosition;
	private ButtonM btnGetPlace;
	private ButtonM btnReturnPlace;

	/**
	 * Read from the intent extra "type" in initData and sent to the server as search.type; it also
	 * decides which controls appear: 1, 2 and 8 show the subscription button, 1 and 2 the place
	 * filters, and only 2 the account checkbox.
	 */
	private int type = 0; // 消息类型
	private int pageIndex = 1; // 当前页数
	/**
	 * Advanced only after a same-city page loads; reset to 1 by a fresh request or when a newest
	 * page comes back full.
	 */
	private int pageIndexOther = 1; // 同城消息页数
	private int pageSize = 10;// 每页显示条数
	/**
	 * Set by the worker once a newest page returns fewer than pageSize rows; from then on,
	 * next-page requests fetch same-city messages instead.
	 */
	private boolean isOther = false; // 是否查询同城数据

	private List<ListMessage> messageList = new ArrayList<ListMessage>();// 消息列表
	/**
	 * Newest total plus, after the first same-city page, the same-city total; e.g. 13 newest and 7
	 * same-city give 20, and next-page loading stops once the list holds 20 rows. It also decides
	 * whether the empty-state button shows.
	 */
	private int messageCount = 0;// 消息总条数

	private MessageListAdapter msgAdapter = null;// 消息列表适配器

	private MessageRecever messageReceiver;// 自定义广播接收器

	/**
	 * True while no fetch runs; requestMessage sets it false when it starts the worker, and the
	 * worker's finally block sets it back.
	 */
	private Boolean stopFlag = true;
	/**
	 * For both place ids, 0 means no filter: the worker appends the matching search parameter only
	 * when the id is nonzero.
	 */
	private int getPlaceId = 0; // 提柜地点id
	private int returnPlaceId = 0; // 还柜地点id

	private LoadingDialog loadingDialog;
	
	/**
	 * Read from the local database on the first press of the load-place button and kept; index 0
	 * is an added "全部" entry with id 0.
	 */
	private List<City> cityList;
	/**
	 * All towns of the region; the entries whose cityId matches the picked city are copied into
	 * townList.
	 */
	private List<TownVO> townListAll;
	/**
	 * Backs the town column of the load-place popup; after a city is picked, its first row is a
	 * synthetic "全部" entry with town id 0.
	 */
	private List<TownVO> townList = new ArrayList<TownVO>();
	private LoadPlace[] loadPlace = new LoadPlace[1]; // 装货地点，以JSON数组形式传到服务器
	/**
	 * Option lists for the two place popups, read once from the local table; popup row n (n ≥ 1)
	 * maps to element n-1 because row 0 is "全部".
	 */
	private List<GlobalVariables> getPlaceList;
	private List<GlobalVariables> returnPlaceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		// init must run before initData, because initData sets the title text and calls
		// requestMessage, which needs tbTitle, plvMessages and btnMessageNone.
		init();
		initData();
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void init() {
		tbTitle = (TitleBarM) findViewById(R.id.tbm_Title);
		tbTitle.setLeftText("首页");
		tbTitle.setLeftBackImage(R.drawable.btn_back);
		tbTitle.setLeftBackImageSeleted(R.drawable.btn_back_pressed);
		tbTitle.setOnClickLisenerL(new OnClickListenerL() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tbTitle.setRightVisible(true);
		tbTitle.setRightText("发布");
		tbTitle.setOnClickLisenerR(new OnClickListenerR() {
			@Override
			public void onClick(View v) {
				// 判断是否登录
				Boolean isVistor = (Boolean) SharePreferencesM.get(MessageActivity.this,
						"isVistor", true);
				// Visitor status defaults to true when nothing is stored, so a user with no saved
				// state is sent to login.
				if (isVistor) {
					ToastM.showShort(MessageActivity.this, "请先登录");
					Intent intent = new Intent(MessageActivity.this,
							LoginActivity.class);
					intent.putExtra("visitorLoginSuccess", 1);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MessageActivity.this,
							MessageAddActivity.class);
					intent.putExtra("type", type);
					// Request code 0; whatever comes back, onActivityResult reloads from page 1,
					// so a newly published message is listed.
					startActivityForResult(intent, 0);
				}
			}
		});

		// 条件查询
		btnSearch = (ButtonM) findViewById(R.id.btnm_search);
		btnSearch.setTextColori(Color.WHITE);
		btnSearch.setTextColorSelected(R.color.textSelected);
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MessageActivity.this,
						MessageSearchActivity.class);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});

		// 消息列表
		plvMessages = (PullToRefreshListView) findViewById(R.id.plv_message);
		// 刷新监听
		plvMessages
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A pull always restarts at page 1 of the newest messages.
						requestMessage(false);
					}
				});

		// 滑动到底部加载更多
		plvMessages
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// May fire repeatedly while the last row stays visible; requestMessage
						// ignores these calls while a fetch is running.
						requestMessage(true);
					}
				});

		btnMessageNone = (ButtonM) findViewById(R.id.btnm_message_none);
		btnMessageNone.setTextColori(getResources().getColor(R.color.mainColor));
		btnMessageNone.setTextColorSelected(getResources().getColor(R.color.textSelected));
		btnMessageNone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The empty-state button retries the first page.
				requestMessage(false);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		Intent intent = getIntent();
		// Missing extras default to 0 for both type and parentId.
		type = intent.getIntExtra("type", 0);
		int parentId = intent.getIntExtra("parentId", 0);

		// 设置title名称
		List<FieldInfo> params = new ArrayList<FieldInfo>();
		params.add(new FieldInfo("url", String.valueOf(type)));
		params.add(new FieldInfo("parentId", parentId));
		// Looks up the menu entry whose url equals the type as text and whose parentId matches; if
		// none matches, the title keeps "首页".
		Menu menuModel =  (Menu)ListM.find(BaseCache.funcMenuList, params);
		if (menuModel != null)
			tbTitle.setLeftText(menuModel.getName());

		// 订阅
		if (type == 1 || type == 2
				|| type == 8) {
			btnOrder = (ButtonM) findViewById(R.id.btnm_order);
			btnOrder.setFillet(true);
			btnOrder.setBackColor("#EE7600");
			btnOrder.setTextColori(Color.WHITE);
			btnOrder.setTextColorSelected(R.color.textSelected);
			btnOrder.setVisibility(View.VISIBLE);
			// Unread subscription count stored per type under "messageOrder" plus the type, e.g.
			// "messageOrder2"; a count of 0 leaves the layout's own label.
			int noReadCount = (Integer) SharePreferencesM.get(this,
					"messageOrder" + type, 0);
			if (noReadCount > 0) {
				btnOrder.setText("订阅" + noReadCount);
			}

			btnOrder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Clicking resets the label, dropping the shown unread count.
					btnOrder.setText("订阅");
					// 判断是否登录
					Boolean isVistor = (Boolean) SharePreferencesM.get(MessageActivity.this,
							"isVistor", true);
					if (isVistor) {
						ToastM.showShort(MessageActivity.this, "请先登录");
						Intent intent = new Intent(MessageActivity.this,
								LoginActivity.class);
						startActivity(intent);
					} else {
						// 请求数据
						new Thread(rnMyOrderList).start();
					}
				}
			});
		}

		// 搜索框
		if (type == 1 || type == 2) {
			// 装货点
			llScreen = (LinearLayout) findViewById(R.id.ll_screen);
			llScreen.setVisibility(View.VISIBLE);
			btnPosition = (ButtonM) findViewById(R.id.btnm_position);
			btnPosition.setTextColori(getResources().getColor(R.color.text));
			btnPosition.setTextColorSelected(getResources().getColor(R.color.textSelected));
			btnPosition.setBackGroundImage(R.drawable.icon_screen);
			btnPosition.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The city list, town list and load-place slot are built on the first press
					// and reused, so later presses keep the earlier choice in loadPlace.
					if(cityList == null){
						City cityAll = new City();
						cityAll.setId(0);
						cityAll.setName("全部");
						cityList =  new CityImpl(MessageActivity.this).serachCityByRegion(GlobalVariable.Region);
						cityList.add(0, cityAll);
					}
					if(townListAll == null){
						townListAll = new TownImpl(MessageActivity.this).searchTownVOListByRegion(GlobalVariable.Region);
					}
					// loadPlace stays null until this first press; the worker sends the load-place
					// filter only when this slot exists and has a nonzero city or town.
					if(loadPlace[0] == null){
						loadPlace[0] = new LoadPlace();
					}
					
					if (type == 1) {
						LocalService.CreateLocalService().saveLogTrack(
								MessageActivity.this, "message_search_2", "装货地点",
								GlobalVariable.Region);
					} else if (type == 2) {
						LocalService.CreateLocalService().saveLogTrack(
								MessageActivity.this, "message_search_8", "装货地点",
								GlobalVariable.Region);
					}
					showLoadPlace(); //城市与区域
				}
			});
			
			// 提柜地点
			btnGetPlace = (ButtonM) findViewById(R.id.btnm_get_place);
			btnGetPlace.setTextColori(getResources().getColor(R.color.text));
			btnGetPlace.setTextColorSelected(getResources().getColor(R.color.textSelected));
			btnGetPlace.setBackGroundImage(R.drawable.icon_screen);
			btnGetPlace.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 1 reads option type 4 and any other type reads 10; the list is cached
					// after the first press.
					if(getPlaceList == null){
						if(type == 1){
							getPlaceList =  new GlobalVariablesImpl(MessageActivity.this).serachGlobalListByTypeId(4);
						}else{
							getPlaceList =  new GlobalVariablesImpl(MessageActivity.this).serachGlobalListByTypeId(10);
						}
					}
					
					// Row 0 is "全部" and the rest follow getPlaceList order, which is why
					// showPopupWindow subtracts one from the position.
					List<String> getPlaceString = new ArrayList<String>();
					getPlaceString.add("全部");
					for (GlobalVariables globalModel : getPlaceList) {
						getPlaceString.add(globalModel.getName());
					}
					
					// screenCode 0 routes the pick to getPlaceId; the text argument becomes the
					// button label when row 0 is picked.
					showPopupWindow(getPlaceString, btnGetPlace, 0, "提柜地点");
					
					// The logged id is the value before this popup's pick, since the pick is made
					// later in the list's click listener.
					if (type == 1) {
						LocalService.CreateLocalService().saveLogTrack(
								MessageActivity.this, "message_search_4", "提柜地点",
								GlobalVariable.Region, getPlaceId);
					} else if (type == 2) {
						LocalService.CreateLocalService().saveLogTrack(
								MessageActivity.this, "message_search_10", "提柜地点",
								GlobalVariable.Region, getPlaceId);
					}
				}
			});

			// 还柜地点
			btnReturnPlace = (ButtonM) findViewById(R.id.btnm_return_place);
			btnReturnPlace.setTextColori(getResources().getColor(R.color.text));
			btnReturnPlace.setTextColorSelected(getResources().getColor(R.color.textSelected));
			btnReturnPlace.setBackGroundImage(R.drawable.icon_screen);
			btnReturnPlace.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 1 reads option type 5 and any other type reads 11, cached the same way
					// as the pick-up list.
					if(returnPlaceList == null){
						if(type == 1){
							returnPlaceList = new GlobalVariablesImpl(MessageActivity.this).serachGlobalListByTypeId(5);
						}else{
							returnPlaceList =  new GlobalVariablesImpl(MessageActivity.this).serachGlobalListByTypeId(11);
						}
					}
					
					List<String> returnPlaceString = new ArrayList<String>();
					returnPlaceString.add("全部");
					for (GlobalVariables globalModel : returnPlaceList) {
						returnPlaceString.add(globalModel.getName());
					}
					
					// screenCode 1 routes the pick to returnPlaceId.
					showPopupWindow(returnPlaceString, btnReturnPlace, 1, "还柜地点");
					
					if (type == 1) {
						LocalService.CreateLocalService().saveLogTrack(
								MessageActivity.this, "message_search_5", "还柜地点",
								GlobalVariable.Region, returnPlaceId);
					} else if (type == 2) {
						LocalService.CreateLocalService().saveLogTrack(
								MessageActivity.this, "message_search_11", "还柜地点",
								GlobalVariable.Region, returnPlaceId);
					}
				}
			});
		}

		
		// 结算方式筛选
		if (type == 2) {
			cbAccount = (CheckBox) findViewById(R.id.cb_account);
			cbAccount.setVisibility(View.VISIBLE);
			
			cbAccount.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Toggling either way reloads from page 1; the worker adds the account filter
					// only while the box is checked.
					requestMessage(false);
					
					if(isChecked){
						LocalService.CreateLocalService().saveLogTrack(
								MessageActivity.this, "message_search_15", "结算方式",
								GlobalVariable.Region, 68);
					}
				}
			});
		}
		
		// 加载数据
		requestMessage(false);
	}

	/**
	 * 请求服务器上的消息
	 * 
	 * @param isNextPage
	 *            是否加载下一页
	 */
	public void requestMessage(boolean isNextPage) {
		// Only one fetch runs at a time. A call made while one is in flight changes no page number
		// and shows no dialog.
		if (!stopFlag)
			return;
		// 不加载下一页
		if (!isNextPage) {
			// 不查询同城消息
			isOther = false;
			// Resetting both counters and the phase means a filter change never continues an
			// earlier paging position.
			pageIndexOther = 1;
			pageIndex = 1;
		} else {
			// Next page stops only in the same-city phase, when the loaded rows equal a nonzero
			// total: before it, messageCount holds the newest total alone, which a full last page
			// reaches. With a total of 0 the next page is still requested.
			if (isOther && messageList != null && messageList.size() == messageCount
					&& messageCount != 0) {
				ToastM.showShort(MessageActivity.this, "没有更多数据");
				return;
			} else {
				// In the same-city phase this increment is not used: the worker pages with
				// pageIndexOther there, so pageIndex counts newest pages only.
				pageIndex++;
			}
		}

		// A new dialog is created for each fetch. The worker dismisses it when it finishes.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.showDialog();

		Thread thread = new Thread(rnMessage);
		// Clearing stopFlag blocks further calls until the worker's finally block sets it back.
		if (stopFlag) {
			thread.start();
			stopFlag = false;
		}
	}

	/**
	 * 弹出带列表的pop
	 */
	private void showPopupWindow(final List<String> sList, final ButtonM b, final int screenCode, final String text) {
		try {
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_publish_record, null);
			final PopupWindow pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
			// A background drawable is set because older platform versions dismiss a popup on an
			// outside touch only when it has one.
			pop.setBackgroundDrawable(this.getResources().getDrawable(android.R.color.white));
			pop.setOutsideTouchable(true);
			pop.setFocusable(true);
			pop.showAsDropDown(b, 0, 0);

			ListView lvList = (ListView) view.findViewById(R.id.lv_list);
			lvList.setAdapter(new CommonAdapter<String>(this, R.layout.item_publish_record_screen, sList) {
				@Override
				public void convert(ViewHolder holder, String t) {
					holder.setText(R.id.tv_text, t);
				}
			});

			lvList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Row 0 restores the filter's name from text, so the button shows its title
					// instead of "全部".
					if (position == 0){
						b.setText(text);
					} else {
						b.setText(sList.get(position));
					}
					
					// screenCode 0 writes getPlaceId and 1 writes returnPlaceId; position 0 clears
					// the filter and any other row maps to list index position-1, e.g. row 3 takes
					// the id of element 2.
					if(screenCode == 0){
						if(position == 0){
							getPlaceId = 0;
						}else{
							getPlaceId = getPlaceList.get(position - 1).getId();
						}
					}
					if(screenCode == 1){
						if(position == 0){
							returnPlaceId = 0;
						}else{
							returnPlaceId = returnPlaceList.get(position - 1).getId();
						}
					}
					
					// The new filter takes effect from page 1 before the popup closes.
					requestMessage(false);
					pop.dismiss();
				}
			});

		} catch (Exception e1) {
		}
	}
	
	/**
	 * 获取装货地点弹出框
	 */
	private void showLoadPlace(){
		try {
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_group_list, null);
			final PopupWindow pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
			pop.setBackgroundDrawable(this.getResources().getDrawable(android.R.color.white));
			pop.setOutsideTouchable(true);
			pop.setFocusable(true);
			
			ListView lvCity = (ListView) view.findViewById(R.id.lv_group);
			// Two columns: cities on the left, and towns on the right, which stay empty until a
			// city is picked.
			CommonAdapter<City> cityAdapter =  new  CommonAdapter<City>(this, R.layout.item_publish_record_screen,cityList) {
				@Override
				public void convert(ViewHolder holder, City t) {
					holder.setText(R.id.tv_text, t.getName());
				}
			};
			lvCity.setAdapter(cityAdapter);
			
			ListView lvTown = (ListView) view.findViewById(R.id.lv_child);
			final CommonAdapter<TownVO> townAdapter = new CommonAdapter<TownVO>(this, R.layout.item_publish_record_screen, townList) {
				@Override
				public void convert(ViewHolder holder, TownVO t) {
					// Town id 0 marks the synthetic "全部" row, which shows only its name; real
					// towns are shown as area-town.
					if(t.getTownId() == 0){
						holder.setText(R.id.tv_text, t.getTownName());
					}else{
						holder.setText(R.id.tv_text, t.getAreaName() + "-" + t.getTownName());
					}
				}
			};
			lvTown.setAdapter(townAdapter);
			
			lvCity.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Picking "全部" clears city and town and reloads at once; any other city only
					// fills the town column and records the city, with no reload until a town is
					// picked.
					if(position == 0){
						btnPosition.setText("装货地点");
						loadPlace[0].setLoadCity(0);
						loadPlace[0].setLoadTown(0);
						requestMessage(false);
						pop.dismiss();
					}else{
						// Cleared in place because townAdapter holds this same list object.
						townList.clear();
						
						TownVO townAllModel = new TownVO();
						townAllModel.setCityId(cityList.get(position).getId());
						townAllModel.setTownId(0);
						townAllModel.setTownName("全部");
						townAllModel.setCityName(cityList.get(position).getName());
						townList.add(townAllModel);
						// Keeps the region's towns whose cityId equals the picked city's id.
						townList.addAll(ListM.findAll(townListAll, new FieldInfo("cityId", cityList.get(position).getId()), 0));
						townAdapter.notifyDataSetChanged();
							
						loadPlace[0].setLoadCity(cityList.get(position).getId());
					}
				}
			});
			
			lvTown.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Row 0 keeps the chosen city and clears the town, labelling the button with
					// the city name; other rows store the town id as well.
					if(position == 0){
						btnPosition.setText(townList.get(position).getCityName());
						loadPlace[0].setLoadTown(0);
					}else{
						btnPosition.setText(townList.get(position).getTownName());
						loadPlace[0].setLoadTown(townList.get(position).getTownId());
					}
					requestMessage(false);
					pop.dismiss();
				}
			});
			
			// Shown last, once both adapters and listeners are in place.
			pop.showAsDropDown(btnPosition, 0, 0);
		} catch (Exception e1) {
		}
	}
	
	Runnable rnMyOrderList = new Runnable() {
		@Override
		public void run() {
			// what 1 marks the subscription result for handler; arg1 stays 0 if the call throws,
			// which leads to the new-subscription screen.
			Message msg = new Message();
			msg.what = 1;
			try {
				msg.arg1 = TwentyService.CreateTwentyService().getMyMessageOrderList(type).length;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Posted from finally, so the click always gets an answer, even after a failure.
				handler.sendMessage(msg);
			}
		}
	};

	// 获取消息
	Runnable rnMessage = new Runnable() {
		public void run() {

			try {
				// The query starts with type and region; each filter is appended only when set, so
				// unset filters are left out of the request entirely.
				StringBuilder search = new StringBuilder("&search.type=" + type +
						"&search.regionId=" + GlobalVariable.Region);
				if (getPlaceId != 0) {
					search.append("&search.extend.getPlace=" + getPlaceId);
				}

				if (returnPlaceId != 0) {
					search.append("&search.extend.returnPlace=" + returnPlaceId);
				}
				
				// loadPlace is serialized as a one-element JSON array, and only when a city or
				// town has been chosen.
				if(loadPlace[0] != null && (loadPlace[0].getLoadCity() != 0 || loadPlace[0].getLoadTown() != 0)){
					search.append("&search.loadPlaceJson=").append(JsonM.toJSON(loadPlace));
				}
				
				// The checkbox exists only for type 2, so other types never send the account
				// filter.
				if(cbAccount != null && cbAccount.isChecked()){
					search.append("&search.extend.accoutType=68");
				}

				String messageJsonStringWp = "";
				PagingData pd = null;
				// 查询最新消息
				if (!isOther) {
					// Newest phase: fetches page pageIndex with pageSize rows.
					messageJsonStringWp = TwentyService.CreateTwentyService()
							.getMessage(search.toString(), pageIndex,
									pageSize);
					pd = ConvertBllM.toPagingData(
							messageJsonStringWp, ListMessage.class);
					// The error text from the server response is shown to the user as a toast.
					if (!pd.getError().equals("")) {
						ToastM.showShort(MessageActivity.this, pd.getError());
						// The page was not loaded, so the next request asks for it again.
						if (pageIndex > 1)
							pageIndex--;
					} else {
						// Each successful newest page resets messageCount to the newest total,
						// dropping any same-city count added earlier.
						messageCount = pd.getTotal();
						// Page 1 replaces the list and later pages append, so a pull-to-refresh or
						// a filter change never mixes in old results. The list is changed on the
						// main thread, where the list view reads it, and its adapter is told at once.
						ListM.postPage(handler, messageList, (ListMessage[]) pd.getObjects(), pageIndex == 1, msgAdapter);
						// 不足一页，最新消息已展示完，接着查询同城消息
						if (pd.getObjects().length < pageSize) {
							// With pageSize 10, a page of 7 rows sets isOther, and because the
							// same-city check below runs in the same pass, same-city page 1 is
							// fetched right away.
							isOther = true;
						}
						// 满一页，继续分页查询最新消息
						else {
							// A full page keeps the newest phase and restarts same-city paging
							// from 1.
							isOther = false;
							pageIndexOther = 1;
						}
					}
				}
				// 查询同城消息
				if (isOther) {
					// Runs in the same worker pass as a short newest page, or alone on later
					// next-page requests; it sends the same filters plus search.otherMessage=1.
					StringBuilder searchOther = new StringBuilder("&search.type=" + type + 
							"&search.regionId=" + GlobalVariable.Region);
					searchOther.append("&search.otherMessage=1");
					
					if (getPlaceId != 0) {
						searchOther.append("&search.extend.getPlace=" + getPlaceId);
					}

					if (returnPlaceId != 0) {
						searchOther.append("&search.extend.returnPlace=" + returnPlaceId);
					}
					
					if(loadPlace[0] != null && (loadPlace[0].getLoadCity() != 0 || loadPlace[0].getLoadTown() != 0)){
						searchOther.append("&search.loadPlaceJson=").append(JsonM.toJSON(loadPlace));
					}
					
					if(cbAccount != null && cbAccount.isChecked()){
						searchOther.append("&search.extend.accoutType=68");
					}

					messageJsonStringWp = TwentyService.CreateTwentyService().getMessage(searchOther.toString(), pageIndexOther, pageSize);
					pd = ConvertBllM.toPagingData(messageJsonStringWp, ListMessage.class);
					// On failure nothing changes and pageIndexOther stays put, so the next request
					// asks for the same page again.
					if (pd.getError().equals("")) {
						// The same-city total is added only once, with the first same-city page.
						if (pageIndexOther == 1)
							messageCount += pd.getTotal();
						// Same-city rows are always appended after the newest rows, never
						// replacing them.
						ListM.postPage(handler, messageList, (ListMessage[]) pd.getObjects(), false, msgAdapter);
						// Advanced only after a page has loaded.
						pageIndexOther++;
					}
				}

			} catch (Exception e) {
				LogM.writeE("GetMessage", e);
				ToastM.showShort(MessageActivity.this, "无法连接到服务器~~~");
				// A newest page that failed is asked for again by the next request.
				if (!isOther && pageIndex > 1)
					pageIndex--;
			} finally {
				// Runs on every outcome. It closes this fetch's dialog, then lets the next request
				// start, and posts what 0 so the list is refreshed on the UI thread.
				loadingDialog.disMissDialog();
				stopFlag = true;
				handler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Created on the main thread, so its messages run there; what 0 refreshes the list after each
	 * fetch and what 1 opens a subscription screen.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					// 如果适配器为空，那么创建全新的适配器
					if (msgAdapter == null) {
						// Created once, with messageList itself, so later changes to that list
						// show after notifyDataSetChanged.
						msgAdapter = new MessageListAdapter(
								MessageActivity.this, R.layout.item_message,
								messageList);
						plvMessages.setAdapter(msgAdapter);

						// 设置列表的点击事件
						plvMessages.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0,
										View v, int arg2, long arg3) {

									Intent intent;

									// 判断是否登录
									Boolean isVistor = (Boolean) SharePreferencesM.get(MessageActivity.this, "isVistor", true);
									if (isVistor) {
										ToastM.showShort(MessageActivity.this,"请先登录");
										intent = new Intent(MessageActivity.this,LoginActivity.class);
										intent.putExtra("visitorLoginSuccess",1);
									} else {
										// 获得列表选中的该行数据
										ViewHolder vh = (ViewHolder) v.getTag();
										// The clicked row's message comes from the tag on its
										// ViewHolder, not from the click position.
										ListMessage messageModel = (ListMessage) vh.getTag();
										intent = new Intent(MessageActivity.this,MessageDetailActivity.class);
										intent.putExtra("messageId",messageModel.getMessageId());
										// 保存用户访问痕迹数据
										LocalService.CreateLocalService().saveLogTrack(
												MessageActivity.this,
												"message_detail", "信息详情",
												GlobalVariable.Region,messageModel.getMessageId());
									}

									startActivity(intent);
								}
							});
					}

					// 有消息时隐藏无消息按钮
					if (messageCount > 0) {
						btnMessageNone.setVisibility(View.GONE);
					} else {
						btnMessageNone.setVisibility(View.VISIBLE);
					}

					msgAdapter.notifyDataSetChanged();
					// Ends the pull-to-refresh animation whether or not the fetch succeeded.
					plvMessages.onRefreshComplete();

					break;
				
				case 1:
					// 如果已有订阅，则跳转到信息订阅列表界面，否者跳转到新建信息订阅界面
					if (msg.arg1 > 0) {
						Intent intent = new Intent(MessageActivity.this, MessageOrderActivity.class);
						intent.putExtra("orderType", type);
						startActivity(intent);
					} else {
						Intent intent = new Intent(MessageActivity.this, MessageOrderModifyActivity.class);
						intent.putExtra("orderType", type);
						intent.putExtra("isHasOrders", false);
						startActivity(intent);
					}
					break;
				}
			} catch (Exception e1) {
				LogM.writeE("GetMessage", e1);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every returning result, whatever its request or result code, reloads from page 1.
		requestMessage(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The receiver is kept only while the screen is visible: it is unregistered here and
		// nulled so that onResume registers a fresh one.
		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);
			messageReceiver = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 注册广播接收器
		receverBroadCast();
	}

	/**
	 * 接收消息的广播
	 */
	public void receverBroadCast() {
		// The null check stops a second registration of the same receiver.
		if (messageReceiver == null) {
			messageReceiver = new MessageRecever();
			IntentFilter filter = new IntentFilter();
			filter.addAction("ACTION_MESSAGE_SUBSCRIBE");
			registerReceiver(messageReceiver, filter);
		}
	}

	/**
	 * 自定义广播接收器，用于接收信息订阅广播
	 */
	private class MessageRecever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_MESSAGE_SUBSCRIBE")) {
				int msgTag = intent.getIntExtra("msgTag", -1);
				int type = intent.getIntExtra("orderType", -1);
				// Only msgTag 0 is acted on; a missing msgTag reads as -1 and does nothing.
				switch (msgTag) {
				// The count is shown only when the broadcast's orderType matches this screen's
				// type; it is read back under the same key as in initData, with 1 when nothing is
				// stored.
				case 0:
					// 显示订阅信息未读消息个数
					if (type == MessageActivity.this.type)
						btnOrder.setText("订阅"
								+ SharePreferencesM
										.get(context, "messageOrder"+ type, 1));
					break;
				}
			}
		}
	}

}
