/*
 * Drives a registration form with user name, password, truck number, an area grid and a motor
 * grid. onCreate only shows a progress dialog and starts a RegisterLoadThread; it does not build
 * the views, so initViews has to be called later. loadData must run before initViews, because
 * initViews reads roadsData, which only loadData fills. loadData seeds the stored areas for the
 * logged-in user and reads the motor roads file from the SD card path kept in activity
 * preferences. Button clicks go to separate listener classes that receive this activity, and
 * onDestroy drops the pending load and submit tasks from uiHandler.
 */
package com.velberia.share_android_2.activitys;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velberia.share_android_2.backstage.customs.adapter.AreaGridAdapter;
import com.velberia.share_android_2.backstage.customs.adapter.MotorGridAdapter;
import com.velberia.share_android_2.backstage.customs.gridView.CustomGridView;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.customs.stacks.mApplication;
import com.velberia.share_android_2.backstage.handlers.register.RegisterHandler;
import com.velberia.share_android_2.backstage.threads.register.RegisterLoadThread;
import com.velberia.share_android_2.backstage.threads.register.RegisterSubmitThread;
import com.velberia.share_android_2.data.access.area.AreaDao;
import com.velberia.share_android_2.data.access.motor.MotorRoadsReader;
import com.velberia.share_android_2.data.config.AppConfig;
import com.velberia.share_android_2.data.model.area.Area;
import com.velberia.share_android_2.data.model.motor.MotorInfo;
import com.velberia.share_android_2.data.model.motor.MotorRoads;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 注册页面
 * */
public class RegisterActivity extends AbstractActivity {
	// 控件
	public EditText userNameInput, passwordInput, rePasswordInput,
			truckNoInput;
	public Button backButton, confirmButton, nextButton, confirmInfoButton;
	public CustomGridView areaGrid, motorGrid;
	public AreaGridAdapter areaAdapter;
	public LinearLayout processLayout, userIdLayout;
	public TextView processZeroText;
	public MotorGridAdapter motorAdapter;
	public ScrollView carInfoScroll, soupsScroll;
	public MotorRoadsReader roadsReader;
	public MotorInfo motorLoader;
	public MotorRoads roadsData;

