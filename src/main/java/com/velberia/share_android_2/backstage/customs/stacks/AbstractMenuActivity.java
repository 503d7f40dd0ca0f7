/*
 * Base activity for screens with a bottom menu bar. Like the plain base activity, it joins
 * ActivityStack, hides the title, opens the account preference files and offers the same options
 * menu and account receiver. setupBottomMenu builds one ImageView per MenuEntry from AppConfig,
 * using its index as the view id. onClick uses that id to start the matching activity by class
 * name. A subclass calls setupBottomMenu once its layout holds ll_bottom_menu, passing its own
 * class name so its item is highlighted.
 */
package com.velberia.share_android_2.backstage.customs.stacks;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velberia.control.cryptography.DES;
import com.velberia.share_android_2.activitys.R;
import com.velberia.share_android_2.data.config.AppConfig;
import com.velberia.share_android_2.data.model.menu.MenuEntry;
import com.velberia.share_android_2.backstage.customs.dialog.ConfirmDialog;
import com.velberia.share_android_2.backstage.customs.dialog.LoadingDialog;
import com.velberia.share_android_2.backstage.customs.notification.NotificationHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 *<p/>
 *类描述: 断面底部控制菜单类
 */
public abstract class AbstractMenuActivity extends Activity implements View.OnClickListener {
	private ActivityStack stackManager = null; 
	public LinearLayout bottomMenu;
	public SharedPreferences sharedPrefs;
	public SharedPreferences activityPrefs;
	public SharedPreferences.Editor prefsEditor; 
	public DES des;
	public boolean stopped = false;
	
	/**
	 * Full class names compared with each entry's activity name to pick an icon. An entry matching
	 * none of the four gets an item with no background.
	 */
	public static String SHARE_MESSAGE_ACTIVITY = "com.velberia.share_android_2.activitys.ShareMessageActivity";
	protected static String PEIHUO_ACTIVITY = "com.velberia.share_android_2.activitys.PeihuoActivity";
	protected static String SEARCH_SO_NO_ACTIVITY = "com.velberia.share_android_2.activitys.SearchSoNoActivity";
	protected static String USER_CENTER_ACTIVITY = "com.velberia.share_android_2.activitys.UserCenterActivity";
	
	public LoadingDialog progressDialog = new LoadingDialog();
	

