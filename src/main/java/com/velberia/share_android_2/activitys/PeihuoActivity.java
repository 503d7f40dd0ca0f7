/*
 * Drives a search screen with goods and vehicle tabs, a keyword box, from/to province and city
 * spinners and a paged result list. Each action shows the progress dialog, clears stopped and
 * starts one of the Peihuo threads: the init thread on create, the search thread on a tab, the
 * search button or a stored HomeReceiver flag in onResume, and the page thread when the list rests
 * on its footer. buildSearchParams turns stored credentials, paging values and the current widget
 * choices into searchRequest, and loadProvinceData runs the search and area load through
 * PeihuoService. Paging lives in shared preferences under pageSize and currentPager. It is reset
 * to 10 and 1 in initViews and onDestroy and raised by one before each page load.
 */
package com.velberia.share_android_2.activitys;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velberia.control.util.StringManage;
import com.velberia.share_android_2.activitys.usualway.UsualWayActivity;
import com.velberia.share_android_2.backstage.customs.adapter.PeihuoAdapter;
import com.velberia.share_android_2.backstage.customs.dialog.ConfirmDialog;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractMenuActivity;
import com.velberia.share_android_2.backstage.handler.peihuo.PeihuoHandler;
import com.velberia.share_android_2.backstage.receivers.HomeReceiver;
import com.velberia.share_android_2.backstage.thread.peihuo.PeihuoCityThread;
import com.velberia.share_android_2.backstage.thread.peihuo.PeihuoInitThread;
import com.velberia.share_android_2.backstage.thread.peihuo.PeihuoLoadThread;
import com.velberia.share_android_2.backstage.thread.peihuo.PeihuoPageThread;
import com.velberia.share_android_2.backstage.thread.peihuo.PeihuoRefreshThread;
import com.velberia.share_android_2.backstage.thread.peihuo.PeihuoSearchThread;
import com.velberia.share_android_2.core.bean.peihuo.Area;
import com.velberia.share_android_2.core.bean.peihuo.AreaList;
import com.velberia.share_android_2.core.bean.peihuo.PeihuoRequest;
import com.velberia.share_android_2.core.bean.peihuo.PeihuoResult;
import com.velberia.share_android_2.core.bean.peihuo.UsualWayItem;
import com.velberia.share_android_2.core.service.peihuo.PeihuoService;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 配货信息
 */
public class PeihuoActivity extends AbstractMenuActivity implements AbsListView.OnScrollListener {

	/** 货源列表展示List  **/
	public ListView messageList;
	/** 货源Tab **/
	public TextView huoTab;
	/** 车源Tab **/
	public TextView cheTab;
	/** 检索按钮 **/
	public Button searchButton;
	/** 检索结果显示TextView **/
	public TextView resultText;
	/** 检索关键词文字框 **/
	public EditText keywordInput;
	/** 常线按钮 **/
	public Button usualWayButton;

	/** 出发地省份Spinner **/
	public Spinner fromProvinceSpinner;
	/** 出发地城市Spinner **/
	public Spinner fromCitySpinner;
	/** 目的地省份Spinner **/
	public Spinner toProvinceSpinner;
	/** 目的地城市Spinner **/
	public Spinner toCitySpinner;

	/** 线路按钮 **/
	public Button lineOpenButton;
	/** 线路（隐藏区域）视图 **/
	public LinearLayout searchLine;

	/** 配货信息列表数据 **/
	public ArrayList provinces;

	/** 线路信息请求参数 **/
	public PeihuoRequest searchRequest;
	/** 配货信息返回数据 **/
	public PeihuoResult peihuoResult;
	/** 配货信息适配器 **/
	public PeihuoAdapter listAdapter;
	/** 配货信息查询服务 **/
	public PeihuoService peihuoLoader;
	/** 省份列表数据 **/
	public AreaList provinceList;

	/** 出发地城市列表数据 **/
	public AreaList fromCityList;
	/** 出发地城市list **/
	public ArrayList fromCities;
	/** 目的地城市列表数据 **/
	public AreaList toCityList;
	/** 目的地城市list **/
	public ArrayList toCities;
	/** 省份数组适配器 **/
	public ArrayAdapter spinnerAdapter;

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

