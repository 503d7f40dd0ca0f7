/*
 * Lets the user choose several areas and one value per condition group, then subscribe. onCreate
 * uses AppCache.advancedInit if it already has groups; otherwise it shows progress and starts
 * AdvancedInitTask. initViews restores area check marks from AreaDao and groups conditions by key
 * behind a "全部" entry with value 0. The confirm button runs saveAndSubscribe, which builds
 * SubscribeParams from preferences and checked areas, saves the areas and starts
 * SaveSubscribeTask.
 */
package com.velberia.share_android_2.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velberia.share_android_2.backstage.customs.adapter.AdvancedSearchAdapter;
import com.velberia.share_android_2.backstage.customs.adapter.AreaGridAdapter;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.handlers.subscribe.AdvancedSearchHandler;
import com.velberia.share_android_2.backstage.listeners.subscribe.AreaItemClickListener;
import com.velberia.share_android_2.backstage.tasks.subscribe.AdvancedInitTask;
import com.velberia.share_android_2.backstage.tasks.subscribe.SaveSubscribeTask;
import com.velberia.share_android_2.backstage.tasks.subscribe.SubscribeTask;
import com.velberia.share_android_2.data.global.AppCache;
import com.velberia.share_android_2.data.model.config.AdvancedInitInfo;
import com.velberia.share_android_2.data.model.config.Area;
import com.velberia.share_android_2.data.model.config.ConditionGroup;
import com.velberia.share_android_2.data.model.config.ConditionItem;
import com.velberia.share_android_2.data.model.params.SubscribeParams;
import com.velberia.share_android_2.data.request.subscribe.AdvancedInitRequest;
import com.velberia.share_android_2.data.request.subscribe.AreaDao;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 订阅Activity高级搜索，多区域选择
 */

