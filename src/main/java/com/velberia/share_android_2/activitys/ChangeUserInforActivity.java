/*
 * Lets the user edit profile fields that arrive prefilled as Intent extras, and pick entries from
 * two grids: motors, and delivery areas. onCreate binds the views, shows the progress dialog,
 * clears stopped and starts a GetDatasThread. The fetched UserCenterData is kept in datas, and
 * initGridViews reads datas without a null check, so it can only run once datas is set. Each
 * background thread is started right after stopped is cleared. onPause sets stopped again, removes
 * pending task callbacks from handler and drops the task and loader references.
 */
package com.velberia.share_android_2.activitys;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velberia.control.util.StringManage;
import com.velberia.share_android_2.backstage.customs.adapter.AreasGridAdapter;
import com.velberia.share_android_2.backstage.customs.adapter.MotorsGridAdapter;
import com.velberia.share_android_2.backstage.customs.gridView.CustomGridView;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.handler.changeuserinfor.ChangeUserInforHandler;
import com.velberia.share_android_2.backstage.thread.changeuserinfor.GetDatasThread;
import com.velberia.share_android_2.backstage.thread.changeuserinfor.SaveUserInfoThread;
import com.velberia.share_android_2.backstage.thread.changeuserinfor.UserInfoTask;
import com.velberia.share_android_2.core.entity.common.Area;
import com.velberia.share_android_2.core.entity.motor.Motor;
import com.velberia.share_android_2.core.entity.motor.UserCenterData;
import com.velberia.share_android_2.core.entity.user.User;
import com.velberia.share_android_2.core.loader.usercenter.UserCenterLoader;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 修改用户信息(修改汤系列、修改发货区域)
 */
public class ChangeUserInforActivity extends AbstractActivity 
{
	/**
	 * Bound to this activity; onPause removes queued getDatasTask and saveTask runnables from it.
	 */
	public ChangeUserInforHandler handler = new ChangeUserInforHandler(ChangeUserInforActivity.this);
	public UserCenterLoader loginLoader;
	public UserInfoTask getDatasTask;
	public SaveUserInfoThread saveTask;

	/**
	 * Stays null until loaded; the soups and orders buttons test it to decide whether to start
	 * another GetDatasThread.
	 */
	public UserCenterData datas;
	
	public EditText et_user_center_name;  //传递过来的要修改的名字
	public EditText et_user_center_company;//传递过来的要修改的公司名称
	public EditText et_user_center_mobile_telephone;
	public EditText et_user_center_address;
	public EditText et_user_center_qq;
	/** 修改/添加 后所有的系列名称*/
	public Button bt_user_center_soups_value;
	/** 修改/添加 后所有的发货区域*/
	public Button bt_user_center_orders_value;
	public EditText et_register_truckNo;

	public CustomGridView areasGridView;
	public CustomGridView motorsGridView;

	public AreasGridAdapter customSoupsAdapter;
	public MotorsGridAdapter customMotorsAdapter;
	