	/** 后台任务处理handler **/
	public PeihuoHandler taskHandler = new PeihuoHandler(this);

	/** 后台HomeReceiver监听对象 **/
	public HomeReceiver homeReceiver;
	/** 后台HomeReceiver Filter对象 **/
	public IntentFilter homeFilter;

	/** 后台查询线程 **/
	public PeihuoSearchThread searchTask;
	/** 后台加载页面显示数据线程 **/
	public PeihuoPageThread pageTask;
	/** 后台初始化页面显示数据线程 **/
	public PeihuoInitThread initTask;
	/** 后台刷新页面显示数据线程 **/
	public PeihuoRefreshThread refreshTask;
	/** 后台加载城市列表显示数据线程 **/
	public PeihuoCityThread cityTask;
	/** 后台加载初始页面显示数据线程 **/
	public PeihuoLoadThread loadTask;

	/**
	 * 页面视图初始化方法
	 */
	public void initViews() {
		// Must run after setContentView and setupBottomMenu in onCreate. Besides looking up views,
		// it also resets paging preferences and wires listeners.
		messageList = (ListView) findViewById(R.id.lv_peihuo_message_messages);
		huoTab = (TextView) findViewById(R.id.bt_peihuo_message_search_huo);
		cheTab = (TextView) findViewById(R.id.bt_peihuo_message_search_che);
		searchButton = (Button) findViewById(R.id.bt_peihuo_message_search_sousuo);
		usualWayButton = (Button) findViewById(R.id.bt_usualway);

		fromProvinceSpinner = (Spinner) findViewById(R.id.sp_peihuo_message_form_provice);
		fromCitySpinner = (Spinner) findViewById(R.id.sp_peihuo_message_form_city);
		toProvinceSpinner = (Spinner) findViewById(R.id.sp_peihuo_message_to_provice);
		toCitySpinner = (Spinner) findViewById(R.id.sp_peihuo_message_to_city);

		// 线路按钮
		lineOpenButton = (Button) findViewById(R.id.bt_peihuo_searche_line_open);
		searchLine = (LinearLayout) findViewById(R.id.lo_peihuo_searche_line);
		// 读取查询结果文字显示view对象
		resultText = (TextView) findViewById(R.id.tv_my_publish_result);
		// 检索关键词文字框
		keywordInput = (EditText) findViewById(R.id.ed_peihuo_searche_keywordInput);

		// 加载更多列表为list增加footer
		footerView = getLayoutInflater().inflate(R.layout.share_message_load_more, null);
		// The footer is inflated detached (null root); its button and progress bar are found
		// inside it rather than in the activity layout.
		moreButton = (Button) footerView.findViewById(R.id.bt_list_view_more_data);
		// 加载更多进度bar
		progressBar = (ProgressBar) footerView.findViewById(R.id.pb_list_view_more_data_bar);
		progressBar.setClickable(false);

		// 查询到的每页数量，当前页面默认值设定
		prefsEditor = sharedPrefs.edit(); // 获取编辑器
		// Each time the screen is built, paging restarts at page 1 with 10 rows. buildSearchParams
		// later reads these same keys.
		prefsEditor.putInt("pageSize", 10);
		prefsEditor.putInt("currentPager", 1);
		prefsEditor.commit(); // 提交修改
		// 刷新页面标记设定
		if (!StringManage.isEmpty(sharedPrefs.getString("HomeReceiver", ""))) {
			// Clearing the flag here means the first onResume after onCreate does not start an
			// extra search on top of the init thread.
			prefsEditor = sharedPrefs.edit(); // 获取编辑器
			prefsEditor.remove("HomeReceiver");
			prefsEditor.commit(); // 提交修改
		}

		// 货源、车源Tab响应事件
		huoTab.setOnClickListener(this);
		cheTab.setOnClickListener(this);
		// 检索按钮响应事件设定
		searchButton.setOnClickListener(this);
		// 线路按钮响应事件
		lineOpenButton.setOnClickListener(this);
		// 货源常线响应事件
		usualWayButton.setOnClickListener(this);

		// 省份Spinner变化事件监听器
		fromProvinceSpinner.setOnItemSelectedListener(new FromProvinceSelectedListener(this));
		// Each listener is given the activity, so province changes can reach its fields and
		// threads.
		toProvinceSpinner.setOnItemSelectedListener(new ToProvinceSelectedListener(this));
		// 城市默认加载
		// 将可选内容与ArrayAdapter连接起来
		ArrayList cities = new ArrayList();
		// Both city adapters wrap this same one-entry list. Position 0 is therefore the only
		// choice at first, and buildSearchParams reads position 0 as no city chosen.
		cities.add("\u9009\u62e9\u57ce\u5e02");
		ArrayAdapter fromCityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				cities);
		ArrayAdapter toCityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				cities);
		// 设置下拉样式
		fromCityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		toCityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到城市Spinner中
		fromCitySpinner.setAdapter(fromCityAdapter);
		toCitySpinner.setAdapter(toCityAdapter);
	}

	/**
	 * 读取初始化查询的省份数据数据
	 * 
	 * @throws ParserConfigurationException
	 * @throws IOException
	 * @throws SAXException
	 */
	public void loadProvinceData() throws IOException, ParserConfigurationException, SAXException {
		// provinces is rebuilt on each call. Despite its name, it ends up holding the search
		// result items, not provinces.
		provinces = new ArrayList();
		buildSearchParams();
		// buildSearchParams runs first, so the search uses the current widgets and paging.
		// loadAreas then gets the user id, the decrypted password, the SdcardFile path, the file
		// name InitProvices.properties and init_version, which defaults to 0.
		peihuoLoader = new PeihuoService(this);

		// 线路搜索
		peihuoResult = peihuoLoader.searchPeihuo(searchRequest);
		// 加载省份地址信息
		provinceList = peihuoLoader.loadAreas(sharedPrefs.getString("loginUserId", ""), des
				.decrypt(sharedPrefs.getString("loginPassword", "")), activityPrefs.getString("SdcardFile", ""),
				"InitProvices.properties", activityPrefs.getInt("init_version", 0));

		ArrayList<UsualWayItem> peihuos;
		// A null result leaves provinces empty. Otherwise items are numbered from 1 in list order;
		// three results get indexes 1, 2 and 3.
		if (peihuoResult != null) {
			int i = 0;
			peihuos = peihuoResult.getItems();
			for (UsualWayItem peihuo : peihuos) {
				i++;
				peihuo.setIndex(i);
				provinces.add(peihuo);
			}
		}
	}

	/**
	 * 线路检索参数构建
	 */
	public void buildSearchParams() {
		// The request object is reused rather than rebuilt, so the type set by a tab click in
		// onClick persists. This method never sets the type.
		if (searchRequest == null) {
			searchRequest = new PeihuoRequest();
		}
		// 用户ID
		searchRequest.setUserId(sharedPrefs.getString("loginUserId", ""));
		// 密码
		searchRequest.setPassword(des.decrypt(sharedPrefs.getString("loginPassword", "")));
		// 每页大小
		searchRequest.setPageSize(sharedPrefs.getInt("pageSize", 10));
		// 当前页面参数
		searchRequest.setCurrentPage(sharedPrefs.getInt("currentPager", 1));
		// 查询关键词
		searchRequest.setKeyword(keywordInput.getText().toString().trim());
		// 出发地省份
		if (fromProvinceSpinner.getSelectedItemPosition() > 0) {
			// The spinner position is used directly as an index into provinceList.getAreas(), so
			// that list must line up with the spinner entries. For example, position 3 sends
			// getAreas().get(3).getProvinceId(), while position 0 sends an empty province.
			String searchText = ((Area) provinceList.getAreas().
					get(fromProvinceSpinner.getSelectedItemPosition())).getProvinceId();
			searchRequest.setFromProvince(searchText);
		} else {
			searchRequest.setFromProvince("");
		}
		// 目的地省份
		if (toProvinceSpinner.getSelectedItemPosition() > 0) {
			// Same mapping for the destination: a position above 0 indexes provinceList, and 0
			// sends an empty province.
			String searchText = ((Area) provinceList.getAreas().get
					(toProvinceSpinner.getSelectedItemPosition())).getProvinceId();
			searchRequest.setToProvince(searchText);
		} else {
			searchRequest.setToProvince("");
		}
		// 出发地城市
		if (fromCities == null || fromCitySpinner.getSelectedItemPosition() == 0) {
			searchRequest.setFromCity("");
		} else {
			// Reached only when fromCities is set and the position is above 0. The position then
			// indexes fromCityList and sends that area's city id.
			String searchText = ((Area) fromCityList.getAreas().
					get(fromCitySpinner.getSelectedItemPosition())).getCityId();
			searchRequest.setFromCity(searchText);
		}
		// 目的地城市
		if (toCities == null || toCitySpinner.getSelectedItemPosition() == 0) {
			searchRequest.setToCity("");
		} else {
			// Mirrors the from-city branch for the destination, using toCityList.
			String searchText = ((Area) toCityList.getAreas().
					get(toCitySpinner.getSelectedItemPosition())).getCityId();
			searchRequest.setToCity(searchText);
		}
	}

	@Override
	public void onBackPressed() {
		// Back never leaves directly, because super.onBackPressed is not called. The exit decision
		// is left to the confirm dialog's two listeners.
		ConfirmDialog exitDialog = new ConfirmDialog(this);
		exitDialog.setMessage(R.string.exit_system_message);
		exitDialog.setTitle(R.string.exit_system_title);
		exitDialog.setPositiveButton(R.string.exit_system_positive, new ExitConfirmListener(this));
		exitDialog.setNegativeButton(R.string.exit_system_negative, new ExitCancelListener(this));
		exitDialog.create().show();
	}

	/**
	 * 页面点击事件处理方法
	 */
	@Override
	public void onClick(View v) {
		// The base class's onClick runs for every click before the ids below are checked.
		super.onClick(v);
		switch (v.getId()) {
		// 货源类型查询
		// 显示进度条
		// 设置Tab背景显示
		case R.id.bt_peihuo_message_search_huo:
			// The type is set on searchRequest before the thread starts, so this search and any
			// later page loads use it. The tab colors flip so goods shows as selected.
			progressDialog.show(this);
			// 查询条件设定
			// 线路类型：type=1->货源，type=2->车源
			searchRequest.setType(1);
			// 设置Tab背景显示
			cheTab.setBackgroundDrawable(null);// 把背景图重置
			huoTab.setTextColor(getResources().getColor(R.color.white));
			huoTab.setBackgroundColor(getResources().getColor(R.color.titlebg));
			cheTab.setTextColor(getResources().getColor(R.color.black));
			cheTab.setBackgroundColor(getResources().getColor(R.color.white));
			stopped = false;
			searchTask = new PeihuoSearchThread(this);
			searchTask.start();
			break;
		// 车源类型查询
		// 设置Tab背景显示
		case R.id.bt_peihuo_message_search_che:
			progressDialog.show(this);
			// 查询条件设定
			// 线路类型：type=1->货源，type=2->车源
			searchRequest.setType(2);
			// 设置Tab背景显示
			huoTab.setBackgroundDrawable(null);// 把背景图重置
			cheTab.setTextColor(getResources().getColor(R.color.white));
			cheTab.setBackgroundColor(getResources().getColor(R.color.titlebg));
			huoTab.setTextColor(getResources().getColor(R.color.black));
			huoTab.setBackgroundColor(getResources().getColor(R.color.white));
			stopped = false;
			searchTask = new PeihuoSearchThread(this);
			searchTask.start();
			break;
		// 开始检索事件处理
		// 显示进度条
		case R.id.bt_peihuo_message_search_sousuo:
			// The search button keeps whatever type the last tab click set.
			progressDialog.show(this);
			stopped = false;
			searchTask = new PeihuoSearchThread(this);
			searchTask.start();
			break;
		// 展开线路按钮
		case R.id.bt_peihuo_searche_line_open:
			// This only shows the line area; nothing in this class hides it again.
			searchLine.setVisibility(View.VISIBLE);
			break;
		// 常线跳转
		case R.id.bt_usualway:
			// The right-to-left transition is applied right after startActivity so it belongs to
			// this switch.
			Intent intent = new Intent(this, UsualWayActivity.class);
			startActivity(intent);
			// 过渡动作
			overridePendingTransition(R.anim.anim_in_righttoleft_alpha,
					R.anim.anim_out_righttoleft_alpha);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置对应的页面显示Layout
		setContentView(R.layout.activity_peihuo_message);
		// 设置底部菜单
		setupBottomMenu(PEIHUO_ACTIVITY);
		// 初始化页面显示的子视图
		initViews();
		// 显示进度
		progressDialog.show(this);
		// The init thread starts only after the views are looked up and the progress dialog is
		// showing.
		stopped = false;
		initTask = new PeihuoInitThread(this);
		initTask.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 设置查询结果默认值设定
		prefsEditor = sharedPrefs.edit(); // 获取编辑器
		// Paging goes back to 10 rows at page 1, and peihuoId and HomeReceiver are overwritten, so
		// a later launch does not reuse this screen's values.
		prefsEditor.putInt("pageSize", 10);
		prefsEditor.putInt("currentPager", 1);
		prefsEditor.putInt("peihuoId", 0);
		prefsEditor.putString("HomeReceiver", "");
		prefsEditor.commit(); // 提交修改
		// 释放配货信息列表数据内存空间
		if (provinces != null) {
			// The list is cleared before the reference is dropped, so the adapter data it backed
			// is emptied as well.
			provinces.clear();
			provinces = null;
		}
		// 释放任务控件
		if (initTask != null) {
			// Each removeCallbacks drops any posts of that task still queued on taskHandler,
			// before the task reference is cleared.
			taskHandler.removeCallbacks(initTask);
			initTask = null;
		}
		if (refreshTask != null) {
			taskHandler.removeCallbacks(refreshTask);
			refreshTask = null;
		}
		if (cityTask != null) {
			taskHandler.removeCallbacks(cityTask);
			cityTask = null;
		}
		if (searchTask != null) {
			taskHandler.removeCallbacks(searchTask);
			searchTask = null;
		}
		if (pageTask != null) {
			taskHandler.removeCallbacks(pageTask);
			pageTask = null;
		}
		// taskHandler is nulled only after every removeCallbacks call above that needs it.
		if (taskHandler != null) {
			taskHandler = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The receiver object is unregistered but kept, so onResume reuses it and registers it
		// again.
		if (homeReceiver != null) {
			// 注销广播
			unregisterReceiver(homeReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 注册广播接收者
		if (homeReceiver == null) {
			// 创建广播接收者对象
			// 初始化过滤器
			homeReceiver = new HomeReceiver(this);
			// The receiver and filter are created together once. The close-system-dialogs action
			// is then added and the receiver registered on every resume, pairing with the
			// unregister in onPause.
			homeFilter = new IntentFilter();
		}
		// 注册广播
		homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homeReceiver, homeFilter);
		// 刷新页面
		if (!StringManage.isEmpty(sharedPrefs.getString("HomeReceiver", ""))) {
			// A non-empty HomeReceiver flag triggers a search with the current request. The flag
			// is removed first so the next resume does not search again.
			progressDialog.show(this);
			// 清除刷新页面标记
			prefsEditor = sharedPrefs.edit(); // 获取编辑器
			prefsEditor.remove("HomeReceiver");
			prefsEditor.commit(); // 提交修改
			stopped = false;
			searchTask = new PeihuoSearchThread(this);
			searchTask.start();
		}
	}

	/**
	 * 滚动事件响应方法
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
			totalItemCount) {
		// Absolute position of the last row on screen; first visible 5 with 6 rows visible gives
		// 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		// 501 rows means 500 items plus the footer row. The footer is then removed and the
		// all-loaded toast is shown.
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
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == listAdapter
				.getCount() && (pageTask == null || !pageTask.isAlive())) {
			// Reached when scrolling has stopped, no page thread is alive, and the row just past
			// the adapter's items is the last one in view. The progress bar then takes the place
			// of the more button.
			progressBar.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.GONE);
			// 获取之后全新页面的页面信息
			prefsEditor = sharedPrefs.edit(); // 获取编辑器
			// 重新设定
			int currentPager = sharedPrefs.getInt("currentPager", 1);
			prefsEditor.putInt("currentPager", currentPager + 1);
			prefsEditor.commit(); // 提交修改

			stopped = false;
			pageTask = new PeihuoPageThread(this);
			pageTask.start();
		}
	}
}
