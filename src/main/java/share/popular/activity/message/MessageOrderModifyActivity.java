/*
 * The whole town list of the region is read once from the local database into townListAll, and a
 * town's actflag field serves as its checked mark there. The right-hand list is a filtered copy
 * that is refilled in place when a city is picked. Network calls run on new threads and report
 * back to one Handler through msg.what: 0 for the saved list, 1 for a save, 2 for a delete, and -1
 * for a failure. Each of these codes closes the loading dialog.
 */
package share.popular.activity.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velberia.share_android_2.activitys.R;

import java.util.ArrayList;
import java.util.List;

import share.popular.activity.BaseActivity;
import share.popular.bean.base.City;
import share.popular.bean.message.MessageOrder;
import share.popular.bean.vo.base.TownVO;
import share.popular.business.TwentyService;
import share.popular.cache.GlobalVariable;
import share.popular.customcontrol.ButtonM;
import share.popular.customcontrol.TitleBarM;
import share.popular.customcontrol.TitleBarM.OnClickListenerL;
import share.popular.dataBaseSqlite.base.CityImpl;
import share.popular.dataBaseSqlite.base.TownImpl;
import share.popular.dialog.LoadingDialog;
import share.popular.tools.CommonAdapter;
import share.popular.tools.FieldInfo;
import share.popular.tools.JsonM;
import share.popular.tools.ListM;
import share.popular.tools.LogM;
import share.popular.tools.ToastM;
import share.popular.tools.ViewHolder;

/**
 * Chooses the load towns the user subscribes to for one message type (orderType): the cities of
 * the region on the left, the towns of the picked city on the right, a town's row toggles it.
 * Each chosen town is saved as a MessageOrder whose globalId is the town id. With isHasOrders
 * (opened from MessageOrderActivity) the saved subscriptions are shown checked and can be deleted;
 * saving or deleting returns there, a first save (from MessageActivity) opens it.
 */
@SuppressLint("HandlerLeak")
public class MessageOrderModifyActivity extends BaseActivity {

	/**
	 * The cap is counted over townListAll, so checked towns of every city count, not only those on
	 * screen.
	 */
	private static final int MAX_COUNT = 10; // most towns one type may subscribe

	private TitleBarM tbTitle;
	private TextView tvSelectedCount;
	private TextView tvSelectedMax;
	private ListView lvLoadCity;
	private ListView lvLoadTown;
	private ButtonM btnSave;
	private ButtonM btnCancel;
	private LoadingDialog loadingDialog;

	private int orderType = 0;
	private boolean isHasOrders = false;