	public User user;

	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.bt_user_center_save:	
			// The dialog is shown before its message is replaced with the saving text, and stopped
			// is cleared before the save thread starts.
			progressDialog.show(ChangeUserInforActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.user_center_saveing));
			stopped = false;
			saveTask = new SaveUserInfoThread(ChangeUserInforActivity.this);
			saveTask.start();
			break;
		case R.id.bt_user_center_soups:
			// A fetch is started only while datas is still null, but the grid below is made
			// visible in either case.
			if (datas==null) 
			{
				progressDialog.show(this);
				stopped = false;
				new GetDatasThread(ChangeUserInforActivity.this).start();
			}
			motorsGridView.setVisibility(View.VISIBLE);
			// Clearing the text removes the "点击修改" hint and the previous selection summary while
			// the grid is open.
			bt_user_center_soups_value.setText("");
			break;
		case R.id.bt_user_center_orders:
			if (datas==null) 
			{
				progressDialog.show(this);
				stopped = false;
				new GetDatasThread(ChangeUserInforActivity.this).start();
			}
			areasGridView.setVisibility(View.VISIBLE);
			bt_user_center_orders_value.setText("");
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_userinfor);
		initViews();
		progressDialog.show(this);
		stopped = false;
		// initViews runs first, so every view field is assigned before the data thread starts.
		new GetDatasThread(ChangeUserInforActivity.this).start();
	}

	/**
	 * 获取个人中心信息列表
	 */
	public void initViews(){
		et_user_center_name = (EditText)findViewById(R.id.et_user_center_name);
		et_user_center_company = (EditText)findViewById(R.id.et_user_center_company);
		et_user_center_mobile_telephone = (EditText)findViewById(R.id.et_user_center_mobile_telephone);
		et_user_center_address = (EditText)findViewById(R.id.et_user_center_address);

		et_user_center_qq = (EditText)findViewById(R.id.et_user_center_qq);
		et_register_truckNo = (EditText)findViewById(R.id.et_register_truckNo);
		motorsGridView=(CustomGridView)findViewById(R.id.gv_motors);
		areasGridView=(CustomGridView)findViewById(R.id.gv_areas);
		// The "_value" button fields are bound to the same buttons whose clicks open the grids.
		bt_user_center_soups_value = (Button)findViewById(R.id.bt_user_center_soups);
		bt_user_center_orders_value = (Button)findViewById(R.id.bt_user_center_orders);

		et_user_center_name.setText(getIntent().getStringExtra("userName"));
		et_user_center_qq.setText(getIntent().getStringExtra("qq"));
		et_user_center_mobile_telephone.setText(getIntent().getStringExtra("tel"));

		et_user_center_company.setText(getIntent().getStringExtra("company"));
		et_user_center_address.setText(getIntent().getStringExtra("address"));
		et_register_truckNo.setText(getIntent().getStringExtra("truckNo"));

		// A non-empty "soups" extra is shown above the hint, e.g. "A,B" becomes "A,B\n点击修改"; a
		// null or empty extra shows only the hint.
		String Soup=getIntent().getStringExtra("soups");
		if (StringManage.isEmpty(Soup)) 
		{
			bt_user_center_soups_value.setText("点击修改");
		}
		else
		{
			bt_user_center_soups_value.setText(Soup+"\n点击修改");
		}

		String orders=getIntent().getStringExtra("areas");
		if (StringManage.isEmpty(orders)) 
		{
			bt_user_center_orders_value.setText("点击修改");
		}
		else
		{
			bt_user_center_orders_value.setText(orders+"\n点击修改");
		}
	}

	/**
	 * 获取个人信息
	 * @throws ParserConfigurationException 
	 * @throws IOException 
	 * @throws SAXException 
	 */
	public void loadUserInfo() throws IOException, ParserConfigurationException, SAXException {
		// Credentials come from the loginUserId and loginPassword preferences, with the password
		// passed through des.decrypt; missing keys default to "". When the loader returns null, a
		// new User with status 0 is used, so user is never null after a normal return.
		loginLoader = new UserCenterLoader(ChangeUserInforActivity.this);
		user = loginLoader.getUserInfo(sharedPrefs.getString("loginUserId", ""), des.decrypt(sharedPrefs.getString("loginPassword", "")));
		if (user==null) {
			user = new User();
			user.setStatus(0);
		}
	}

	@SuppressWarnings("deprecation")
	public void initGridViews(){
		
		String Soup=getIntent().getStringExtra("soups");
		//先将以前选中的汤和区域设置为选中状态
		if (!StringManage.isEmpty(Soup)) {
			// Matching is exact String equality after splitting on "," with no trimming, so "A, B"
			// looks for " B"; names with no matching motor are ignored.
			String [] soups = Soup.split(",");
			for (String soupName : soups) {
				for (Motor motor: (List<Motor>) datas.getMotors()) {
					if (motor.getName().equals(soupName)) {
						motor.setSelected(true);
					}
				}
			}
		}
		String orders=getIntent().getStringExtra("areas");
		//默认选中其他
		((Area) datas.getAreas().get(0)).setSelected(true);
		if (!StringManage.isEmpty(orders)) {
			String [] areas = orders.split(",");
			for (String area : areas) {
				for (Area order: (List<Area>) datas.getAreas()) {
					if (order.getName().equals(area)) {
						order.setState(1);
						order.setSelected(true);
						//取消默认选中的其他
						((Area) datas.getAreas().get(0)).setSelected(false);
					}
				}
			}
		}
		// Cell size is picked from display pixels: 720x1280 gives 300, 480x800 gives 200, and
		// 320x480 gives 120 because both tests are strict. Both adapters get the same value.
		int screenSize;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if (dm.widthPixels>700 && dm.heightPixels>1000) 
		{
			screenSize=300;
		}
		else if (dm.widthPixels>320 && dm.heightPixels>480) 
		{
			screenSize=200;
		}
		else {
			screenSize=120;
		}
		// The area grid is set up only for a non-empty list; the motor grid below is set up in
		// every case.
		if (datas.getAreas()!=null&&datas.getAreas().size()>0) 
		{
			areasGridView=(CustomGridView)findViewById(R.id.gv_areas);
			List<Area> areaLst = datas.getAreas();
			if (areaLst != null && areaLst.size() > 0) {
				// 首先封装一个map集
				ConcurrentHashMap<Integer, Boolean> areasMap = new ConcurrentHashMap<Integer, Boolean>();
				for (Area area : areaLst) {
					// 将区域ID以及选中状态封装到map集中
					areasMap.put(area.getId(), area.isSelected());
				}

				for (Area area : (List<Area>) datas.getAreas()) {
					if (areasMap.containsKey(area.getId())) {
						// 设置选中状态
						area.setSelected(areasMap.get(area.getId()));
					}
				}
			}
			// customSoupsAdapter holds the areas adapter.
			customSoupsAdapter = new AreasGridAdapter(ChangeUserInforActivity.this, areaLst,screenSize);
			areasGridView.setAdapter(customSoupsAdapter);
			areasGridView.setOnItemClickListener(new AreaItemClickListener(ChangeUserInforActivity.this));
		}
		motorsGridView=(CustomGridView)findViewById(R.id.gv_motors);
		customMotorsAdapter = new MotorsGridAdapter(ChangeUserInforActivity.this, datas.getMotors(),screenSize);
		motorsGridView.setAdapter(customMotorsAdapter);
		motorsGridView.setOnItemClickListener(new MotorItemClickListener(ChangeUserInforActivity.this));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_in_lefttoright_alpha,R.anim.anim_out_lefttoright_alpha);
	}

	@Override
	protected void onPause() {
		/*刷新当前线程状态*/
		stopped = true;
		if (user!=null) {
			user=null;
		}
		if (loginLoader!=null) {
			loginLoader=null;
		}
		if (getDatasTask != null) 
		{
			handler.removeCallbacks(getDatasTask);
			getDatasTask = null;
		}		
		if (saveTask != null) 
		{
			handler.removeCallbacks(saveTask);
			saveTask = null;
		}
		System.gc();
		super.onPause();
	}
}