public class AdvancedSearchActivity extends AbstractActivity {
	//初始化线程
	public AdvancedInitTask initTask;
	/** 多地区显示布局 */
	public LinearLayout areaLayout;
	/** 多地区Grid */
	public GridView areaGrid;
	public AreaGridAdapter areaAdapter;
	// 数据加载handle
	public AdvancedSearchHandler dataLoader = new AdvancedSearchHandler(this);
	/** 搜索Adapter */
	public AdvancedSearchAdapter searchAdapter;
	public ListView searchList;
	/** 确认按钮 */
	public Button confirmButton;
	// 初始化请求
	public AdvancedInitRequest subscribeRequest;
	//分组分级
	public ConcurrentHashMap groupMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advanced_search);
		// Both advancedInit and its group list must be non-null to build the screen at once. A
		// cached object with null groups still triggers a reload.
		boolean hasInitData = (AppCache.advancedInit != null && AppCache.advancedInit.getGroups() != null) ? true : false;
		if (hasInitData) {
			initViews();
		} else {	//初始化数据为空时重新加载
			progressDialog.show(this);
			stopped = false;
			initTask = new AdvancedInitTask(this);
			initTask.start();
		}
	}

	/** 初始化界面 */
	@SuppressWarnings("unchecked")
	public void initViews() {
		confirmButton = (Button) findViewById(R.id.bt_advanced_search_confirm);
		searchList = (ListView) findViewById(R.id.lv_advanced_search);
		// Column width depends on screen pixels, and both comparisons are strict. A 720x1280
		// screen gets 300, 480x800 gets 200, and exactly 320x480 stays at 120.
		int gridColumnWidth = 120;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if (dm.widthPixels > 700 && dm.heightPixels > 1000)
			gridColumnWidth = 300;
		else if (dm.widthPixels > 320 && dm.heightPixels > 480)
			gridColumnWidth = 200;
		areaLayout = (LinearLayout) findViewById(R.id.ll_advanced_search_area);
		AdvancedInitInfo initInfo = AppCache.advancedInit;
		if (initInfo != null) {
			if (initInfo.getAreas().size() > 0) {
				areaGrid = (GridView) findViewById(R.id.gv_areas);
				List<Area> list = null;
				AreaDao dbHelper = new AreaDao(this);
				try {
					// A load failure is only printed. The list stays null, and the cached areas
					// keep their current check state.
					list = dbHelper.loadAreas(sharedPrefs.getString("loginUserId", ""));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (list != null && list.size() > 0) {
					// Maps id to checked for the stored areas, then copies the flag onto cached
					// areas with a matching id. For example, stored {5:true} checks area 5, and
					// areas absent from the database are left as they are.
					ConcurrentHashMap<Integer, Boolean> map = new ConcurrentHashMap<Integer, Boolean>();
					for (Area area : list) {
						map.put(area.getId(), area.isChecked());
					}
					for (Area area : initInfo.getAreas()) {
						if (map.containsKey(area.getId()))
							area.setChecked(map.get(area.getId()));
					}
				}
				areaAdapter = new AreaGridAdapter(this, initInfo.getAreas(), gridColumnWidth);
				areaGrid.setAdapter(areaAdapter);
				areaGrid.setOnItemClickListener(new AreaItemClickListener(this));
				areaLayout.setVisibility(View.VISIBLE);
			} else
				areaLayout.setVisibility(View.GONE);

			// 过滤生成要显示的搜索条件
			groupMap = new ConcurrentHashMap();
			for (ConditionItem item : initInfo.getConditions()) {
				if (item != null) {
					// An item is checked when the int stored under its group key equals its value.
					// With nothing stored the default is 0, which checks the "全部" entry instead.
					if (sharedPrefs.getInt(item.getGroupKey(), 0)==item.getValue())
						item.setChecked(true);
					// The first item of a group creates a list holding the "全部" entry and then the
					// item. Later items append, so a list longer than one always has a real
					// option.
					if (groupMap.containsKey(item.getGroupKey())) {
						((List) groupMap.get(item.getGroupKey())).add(item);
					} else {
						List list = new ArrayList();
						ConditionItem allItem = new ConditionItem();
						allItem.setValue(0);
						allItem.setName("全部");
						allItem.setGroupKey(item.getGroupKey());
						allItem.setGroupName(item.getGroupName());
						if (sharedPrefs.getInt(item.getGroupKey(), 0)==0)
							allItem.setChecked(true);
						list.add(allItem);
						list.add(item);
						groupMap.put(item.getGroupKey(), list);
					}
				}
			}

			// Keeps only groups that have at least one real option. The filtered list is stored on
			// the cached init info and given to the adapter together with groupMap.
			List<ConditionGroup> filterList = new ArrayList();
			for (ConditionGroup item : initInfo.getGroups()) {
				List list = (List) groupMap.get(item.getKey());
				if (list != null && list.size() > 1)
					filterList.add(item);
			}
			initInfo.setFilteredGroups(filterList);
			searchAdapter = new AdvancedSearchAdapter(filterList, groupMap, this, gridColumnWidth);
			searchList.setAdapter(searchAdapter);
		}
		// The confirm button is made visible even when no init info was cached.
		confirmButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载订阅初始化数据
	 * 
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public void requestInit() throws IOException, ParserConfigurationException, SAXException {
		subscribeRequest = new AdvancedInitRequest(this, AppCache.getConfig());
		// Passes the user id, the decrypted password, the SdcardFile path from activityPrefs, a
		// properties file name, and the stored init version, which defaults to 0.
		subscribeRequest.loadInit(sharedPrefs.getString("loginUserId", ""), des.decrypt(sharedPrefs.getString("loginPassword", "")), activityPrefs.getString("SdcardFile", ""), "AdvancedInitService.properties",
				activityPrefs.getInt("advanced_init_version", 0));
	}

	private void saveAndSubscribe() {
		progressDialog.show(AdvancedSearchActivity.this);
		progressDialog.setMessage("正在订阅...");
		// Condition values are read from preferences under fixed keys, each defaulting to 0.
		SubscribeParams info = new SubscribeParams();
		info.setUserId(sharedPrefs.getString("loginUserId", ""));
		info.setPassword(des.decrypt(sharedPrefs.getString("loginPassword", "")));
		info.setChannelId(sharedPrefs.getString("push_channelId", ""));
		info.setPushUserId(sharedPrefs.getString("push_userId", ""));

		info.setGetPlace(sharedPrefs.getInt("get_place", 0));
		info.setHotKey(sharedPrefs.getInt("hot_key", 0));
		info.setCustoms(sharedPrefs.getInt("customs", 0));
		info.setConWeight(sharedPrefs.getInt("conWeight", 0));
		AdvancedInitInfo result = AppCache.advancedInit;
		StringBuilder sb = new StringBuilder("");
		// Joins the ids of checked areas, skipping id 0, with a trailing comma. For example,
		// checked 3 and 7 give "3,7,", and nothing checked gives "".
		for (Area area : result.getAreas()) {
			if (area.isChecked() && area.getId()!=0)
				sb.append(area.getId()).append(",");
		}
		info.setAreaIds(sb.toString());
		// The same id string is committed under "muliAreaId" before the task starts.
		prefsEditor = sharedPrefs.edit();
		prefsEditor.putString("muliAreaId", sb.toString());
		prefsEditor.commit();
		// 保存所选地区
		AreaDao dbHelper = new AreaDao(this);
		try {
			// A save failure is only printed, and the subscribe task still starts.
			dbHelper.saveAreas(result.getAreas(), sharedPrefs.getString("loginUserId", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// stopped is cleared right before the task starts.
		stopped = false;
		new SaveSubscribeTask(this, info).start();
	}

	/**
	 * Runs the same steps as saveAndSubscribe, including the preference and database saves, but
	 * shows no progress dialog and starts SubscribeTask instead.
	 */
	public void subscribeOnly() {
		SubscribeParams info = new SubscribeParams();
		info.setUserId(sharedPrefs.getString("loginUserId", ""));
		info.setPassword(des.decrypt(sharedPrefs.getString("loginPassword", "")));
		info.setChannelId(sharedPrefs.getString("push_channelId", ""));
		info.setPushUserId(sharedPrefs.getString("push_userId", ""));

		info.setGetPlace(sharedPrefs.getInt("get_place", 0));
		info.setHotKey(sharedPrefs.getInt("hot_key", 0));
		info.setCustoms(sharedPrefs.getInt("customs", 0));
		info.setConWeight(sharedPrefs.getInt("conWeight", 0));
		AdvancedInitInfo result = AppCache.advancedInit;
		StringBuilder sb = new StringBuilder("");
		for (Area area : result.getAreas()) {
			if (area.isChecked() && area.getId()!=0)
				sb.append(area.getId()).append(",");
		}
		info.setAreaIds(sb.toString());
		prefsEditor = sharedPrefs.edit();
		prefsEditor.putString("muliAreaId", sb.toString());
		prefsEditor.commit();
		// 保存所选地区
		AreaDao dbHelper = new AreaDao(this);
		try {
			dbHelper.saveAreas(result.getAreas(), sharedPrefs.getString("loginUserId", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}

		stopped = false;
		new SubscribeTask(this, info).start();
	}

	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "订阅返回键返回");
		// The transition is set before super.onBackPressed finishes the activity.
		overridePendingTransition(R.anim.anim_in_lefttoright_alpha, R.anim.anim_out_lefttoright_alpha);
		super.onBackPressed();
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_advanced_search_confirm:
				MobclickAgent.onEvent(this, "订阅保存");
				progressDialog.show(this);
				saveAndSubscribe();
				break;
			case R.id.bt_back:
				onBackPressed();
				break;
			case R.id.bt_mysubscribe:
				Intent intent = new Intent(this, MySubscribeMessageActivity.class);
				// Opens MySubscribeMessageActivity with the extra "lastActivity" set to "live".
				intent.putExtra("lastActivity", "live");
				startActivity(intent);
				break;
		}
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// groupMap is still null if the screen was destroyed while the init task was loading,
		// which is why it is checked first.
		if (groupMap != null) {
			groupMap.clear();
			groupMap = null;
		}
		super.onDestroy();
	}

}