	/**
	 * 显示和设置底部菜单
	 */
	public void setupBottomMenu(String className){
		//获取底部菜单布局对象 
		bottomMenu = (LinearLayout)findViewById(R.id.ll_bottom_menu);
		// Clearing first lets the bar be rebuilt on repeated calls without duplicate items. With
		// no AppConfig the app exits instead, which needs stackManager already set by onCreate.
		bottomMenu.removeAllViews();
		
		//后台数据为空
		if(AppConfig.getInstance() == null){
			//退出程序
			stackManager.exitApp(this);
		}
		else{
			int count  = AppConfig.getInstance().getMenus().size();
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Each item gets an equal share of the screen width, rounded down. For example, 1080
			// px over 4 menus gives 270 px each.
			int width = dm.widthPixels/count;
			
			// One LayoutParams object is shared by every item.
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
					LinearLayout.LayoutParams.MATCH_PARENT);
			
			//循环遍历
			for(int i = 0; i < count; i++){
				ImageView menu = new ImageView(this);
				//取得菜单对象的Activity类名
				String menuActivity = ((MenuEntry) AppConfig.getInstance().getMenus().get(i)).getActivityName();
				// The id is the list index, starting at 0, which onClick uses to find the entry
				// again.
				menu.setId(i);
				menu.setLayoutParams(params);
				//设置底部菜单的选中和未选中状态
			
				if(menuActivity.equals(SHARE_MESSAGE_ACTIVITY)){
					if(menuActivity.equals(className)){
						menu.setBackgroundResource(R.drawable.bottom_menu_message_light);
					}else{
						menu.setBackgroundResource(R.drawable.bottom_menu_message);
					}
				}
				else if(menuActivity.equals(PEIHUO_ACTIVITY)){
					if(menuActivity.equals(className)){
						menu.setBackgroundResource(R.drawable.bottom_menu_peihuo_light);
					}else{
						menu.setBackgroundResource(R.drawable.bottom_menu_peihuo);
					}
				}
				else if(menuActivity.equals(USER_CENTER_ACTIVITY)){
					if(menuActivity.equals(className)){
						// The user center icon gets the new-content variant when either the key
						// named by the hasNew resource or userInforNew reads Yes. A missing key
						// counts as Yes, so the variant shows until some other value is stored.
						if (sharedPrefs.getString(getResources().getString(R.string.hasNew), getResources().getString(R.string.Yes)).equals(getResources().getString(R.string.Yes)) 
								|| sharedPrefs.getString("userInforNew", getResources().getString(R.string.Yes)).equals(getResources().getString(R.string.Yes))) {
							menu.setBackgroundResource(R.drawable.bottom_menu_user_center_light_new);
						}else{
							menu.setBackgroundResource(R.drawable.bottom_menu_user_center_light);
						}
					}else{
						if (sharedPrefs.getString(getResources().getString(R.string.hasNew), getResources().getString(R.string.Yes)).equals(getResources().getString(R.string.Yes)) 
								|| sharedPrefs.getString("userInforNew", getResources().getString(R.string.Yes)).equals(getResources().getString(R.string.Yes))) {
							menu.setBackgroundResource(R.drawable.bottom_menu_user_center_new);
						}else{
							menu.setBackgroundResource(R.drawable.bottom_menu_user_center);
						}
					}

				}
				else if(menuActivity.equals(SEARCH_SO_NO_ACTIVITY)){
					if(menuActivity.equals(className)){
						menu.setBackgroundResource(R.drawable.bottom_menu_tel_light);
					}else{
						menu.setBackgroundResource(R.drawable.bottom_menu_tel);
					}
				}
				
				//设置菜单项单击事件监听者为当前Activity
				menu.setOnClickListener(this);
				// Items are appended in menu list order, left to right.
				bottomMenu.addView(menu);
			}
		}
	}
	
	MenuAccountReceiver accountReceiver;
	/**
	 * 注册切换账号广播接收对象
	 */
	public void registerAccountReceiver(){
		// Registers at most once until the next onPause clears the field.
		if(accountReceiver == null){
		//注册广播接收器
		accountReceiver = new MenuAccountReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(getResources().getString(R.string.action_change_acount_success));
		registerReceiver(accountReceiver, filter);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		//返回
		getStackManager().removeActivity(AbstractMenuActivity.this);
	}
	
	@Override
	public void onClick(View v) {
		//点击底部菜单项的事件响应
		if(v.getId() < 10){
			Intent intent = new Intent();
			Class<?> clazz = null;
			try {
				clazz = Class.forName(((MenuEntry) AppConfig.getInstance().getMenus().get(v.getId())).getActivityName());
				intent.setClass(this, clazz);
				this.startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取当前activity管理对象
	 * @return
	 */
	public ActivityStack getStackManager(){
		return stackManager;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature only works before content is set, so subclasses must call
		// super.onCreate before setContentView or setupBottomMenu.
		super.onCreate(savedInstanceState);
		
		//隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//获取当前activity管理对象
		stackManager = ActivityStack.getInstance();
		stackManager.addActivity(this);
		
		//获得保存账号的SharedPreferences文件名
	    activityPrefs = getSharedPreferences("Activitys", MODE_PRIVATE);	
	    //获得活跃entity对象应关联的SharedPreferences文件
	    sharedPrefs = getSharedPreferences(activityPrefs.getString("SharedActivitys", ""), MODE_PRIVATE);
	    
	    des = new DES();//加密解密
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 加载菜单项文件
		getMenuInflater().inflate(R.menu.menu_share_message, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Same flow as the plain base activity, but with the menu versions of the exit listeners.
		// The account receiver is registered before the call that follows.
		int id = item.getItemId();
		// 切换账号
		if (id == R.id.action_change_account) {
			MobclickAgent.onEvent(this, "切换账号");
			progressDialog.setMessage("安全退出中...");
			progressDialog.show(this);
			//注册帐号改变广播接收对象
			this.registerAccountReceiver();
			com.baidu.a.a.c.a(mApplication.getInstance());
		}
		// 登出系统
		else if (id == R.id.action_exit) {
			MobclickAgent.onEvent(this, "安全退出");
			//设置退出确认对象
			ConfirmDialog confirmDialog = new ConfirmDialog(this);
			confirmDialog.setMessage(R.string.exit_system_message);
			confirmDialog.setTitle(R.string.exit_system_title);
			confirmDialog.setPositiveButton(R.string.exit_system_positive, new MenuExitConfirmListener(this));
			confirmDialog.setNegativeButton(R.string.exit_system_negative, new MenuExitCancelListener(this));
			confirmDialog.create().show();
		}
		// 分享
		else if (id == R.id.action_share) {
			MobclickAgent.onEvent(this, "短信分享");
			Uri smsToUri = Uri.parse("smsto:");
			Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			mIntent.putExtra("sms_body", getResources().getString(R.string.action_share_sms));
			startActivity(mIntent);
		}
		
		// Every item, handled above or not, is also passed on to Activity.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		System.gc();// 系统自动回收资源
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		//取消切换账号广播的注册
		if(accountReceiver != null){
			unregisterReceiver(accountReceiver);
	    	accountReceiver = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		//更新通知栏信息
    	NotificationHelper notification = new NotificationHelper();
    	// A fresh helper refreshes the notification on every resume.
    	notification.refresh();
	}
}