	/**
	 * Created with the field, so it exists before onCreate starts the load thread.
	 */
	public RegisterHandler uiHandler = new RegisterHandler(
			this);
	protected RegisterLoadThread loginTask;
	protected RegisterSubmitThread dataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// The progress dialog is shown before the load thread starts, and stopped is cleared so the
		// page counts as active.
		progressDialog.show(this);
		stopped = false;
		new RegisterLoadThread(this).start();
	}

	/**
	 * 初始化控件
	 * */
	public void initViews() {
		userNameInput = (EditText) findViewById(R.id.et_register_user_name);
		passwordInput = (EditText) findViewById(R.id.et_register_password);
		rePasswordInput = (EditText) findViewById(R.id.et_register_re_password);
		truckNoInput = (EditText) findViewById(R.id.et_register_truckNo);
		backButton = (Button) findViewById(R.id.bt_back);
		confirmButton = (Button) findViewById(R.id.iv_register_confirm);
		nextButton = (Button) findViewById(R.id.iv_register_next_soups);
		confirmInfoButton = (Button) findViewById(R.id.iv_info_confirm);
		userIdLayout = (LinearLayout) findViewById(R.id.ly_input_userid);
		userIdLayout.setTag("1");
		carInfoScroll = (ScrollView) findViewById(R.id.ly_input_carinfo);
		soupsScroll = (ScrollView) findViewById(R.id.ly_input_soups);
		processLayout = (LinearLayout) findViewById(R.id.ll_register_process);
		processZeroText = (TextView) findViewById(R.id.tv_register_process_zero);

		// 设置监听器
		backButton.setOnClickListener(new RegisterBackListener(this));
		confirmButton.setOnClickListener(new RegisterConfirmListener(this));
		nextButton.setOnClickListener(new RegisterNextListener(this));
		confirmInfoButton.setOnClickListener(new RegisterInfoConfirmListener(this));

		// One cell size serves both grids, chosen from the screen in pixels: 720x1280 gives 300,
		// 480x800 gives 200, and 320x480 fails both strict tests and gives 120.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		int areaPix = 120;
		if ((screenWidth > 700) && (screenHeight > 1000)) {
			areaPix = 300;
		} else if ((screenWidth > 320) && (screenHeight > 480)) {
			areaPix = 200;
		} else {
			areaPix = 120;
		}

		// The area grid is built only when the config holds at least one area; the saved selection
		// flags of the logged-in user are then copied onto the config areas by id.
		if (AppConfig.areaConfig != null && AppConfig.areaConfig.getAreas().size() > 0) {
			areaGrid = (CustomGridView) findViewById(R.id.gv_areas);
			AreaDao areaDao = new AreaDao(this);
			List<Area> list = null;
			// A failed query is printed and leaves list null, so the config areas keep their
			// current flags.
			try {
				list = areaDao.queryAreas(sharedPrefs.getString("loginUserId", ""));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (list != null && list.size() > 0) {
				// Keyed by area id, so when saved areas repeat an id the last one wins; config
				// areas with no saved match keep their own flag.
				Map<Integer, Boolean> map = new ConcurrentHashMap<Integer, Boolean>();
				for (Area savedArea : list) {
					map.put(savedArea.getId(), savedArea.isSelected());
				}
				for (Area area : AppConfig.areaConfig.getAreas()) {
					if (map.containsKey(area.getId())) {
						area.setSelected(map.get(area.getId()));
					}
				}
			}
			areaAdapter = new AreaGridAdapter(this, AppConfig.areaConfig.getAreas(), areaPix);
			areaGrid.setAdapter(areaAdapter);
			// Applied after the saved flags, so the first area ends up selected whatever was
			// stored for it.
			AppConfig.areaConfig.getAreas().get(0).setSelected(true);
			areaGrid.setOnItemClickListener(new AreaItemClickListener(this));
		}
		motorGrid = (CustomGridView) findViewById(R.id.gv_motors);
		// roadsData must already be filled by loadData, or this throws a NullPointerException.
		motorAdapter = new MotorGridAdapter(this, roadsData.getMotorList(), areaPix);
		motorGrid.setAdapter(motorAdapter);
		motorGrid.setOnItemClickListener(new MotorItemClickListener(this));
	}

	public void loadData() throws IOException, ParserConfigurationException,
			SAXException {
		// The area store here uses the application instance, while the query in initViews uses
		// this activity.
		AreaDao areaDao = new AreaDao(mApplication.getInstance());
		areaDao.initAreas(sharedPrefs.getString("loginUserId", ""));
		String SDCardPath = activityPrefs.getString("SdcardFile", "");
		// A missing SdcardFile gives an empty path and a missing advanced_init_version gives 0;
		// both go to MotorRoadsReader.read with the properties file name.
		int initVersion = activityPrefs.getInt("advanced_init_version", 0);
		MotorRoadsReader reader = new MotorRoadsReader(
				this);
		roadsData = reader.read(SDCardPath, "motor_soups_roads.properties",
				initVersion);
	}

	/**
	 * @funcn 物理返回键监听
	 * @return 无
	 */

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Requested after super.onBackPressed so leaving the page slides left to right.
		overridePendingTransition(R.anim.anim_in_lefttoright_alpha,
				R.anim.anim_out_lefttoright_alpha);
	}

	@Override
	protected void onDestroy() {
		// stopped is set before the callbacks are removed. Both removals must happen before uiHandler
		// is set to null.
		stopped = true;
		if (loginTask != null) {
			uiHandler.removeCallbacks(loginTask);
			loginTask = null;
		}
		if (dataTask != null) {
			uiHandler.removeCallbacks(dataTask);
			dataTask = null;
		}
		if (uiHandler != null) {
			uiHandler = null;
		}
		super.onDestroy();
	}

}
