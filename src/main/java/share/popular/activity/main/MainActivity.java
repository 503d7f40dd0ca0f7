/*
 * Hosts the home screen: a bottom tab bar built from the cached top-level menu switches among
 * three fragments declared in the layout, while onCreate starts five background threads for
 * location, table sync, update check, log upload and pending phone-fare lookup. The threads report
 * to the UI only by posting Message codes to handler, which shows the matching dialog on the main
 * thread (0 region change, 1 download prompt, 2 install of an already downloaded package, 3 fare
 * claim, 4 claim result). A region change, from the location prompt or the site list, rewrites
 * GlobalVariable.Region and the menu and message-type caches, then rebuilds the tab bar and
 * reinitialises each fragment. The fields cityName, regionModel, filePath, fileName,
 * mobileTelephone and telfareList are written by threads or listeners and read later by handler
 * callbacks or the receiver.
 */
package share.popular.activity.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.velberia.share_android_2.activitys.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import share.popular.activity.userCenter.MyTelfareActivity;
import share.popular.bean.base.Area;
import share.popular.bean.base.City;
import share.popular.bean.base.ClientDataSync;
import share.popular.bean.base.GlobalType;
import share.popular.bean.base.GlobalVariables;
import share.popular.bean.base.GoldType;
import share.popular.bean.base.Menu;
import share.popular.bean.base.ProProduct;
import share.popular.bean.base.ProRegion;
import share.popular.bean.base.ServerConfig;
import share.popular.bean.base.Town;
import share.popular.bean.base.TownRound;
import share.popular.bean.base.Track;
import share.popular.bean.telephonefare.TelephonefareLog;
import share.popular.business.TwentyService;
import share.popular.cache.BaseCache;
import share.popular.cache.Config;
import share.popular.cache.GlobalVariable;
import share.popular.cache.UserCache;
import share.popular.customcontrol.MenuItemM;
import share.popular.dataBaseSqlite.base.AreaImpl;
import share.popular.dataBaseSqlite.base.CityImpl;
import share.popular.dataBaseSqlite.base.ClientDataSyncImpl;
import share.popular.dataBaseSqlite.base.GlobalTypeImpl;
import share.popular.dataBaseSqlite.base.GlobalVariablesImpl;
import share.popular.dataBaseSqlite.base.GoldTypeImpl;
import share.popular.dataBaseSqlite.base.LogTrackImpl;
import share.popular.dataBaseSqlite.base.MenuImpl;
import share.popular.dataBaseSqlite.base.MessageTypeImpl;
import share.popular.dataBaseSqlite.base.ProProductImpl;
import share.popular.dataBaseSqlite.base.ProRegionImpl;
import share.popular.dataBaseSqlite.base.TownImpl;
import share.popular.dataBaseSqlite.base.TownRoundImpl;
import share.popular.dialog.InputDialog;
import share.popular.dialog.PromptDialog;
import share.popular.dialog.TelfareDialog;
import share.popular.service.UpdateService;
import share.popular.tools.FieldInfo;
import share.popular.tools.FileM;
import share.popular.tools.JsonM;
import share.popular.tools.ListM;
import share.popular.tools.LogM;
import share.popular.tools.MachineM;
import share.popular.tools.NetM;
import share.popular.tools.PositionM;
import share.popular.tools.RegexM;
import share.popular.tools.ResourceM;
import share.popular.tools.SharePreferencesM;
import share.popular.tools.ToastM;

public class MainActivity extends FragmentActivity {