	private List<City> cityList;
	private List<TownVO> townListAll; // actflag 1 marks a chosen town
	/**
	 * townAdapter holds this very list object, so showTowns clears and refills it instead of
	 * assigning a new list.
	 */
	private List<TownVO> townList = new ArrayList<TownVO>(); // towns of the picked city
	/**
	 * The city adapter compares each row with this id to paint the picked row white; it stays 0
	 * until the first showTowns.
	 */
	private int cityId = 0; // the picked city
	private CommonAdapter<City> cityAdapter;
	private CommonAdapter<TownVO> townAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_order_modify);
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
		tbTitle.setTitleText("订阅设置");

		tvSelectedCount = (TextView) findViewById(R.id.tv_selected_count);
		tvSelectedMax = (TextView) findViewById(R.id.tv_selected_max);
		tvSelectedMax.setText("最多可选" + MAX_COUNT + "个");

		lvLoadCity = (ListView) findViewById(R.id.lv_load_city);
		lvLoadTown = (ListView) findViewById(R.id.lv_load_town);

		btnSave = (ButtonM) findViewById(R.id.btnm_save);
		btnSave.setFillet(true);
		btnSave.setBackColor("#EE7600");
		btnSave.setTextColori(Color.WHITE);
		btnSave.setTextColorSelected(getResources().getColor(R.color.textSelected));
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		btnCancel = (ButtonM) findViewById(R.id.btnm_cancel);
		btnCancel.setFillet(true);
		btnCancel.setBackColor(getResources().getColor(R.color.mainColor));
		btnCancel.setTextColori(Color.WHITE);
		btnCancel.setTextColorSelected(getResources().getColor(R.color.textSelected));
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog was built in initData, which onCreate runs before any click can
				// arrive.
				loadingDialog.showDialog();
				new Thread(rnDelete).start();
			}
		});
	}

	@Override
	protected void initData() {
		orderType = getIntent().getIntExtra("orderType", 0);
		isHasOrders = getIntent().getBooleanExtra("isHasOrders", false);
		// The dialog is built before any worker thread starts, because the handler dismisses it on
		// every message.
		loadingDialog = new LoadingDialog(this);

		// cities and towns of the region from the local DB
		cityList = new CityImpl(this).serachCityByRegion(GlobalVariable.Region);
		// Checks live on these TownVO objects, so they survive switching between cities.
		townListAll = new TownImpl(this).searchTownVOListByRegion(GlobalVariable.Region);

		cityAdapter = new CommonAdapter<City>(this, R.layout.item_message_order_modify, cityList) {
			@Override
			public void convert(ViewHolder holder, City t) {
				holder.setText(R.id.tv_place, t.getName());
				holder.getView(R.id.cb_place).setVisibility(View.GONE);
				// the picked city looks joined to the town list
				holder.getConvertView().setBackgroundColor(t.getId() == cityId
						? getResources().getColor(R.color.white) : Color.TRANSPARENT);
			}
		};
		lvLoadCity.setAdapter(cityAdapter);
		lvLoadCity.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showTowns(cityList.get(position).getId());
			}
		});

		townAdapter = new CommonAdapter<TownVO>(this, R.layout.item_message_order_modify, townList) {
			@Override
			public void convert(ViewHolder holder, TownVO t) {
				holder.setText(R.id.tv_place, t.getAreaName() + "-" + t.getTownName());
				((CheckBox) holder.getView(R.id.cb_place)).setChecked(t.getActflag() == 1);
			}
		};
		lvLoadTown.setAdapter(townAdapter);
		lvLoadTown.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Unchecking is always allowed. Checking is refused once the cap is reached: with
				// 10 towns checked in one city, tapping an unchecked town of another city only
				// shows the toast.
				TownVO town = townList.get(position);
				if (town.getActflag() == 1) {
					town.setActflag(0);
				} else if (getSelectedTowns().size() >= MAX_COUNT) {
					ToastM.showShort(MessageOrderModifyActivity.this, "最多可选" + MAX_COUNT + "个");
					return;
				} else {
					town.setActflag(1);
				}
				townAdapter.notifyDataSetChanged();
				showSelectedCount();
			}
		});

		// The first city is shown at start; an empty city list leaves the town list empty.
		if (cityList.size() > 0) {
			showTowns(cityList.get(0).getId());
		}
		showSelectedCount();

		// the saved subscriptions are shown checked and can be deleted
		if (isHasOrders) {
			btnCancel.setVisibility(View.VISIBLE);
			loadingDialog.showDialog();
			new Thread(rnMyOrderList).start();
		}
	}

	/**
	 * Shows the towns of a city on the right.
	 */
	private void showTowns(int cityId) {
		this.cityId = cityId;
		townList.clear();
		// The refill takes the towns of townListAll whose cityId field matches the picked city.
		townList.addAll(ListM.findAll(townListAll, new FieldInfo("cityId", cityId), 0));
		// Both adapters are refreshed: the city list for its highlight, the town list for its new
		// rows.
		cityAdapter.notifyDataSetChanged();
		townAdapter.notifyDataSetChanged();
	}

	private List<TownVO> getSelectedTowns() {
		// The result holds the checked towns of all cities, which is what both the counter and
		// save use.
		return ListM.findAll(townListAll, new FieldInfo("actflag", 1), 0);
	}

	private void showSelectedCount() {
		tvSelectedCount.setText("已选" + getSelectedTowns().size() + "个装货地点");
	}

	/**
	 * Saves the chosen towns as the subscriptions of orderType.
	 */
	private void save() {
		List<TownVO> towns = getSelectedTowns();
		// With nothing checked, only a toast is shown and no request is made.
		if (towns.size() == 0) {
			ToastM.showShort(this, "请选择装货地点");
			return;
		}
		// One MessageOrder is built per checked town, typed with orderType and keyed by the town
		// id in globalId, and then sent as one JSON array.
		final MessageOrder[] orders = new MessageOrder[towns.size()];
		for (int i = 0; i < towns.size(); i++) {
			orders[i] = new MessageOrder();
			orders[i].setType(orderType);
			orders[i].setGlobalId(towns.get(i).getTownId());
			orders[i].setName(towns.get(i).getTownName());
		}
		loadingDialog.showDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// the old set is replaced by the chosen one
					if (isHasOrders) {
						// The delete runs before the add. If either call throws, the handler gets
						// -1, which only closes the dialog, so the screen stays open.
						TwentyService.CreateTwentyService().deleteMessageOrder(orderType);
					}
					TwentyService.CreateTwentyService().addMessageOrders(JsonM.toJSON(orders));
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					LogM.writeE("AddMessageOrders", e);
					ToastM.showShort(MessageOrderModifyActivity.this, "无法连接到服务器~~~");
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	// the saved subscriptions
	Runnable rnMyOrderList = new Runnable() {
		@Override
		public void run() {
			// what is 0 on success and on failure alike. After a failure obj stays null, and the
			// handler then checks nothing.
			Message msg = new Message();
			msg.what = 0;
			try {
				msg.obj = TwentyService.CreateTwentyService().getMyMessageOrderList(orderType);
			} catch (Exception e) {
				LogM.writeE("GetMyMessageOrderList", e);
				ToastM.showShort(MessageOrderModifyActivity.this, "无法连接到服务器~~~");
			} finally {
				// The message is sent in finally, so the dialog is closed even when the fetch
				// throws.
				handler.sendMessage(msg);
			}
		}
	};

	// delete the subscriptions of orderType
	Runnable rnDelete = new Runnable() {
		@Override
		public void run() {
			try {
				TwentyService.CreateTwentyService().deleteMessageOrder(orderType);
				handler.sendEmptyMessage(2);
			} catch (Exception e) {
				LogM.writeE("DeleteMessageOrder", e);
				ToastM.showShort(MessageOrderModifyActivity.this, "无法连接到服务器~~~");
				handler.sendEmptyMessage(-1);
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed first, so the -1 code, which has no case, still clears it.
			loadingDialog.disMissDialog();
			switch (msg.what) {
			case 0:
				// check the saved towns and show the city of the first one
				MessageOrder[] orders = (MessageOrder[]) msg.obj;
				if (orders != null) {
					for (MessageOrder order : orders) {
						// A saved subscription is matched to a town by comparing its globalId with
						// townId. Subscriptions with no matching town in this region are skipped.
						TownVO town = (TownVO) ListM.find(townListAll,
								new FieldInfo("townId", order.getGlobalId()));
						if (town != null) {
							town.setActflag(1);
						}
					}
				}
				List<TownVO> towns = getSelectedTowns();
				// The view jumps to the city of the first checked town. With none checked, only
				// the town rows are refreshed.
				if (towns.size() > 0) {
					showTowns(towns.get(0).getCityId());
				} else {
					townAdapter.notifyDataSetChanged();
				}
				showSelectedCount();
				break;
			case 1:
				ToastM.showShort(MessageOrderModifyActivity.this, "订阅成功");
				// A first save opens the subscribed-messages screen. An edit just returns
				// RESULT_OK, and MessageOrderActivity's onActivityResult then reloads its list.
				if (!isHasOrders) {
					Intent intent = new Intent(MessageOrderModifyActivity.this,
							MessageOrderActivity.class);
					intent.putExtra("orderType", orderType);
					startActivity(intent);
				}
				setResult(RESULT_OK);
				finish();
				break;
			case 2:
				ToastM.showShort(MessageOrderModifyActivity.this, "已取消订阅");
				// A delete also returns RESULT_OK, so the screen that opened this one reloads.
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	};
}