	private LinearLayout llBottomMenu;
	/**
	 * One tab per top-level menu entry; index i equals the view id set in initView, which
	 * itemClick uses to pick the fragment.
	 */
	private MenuItemM[] miItem;
	private MainFragment mainFragment;
	private MoreFragment moreFragment;
	private MyFragment myFragment;
	/**
	 * Top-level entries (parentId -1) of BaseCache.funcMenuList; each tab's tag holds its entry.
	 */
	private List<Menu> menuList;
	/**
	 * Region whose place matches the located city name; set by rnPosition and compared with
	 * GlobalVariable.Region.
	 */
	private ProRegion regionModel;
	private String cityName;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
	 * the first press always show it.
	 */
	private long exitTime = 0;
	private UpdateBroadcastReceiver updateRecevier;
	/**
	 * Download directory and file name of the update package; set before UpdateService starts and
	 * read by UpdateBroadcastReceiver to build the install path.
	 */
	private String filePath;
	private String fileName;
	/**
	 * Phone number accepted in the input dialog and sent by rnGetTelfareGrin.
	 */
	private String mobileTelephone;
	/**
	 * Pending fare records from rnGetTelfare; the first record's id is the one claimed, and the
	 * list size decides where case 4 leads.
	 */
	private List<TelephonefareLog> telfareList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The five workers run concurrently with no ordering between them; since each reaches the
		// UI only through handler, init can build the views right away.
		new Thread(rnPosition).start();
		new Thread(rnClientDataSync).start();
		new Thread(rnServerConfig).start();
		new Thread(rnSaveLog).start();
		new Thread(rnGetTelfare).start();
		init();
	}

	private void init() {
		llBottomMenu = (LinearLayout) findViewById(R.id.ll_tottom_menu);
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		// Nothing is built when the cache is empty or holds no top-level entry; any earlier tabs
		// then stay as they were.
		if (!ListM.isNullOrNoData(BaseCache.funcMenuList)) {
			// Selects entries whose parentId is the Integer -1, that is the top-level ones.
			menuList = ListM.findAll(BaseCache.funcMenuList,
					new FieldInfo("parentId", Integer.valueOf(-1)), 0);
			if (!ListM.isNullOrNoData(menuList)) {
				// Clearing first lets initView run again after a region change without stacking a
				// second set of tabs.
				llBottomMenu.removeAllViews();
				miItem = new MenuItemM[menuList.size()];
				// Width 0 with weight 1 splits the bar evenly: with three entries each tab gets a
				// third of the width.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
				for (int i = 0; i < menuList.size(); i++) {
					miItem[i] = new MenuItemM(this);
					// The id is the tab index; itemClick switches on it, so only ids 0 to 2 open a
					// fragment.
					miItem[i].setId(i);
					miItem[i].setTextColor("#888888");
					miItem[i].setTextColorSelected(getResources().getColor(
							R.color.mainColor));
					miItem[i].setText(menuList.get(i).getName());
					miItem[i].setNewImage(R.drawable.icon_new);
					miItem[i].setMoreImage(R.drawable.icon_more);
					miItem[i].setNumsImage(R.drawable.icon_more);
					miItem[i].setTag(menuList.get(i));
					// Backgrounds are looked up by name from the position, so the first tab uses
					// tabbar_1 and tabbar_1_selected; drawables with these names are needed for
					// every index.
					miItem[i].setBackground(ResourceM.getReSourceId("tabbar_"
							+ String.valueOf((i + 1)), R.drawable.class));
					miItem[i].setBackgroundSelected(ResourceM
							.getReSourceId("tabbar_" + String.valueOf((i + 1))
									+ "_selected", R.drawable.class));

					// Only the first tab starts selected, matching the mainFragment shown below.
					if (i == 0) {
						miItem[i].setSelectedState(true);
					}
					miItem[i].setOnClickListener(new MenuItemM.OnClickListenerM() {
						@Override
						public void onClick(View v) {
							itemClick(v);
						}
					});
					llBottomMenu.addView(miItem[i], lp);
				}
				mainFragment = (MainFragment) getSupportFragmentManager()
						.findFragmentById(R.id.fm_main);
				moreFragment = (MoreFragment) getSupportFragmentManager()
						.findFragmentById(R.id.fm_more);
				myFragment = (MyFragment) getSupportFragmentManager()
						.findFragmentById(R.id.fm_my);
				// Hides all three and then shows mainFragment in one transaction, so after a
				// rebuild the visible fragment agrees with the selected first tab.
				getSupportFragmentManager().beginTransaction().hide(mainFragment)
						.hide(moreFragment).hide(myFragment).show(mainFragment)
						.commit();
			}
		}
	}

	private void itemClick(View v) {
		// The tapped item is not touched here; only the other tabs are cleared.
		for (int i = 0; i < miItem.length; i++) {
			if (i != v.getId()) {
				miItem[i].setSelectedState(false);
			}
		}
		// The hide transaction is committed before the show below, so at most one fragment ends
		// visible; an id above 2 leaves all three hidden.
		getSupportFragmentManager().beginTransaction().hide(mainFragment).hide(moreFragment)
				.hide(myFragment).commit();
		switch (v.getId()) {
		case 0:
			getSupportFragmentManager().beginTransaction().show(mainFragment).commit();
			break;
		case 1:
			getSupportFragmentManager().beginTransaction().show(moreFragment).commit();
			break;
		case 2:
			getSupportFragmentManager().beginTransaction().show(myFragment).commit();
			break;
		}
	}

	/**
	 * Loads one changed table into the local database. False when the request or the parse fails;
	 * the table is then left as it was.
	 */
	private boolean updateBaseData(String tName) {
		try {
			// Each table name maps to its own DAO and bean type; a name outside the list below
			// still returns true without writing anything.
			String resultJson = TwentyService.CreateTwentyService()
					.getBaseDataUpdate(tName);
			// getBaseDataUpdate gives "" when the request fails.
			if (resultJson.equals(""))
				return false;
			if (tName.equals("twenty_base_area")) {
				// inseart receives the whole parsed array for the table at once.
				new AreaImpl(this).inseart(JsonM.parseArray(resultJson,
						Area.class));
			} else if (tName.equals("twenty_base_city")) {
				new CityImpl(this).inseart(JsonM.parseArray(resultJson,
						City.class));
			} else if (tName.equals("twenty_base_global_type")) {
				new GlobalTypeImpl(this).inseart(JsonM.parseArray(resultJson,
						GlobalType.class));
			} else if (tName.equals("twenty_base_global_variables")) {
				new GlobalVariablesImpl(this).inseart(JsonM.parseArray(
						resultJson, GlobalVariables.class));
			} else if (tName.equals("twenty_gold_type")) {
				new GoldTypeImpl(this).inseart(JsonM.parseArray(resultJson,
						GoldType.class));
			} else if (tName.equals("twenty_func_menu")) {
				new MenuImpl(this).inseart(JsonM.parseArray(resultJson,
						Menu.class));
			} else if (tName.equals("twenty_pro_product")) {
				new ProProductImpl(this).inseart(JsonM.parseArray(resultJson,
						ProProduct.class));
			} else if (tName.equals("twenty_pro_region")) {
				new ProRegionImpl(this).inseart(JsonM.parseArray(resultJson,
						ProRegion.class));
			} else if (tName.equals("twenty_base_town")) {
				new TownImpl(this).inseart(JsonM.parseArray(resultJson,
						Town.class));
			} else if (tName.equals("twenty_base_town_round")) {
				new TownRoundImpl(this).inseart(JsonM.parseArray(resultJson,
						TownRound.class));
			}
			return true;
		} catch (Exception e) {
			LogM.writeE("UpdateBaseData", e);
			return false;
		}
	}

	/**
	 * 获取当前地址线程
	 */
	Runnable rnPosition = new Runnable() {

		@Override
		public void run() {
			// what 0 asks the handler for the region-change prompt; arg1 carries the new region
			// id.
			Message msg = new Message();
			msg.what = 0;
			try {
				cityName = PositionM.getCityName(MainActivity.this);
				// Looks up the cached region whose place equals the located city name.
				regionModel = (ProRegion) ListM.find(BaseCache.proRegionList,
						new FieldInfo("place", cityName), true);
			} catch (Exception e) {
				LogM.writeE("Position", e);
			} finally {
				// No message is sent when nothing matched or the match is already the current
				// region; for example a match with id 5 while the current region is 3 sends arg1 =
				// 5.
				if (regionModel != null
						&& regionModel.getId() != GlobalVariable.Region) {
					msg.arg1 = regionModel.getId();
					handler.sendMessage(msg);
				}
			}
		}

	};

	/**
	 * 客户端数据同步
	 */
	Runnable rnClientDataSync = new Runnable() {
		@Override
		public void run() {
			try {
				// The server and local lists each carry a version id per table name.
				List<ClientDataSync> clientDataSyncList = TwentyService
						.CreateTwentyService().getClientDataSync();
				List<ClientDataSync> clientDataSyncsLocalList = new ClientDataSyncImpl(
						MainActivity.this).serachClientDataSync();
				List<String> tNameList = new ArrayList<String>();
				// Nested scan: a table is marked for reload only when it appears in both lists
				// with differing versions; a table known only to the server is not added here.
				for (ClientDataSync sync : clientDataSyncList) {
					for (ClientDataSync syncLocal : clientDataSyncsLocalList) {
						if (sync.getTname().equals(syncLocal.getTname())) {
							if (!sync.getVersionId().equals(
									syncLocal.getVersionId())) {
								tNameList.add(sync.getTname());
							}
						}
					}
				}
				if (tNameList.size() > 0) {
					// The new versions are kept only once every changed table has loaded, so a
					// table that failed is asked for again on the next start.
					boolean updated = true;
					for (String tName : tNameList) {
						// updateBaseData is called first so every changed table is attempted even
						// after an earlier failure; with the operands swapped, && would skip the
						// call once updated became false.
						updated = updateBaseData(tName) && updated;
					}
					if (updated)
						new ClientDataSyncImpl(MainActivity.this)
								.inseart(clientDataSyncList
										.toArray(new ClientDataSync[0]));
				}
			} catch (Exception e) {
				LogM.writeE("clientDataSync", e);
			}
		}
	};

	/**
	 * 升级检测
	 */
	Runnable rnServerConfig = new Runnable() {
		@Override
		public void run() {
			try {
				Message msg = new Message();
				// Kept in BaseCache because the case 1 listener later reads entry id 4 from it.
				BaseCache.serverConfigList = TwentyService
						.CreateTwentyService().getServerConfig();
				// Entry id 7 holds the latest version code as text and actflag 1 enables the
				// check; a missing entry or any other flag ends the run without a message.
				ServerConfig serverConfigModel = (ServerConfig) ListM.find(
						BaseCache.serverConfigList,
						new FieldInfo("id", 7));
				if (serverConfigModel != null) {
					if (serverConfigModel.getActflag() == 1) {
						// A non-numeric value throws here and is only logged by the catch below.
						int newVersionCode = Integer.parseInt(serverConfigModel
								.getValue());
						if (newVersionCode > GlobalVariable.VersionCode) {
							// A package already saved under the version's name, e.g.
							// download/42.apk under SDCARD_PATH, skips the download and goes to
							// the install prompt, with what 2 and the full path in obj.
							if (FileM.IsExists(Config.SDCARD_PATH
									+ "download/" + newVersionCode + ".apk")) {
								msg.what = 2;
								msg.obj = Config.SDCARD_PATH + "download/"
										+ newVersionCode + ".apk";
								handler.sendMessage(msg);
							} else {
								// On Wi-Fi the package is downloaded in the background without
								// asking; entry id 4 is the base URL that the version code and
								// .apk are appended to.
								if (NetM.isWifi(MainActivity.this)) {
									ServerConfig model = (ServerConfig) ListM.find(
											BaseCache.serverConfigList,
											new FieldInfo("id", 4));
									String url = model.getValue()
											+ newVersionCode + ".apk";
									filePath = Config.SDCARD_PATH + "download/";
									fileName = newVersionCode + ".apk";
									Intent intent = new Intent(
											MainActivity.this,
											UpdateService.class);
									intent.putExtra("url", url);
									intent.putExtra("filePath", filePath);
									intent.putExtra("fileName", fileName);
									// isTip is set to false here, while the download started from
									// the handler's case 1 passes no isTip extra.
									intent.putExtra("isTip", false);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startService(intent);
								} else {
									// Off Wi-Fi the user is asked first; obj carries the version
									// code as an Integer, later used for the URL and file name.
									msg.what = 1;
									msg.obj = newVersionCode;
									handler.sendMessage(msg);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				LogM.writeE("ServerConfig", e);
			}
		}
	};

	/**
	 * 保存日志
	 */
	Runnable rnSaveLog = new Runnable() {

		@Override
		public void run() {
			try {
				// Reports screen size, brand, MAC address and app version, then uploads the
				// locally stored track records as one JSON array.
				TwentyService.CreateTwentyService().saveLoginLog(
						MachineM.getHeightAndWidth(MainActivity.this),
						MachineM.getBrandInfo(MainActivity.this),
						MachineM.getMacAddress(MainActivity.this),
						GlobalVariable.VersionCode);
				List<? extends Track> trackList = new LogTrackImpl(MainActivity.this)
						.serachTrackList();
				TwentyService.CreateTwentyService().saveTrackLog(
						JsonM.toJSON(trackList.toArray(new Track[0]), true));
			} catch (Exception e) {
				LogM.writeE("SaveLog", e);
			}
		}
	};

	/**
	 * 获取待领取话费
	 */
	Runnable rnGetTelfare = new Runnable() {
		@Override
		public void run() {
			try {
				// Kept in the field because the claim thread and case 4 read it later; message 3
				// is sent only when at least one record came back.
				telfareList = TwentyService.CreateTwentyService().getTelfaceLog();
				if (!ListM.isNullOrNoData(telfareList)) {
					handler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				LogM.writeE("GetTelfare", e);
			}
		}
	};

	/**
	 * 领取话费
	 */
	Runnable rnGetTelfareGrin = new Runnable() {
		@Override
		public void run() {
			// arg1 stays 0 if the request throws, so case 4 treats a failure as a non-success and
			// opens the fare screen.
			Message msg = new Message();
			msg.what = 4;
			try {
				// Claims the first pending record with the number the user typed.
				int state = TwentyService.CreateTwentyService().getTelfaceGain(
						telfareList.get(0).getId(), mobileTelephone);
				msg.arg1 = state;
			} catch (Exception e) {
				LogM.writeE("GetTelfareGrin", e);
			} finally {
				// Sent in finally so the user gets a response whether or not the claim request
				// threw.
				handler.sendMessage(msg);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Captured in a final local because the dialog listeners run after handleMessage has
			// returned.
			final Object object = msg.obj;
			switch (msg.what) {
			case 0:
				final int regionId = msg.arg1;
				final PromptDialog.Builder promptDialog = new PromptDialog.Builder(
						MainActivity.this);
				promptDialog.setTitle("当前位置");
				promptDialog.setContent("检测到您当前位置发生变化，是否切换到" + cityName + "？");
				promptDialog.setPositiveButtonText("切换");
				promptDialog.setNegativeButtonText("取消");
				promptDialog
						.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Switching saves the region under the preference key region,
								// reloads the menu and message-type caches for it using the
								// current version code, then rebuilds the tabs and each fragment;
								// showListDialog repeats the same steps.
								GlobalVariable.Region = regionId;
								BaseCache.funcMenuList = new MenuImpl(
										MainActivity.this)
										.serachMenuListByRegionId(
												GlobalVariable.Region,
												GlobalVariable.VersionCode);
								BaseCache.messageTypeList = new MessageTypeImpl(
										MainActivity.this)
										.serachMessageTypeListByRegionId(GlobalVariable.Region);
								SharePreferencesM.put(MainActivity.this,
										"region", GlobalVariable.Region);
								initView();
								mainFragment.initView();
								moreFragment.initView();
								myFragment.initView();
								dialog.cancel();
							}
						});
				promptDialog
						.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				promptDialog.create().show();
				break;
			case 1:
				final PromptDialog.Builder updateDialog = new PromptDialog.Builder(
						MainActivity.this);
				updateDialog.setTitle("更新提示");
				updateDialog.setContent("发现新版本，是否立即更新？");
				updateDialog.setPositiveButtonText("立即更新");
				updateDialog.setNegativeButtonText("取消");
				updateDialog
						.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The URL is the base from config id 4 plus the version code and
								// .apk, e.g. base + 42 + .apk.
								ServerConfig model = (ServerConfig) ListM.find(
										BaseCache.serverConfigList,
										new FieldInfo("id", 4));
								String url = model.getValue()
										+ object.toString() + ".apk";
								filePath = Config.SDCARD_PATH + "download/";
								fileName = object.toString() + ".apk";
								Intent intent = new Intent(MainActivity.this,
										UpdateService.class);
								intent.putExtra("url", url);
								intent.putExtra("filePath", filePath);
								intent.putExtra("fileName", fileName);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// The receiver is registered before the service starts, so an
								// UPDATE_COMPLETE broadcast at the end of the download leads to
								// installing filePath + fileName.
								updateRecevier = new UpdateBroadcastReceiver();
								IntentFilter filter = new IntentFilter();
								filter.addAction("UPDATE_COMPLETE");
								registerReceiver(updateRecevier, filter);
								startService(intent);
								dialog.cancel();
							}
						});
				updateDialog
						.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				updateDialog.create().show();
				break;
			case 2:
				final PromptDialog.Builder installDialog = new PromptDialog.Builder(
						MainActivity.this);
				installDialog.setTitle("更新提示");
				installDialog.setContent("发现新版本，已帮您下载完成，无需等待，是否立即更新？");
				installDialog.setPositiveButtonText("立即更新");
				installDialog.setNegativeButtonText("取消");
				installDialog
						.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// obj is the full path of the package that rnServerConfig found on
								// storage.
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(
										Uri.fromFile(new File(object.toString())),
										"application/vnd.android.package-archive");
								startActivity(intent);
								dialog.cancel();
							}
						});
				installDialog
						.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				installDialog.create().show();
				break;
			case 3:
				final TelfareDialog.Builder telfareDialog = new TelfareDialog.Builder(
						MainActivity.this);
				telfareDialog
						.setOnClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog1,
									int which) {
								final InputDialog.Builder inputDialog = new InputDialog.Builder(
										MainActivity.this);
								// Pre-fills the logged-in user's mobile number, so
								// UserCache.userModel must be set by the time this dialog opens.
								inputDialog.setText(UserCache.userModel.getMobileTelephone());
								inputDialog.setTitle("输入充值的手机号");
								inputDialog
										.setInputType(InputType.TYPE_CLASS_PHONE);
								inputDialog.setDialogWidth(MachineM
										.getWidth(MainActivity.this));
								inputDialog
										.setOnClickListener(new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													final DialogInterface dialog2,
													int which) {
												// Only a number passing RegexM.isMobileTelephone
												// starts the claim and closes both dialogs;
												// otherwise both stay open and a toast asks again.
												if (RegexM
														.isMobileTelephone(inputDialog
																.getText())) {
													mobileTelephone = inputDialog
															.getText();
													new Thread(
															rnGetTelfareGrin)
															.start();
													dialog2.dismiss();
													dialog1.dismiss();
												} else {
													ToastM.showShort(
															getApplicationContext(),
															"您输入的手机号不合法，请重新输入!");
												}
											}
										});
								inputDialog.create().show();
							}
						});
				telfareDialog.create().show();
				break;
			case 4:
				// arg1 1 means success: a toast, plus the fare screen only when more than one
				// record was pending. Any other state, including 0 after an exception, opens the
				// fare screen directly.
				if (msg.arg1 == 1) {
					ToastM.showLong(MainActivity.this, "话费领取成功!24小时之内即可到账,可在个人中心查看充值进度");
					if (telfareList.size() > 1) {
						startActivity(new Intent(MainActivity.this,
								MyTelfareActivity.class));
					}
				} else {
					startActivity(new Intent(MainActivity.this,
							MyTelfareActivity.class));
				}
				break;
			}
		}
	};

	/**
	 * 选择站点
	 */
	public void showListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择站点");
		// Names are listed in cache order, so the clicked index maps straight back into
		// regionList.
		final List<ProRegion> regionList = BaseCache.proRegionList;
		String[] regionArray = new String[regionList.size()];
		int i = 0;
		for (ProRegion proRegion : regionList) {
			regionArray[i] = proRegion.getName();
			i++;
		}
		builder.setItems(regionArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Same region switch as the handler's case 0, but without a dialog to cancel
				// afterwards.
				GlobalVariable.Region = regionList.get(which).getId();
				BaseCache.funcMenuList = new MenuImpl(MainActivity.this)
						.serachMenuListByRegionId(GlobalVariable.Region,
								GlobalVariable.VersionCode);
				BaseCache.messageTypeList = new MessageTypeImpl(
						MainActivity.this)
						.serachMessageTypeListByRegionId(GlobalVariable.Region);
				SharePreferencesM.put(MainActivity.this, "region",
						GlobalVariable.Region);
				initView();
				mainFragment.initView();
				moreFragment.initView();
				myFragment.initView();
			}
		});
		builder.create().show();
	}

	/**
	 * 重写返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Two back presses within 2000 ms exit: a press at 10 000 ms after one at 9 000 ms
			// finishes; one at 12 500 ms only shows the toast again and resets exitTime.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastM.showShort(getApplicationContext(), "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// The analytics session is closed before System.exit ends the process.
				MobclickAgent.onKillProcess(getApplicationContext());
				System.exit(0);
			}
			// A back key-down event is always consumed here, so the default back handling never
			// runs for it.
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 下载完成后安装新版本
	 */
	private class UpdateBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Builds the path from the activity's filePath and fileName fields as last set, not
			// from data in the broadcast intent.
			Uri uri = Uri
					.fromFile(new File(filePath + fileName));
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(uri,
					"application/vnd.android.package-archive");
			context.startActivity(installIntent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume below so the analytics library can time this screen's
		// visible periods.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
