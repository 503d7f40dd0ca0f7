/*
 * Login screen. onCreate binds views and listeners, refills remembered credentials, shows the
 * progress dialog, runs a VersionChecker and starts a LoginInitThread. loadInitData reads the
 * saved user list and fetches the init result into AppConfig when none is cached there. The saved
 * list feeds the popup built by showUserPopup. The options menu exits, shares by SMS or starts a
 * DeleteHistoryThread. onPause cancels queued tasks and sets stopped, and onDestroy empties the
 * user list.
 */
package com.velberia.share_android_2.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velberia.control.util.StringManage;
import com.velberia.share_android_2.backstage.customs.adapter.UserContainerAdapter;
import com.velberia.share_android_2.backstage.customs.dialog.MessageDialog;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.customs.update.VersionChecker;
import com.velberia.share_android_2.backstage.handler.login.LoginHandler;
import com.velberia.share_android_2.backstage.thread.login.DeleteHistoryThread;
import com.velberia.share_android_2.backstage.thread.login.LoginInitThread;
import com.velberia.share_android_2.backstage.thread.login.SynchronLoginThread;
import com.velberia.share_android_2.core.config.AppConfig;
import com.velberia.share_android_2.core.entity.common.InitResult;
import com.velberia.share_android_2.core.entity.common.PasswordResult;
import com.velberia.share_android_2.core.loader.account.UserContainer;
import com.velberia.share_android_2.core.loader.init.InitLoader;
import com.velberia.share_android_2.core.loader.init.UpdateLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 登录界面
 */
public class LoginActivity extends AbstractActivity 
{
	public LinearLayout loginView;

	public EditText userNameEditText;
	public EditText passwordEditText;
	public CheckBox rememberPassCheckBox;

	public TextView unrPassTextView;

	public Button loginBut;
	public Button regiterBut; 
	public Button backBut;

	public ImageView clearUser;
	public ImageView clearPassword;
	
	public PasswordResult sessionResult;
	
	public UpdateLoader updateLoader;

	public ImageView moreUsers;

	protected LoginInitThread initTask;
	public SynchronLoginThread synchronLoginTask;
	protected DeleteHistoryThread deleteHistoryTask;

	public UserContainer userContainer;
	/**
	 * Raw list from userContainer.getUsers(); showUserPopup gives this same reference to the
	 * adapter, and onDestroy clears it.
	 */
	public ArrayList userContainerList;

	public PopupWindow moreUserWindow;
	public ListView moreUserListView;

	public UserContainerAdapter userContainerAdapter;

	protected InitResult updateResult;

	public boolean MobileListFlag = false;

	public VersionChecker checkVersion;
	public ProgressDialog updateProgressDialog;

	public LoginHandler handler = new LoginHandler(LoginActivity.this);


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
		progressDialog.show(this);//显示进度条对话框
		
		checkVersion = new VersionChecker(LoginActivity.this);
		checkVersion.check();
		// stopped is cleared just before the init thread starts; onPause sets it again.
		stopped = false;
		initTask = new LoginInitThread(LoginActivity.this);
		initTask.start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();

		if (id == R.id.action_exit) 
		{
			MobclickAgent.onEvent(LoginActivity.this, "登录退出");
			// The activity is popped from the stack manager before the app exits.
			getStackManager().popActivity(this);
			getStackManager().exitApp(this);
		}
		else if (id == R.id.action_share) {
			MobclickAgent.onEvent(LoginActivity.this, "短信分享");
			// An "smsto:" URI with no number opens an SMS composer with only the body filled in.
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"));
			sendIntent.putExtra("sms_body", getResources().getString(R.string.action_share_sms));
			startActivity(sendIntent);
			overridePendingTransition(R.anim.anim_in_righttoleft_alpha, R.anim.anim_out_righttoleft_alpha);
		}
		else if (id == R.id.action_delete_history) {
			progressDialog.show(LoginActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.axis_exception_delete_history));
			stopped = false;
			deleteHistoryTask = new DeleteHistoryThread(LoginActivity.this);
			deleteHistoryTask.start();
		}

		// Every branch, handled or not, returns what the superclass returns.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 初始化界面
	 */
	public void initViews(){
		clearUser = (ImageView)findViewById(R.id.iv_login_user_name_clear);
		clearPassword = (ImageView)findViewById(R.id.iv_login_password_clear);
		moreUsers = (ImageView)findViewById(R.id.iv_login_user_name_login_more);

		loginView = (LinearLayout)findViewById(R.id.ll_login_view);
		userNameEditText = (EditText)findViewById(R.id.et_login_user_name);
		passwordEditText = (EditText)findViewById(R.id.et_login_password);
		rememberPassCheckBox = (CheckBox)findViewById(R.id.cb_login_re_pass);

		unrPassTextView = (TextView)findViewById(R.id.tv_login_unre_pass);

		loginBut = (Button)findViewById(R.id.iv_login_login);
		regiterBut = (Button)findViewById(R.id.iv_login_register); 
		backBut = (Button)findViewById(R.id.bt_back);

		// Fields are refilled only when loginRePass is true, and the stored password is passed
		// through des.decrypt first.
		if (sharedPrefs.getBoolean("loginRePass", false))
		{
			userNameEditText.setText(sharedPrefs.getString("loginUserId", ""));
			passwordEditText.setText(des.decrypt(sharedPrefs.getString("loginPassword", "")));
		}

		unrPassTextView.setOnClickListener(new ForgetPassClickListener(LoginActivity.this));
		loginBut.setOnClickListener(new LoginClickListener(LoginActivity.this));
		regiterBut.setOnClickListener(new RegisterClickListener(LoginActivity.this));

		userNameEditText.setOnKeyListener(new UserNameKeyListener(LoginActivity.this));
		passwordEditText.setOnKeyListener(new PasswordKeyListener(LoginActivity.this));

		clearUser.setOnClickListener(new ClearUserNameClickListener(LoginActivity.this));

		clearPassword.setOnClickListener(new ClearPasswordClickListener(LoginActivity.this));

		backBut.setOnClickListener(new LoginBackClickListener(LoginActivity.this));
	}

	/**
	 * 初始化数据
	 */
	public void loadInitData() throws IOException, ParserConfigurationException, SAXException{
		userContainer = new UserContainer(LoginActivity.this);
		userContainerList = userContainer.getUsers();

		String SDPath = activityPrefs.getString("SdcardFile", "");
		InitLoader init = new InitLoader(LoginActivity.this);
		// The init result is fetched only while AppConfig holds none. Only code 1000 is cached, so
		// any other code is fetched again on the next call. The stored init_version goes from 0
		// (key missing) to 1 after the first success.
		if(AppConfig.getInitResult() == null){
			updateResult = init.loadInit(SDPath, "InitService.properties", activityPrefs.getInt("init_version", 0));
			if (updateResult.getCode()==1000) {
				AppConfig.setInitResult(updateResult);
				prefsEditor = activityPrefs.edit();
				prefsEditor.putInt("init_version", 1);
				prefsEditor.commit();
			}
		}
	}

	/**
	 * 初始化更多用户选择框
	 */
	public void showUserPopup(){
		LayoutInflater inflater = LayoutInflater.from(LoginActivity.this);
		// The layout is inflated with no parent, and the window is built here but not shown.
		final View view = inflater.inflate(R.layout.layout_login_popwin_list_view, null);

		moreUserListView = (ListView) view.findViewById(R.id.lv_login_mulis_user_list);

		userContainerAdapter = new UserContainerAdapter(userContainerList, LoginActivity.this);
		moreUserListView.setAdapter(userContainerAdapter);

		moreUserListView.setOnItemClickListener(new UserListItemClickListener(LoginActivity.this));

		moreUserWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		moreUserWindow.setOutsideTouchable(true);
		moreUserWindow.setFocusable(true);
		// An empty BitmapDrawable background goes with setOutsideTouchable so that taps outside
		// the window dismiss it.
		moreUserWindow.setBackgroundDrawable(new BitmapDrawable());
		moreUserWindow.setOnDismissListener(new UserPopupDismissListener(LoginActivity.this));
		moreUserWindow.update();
	}

	// 验证输入项是否为空
	public boolean validateInput() {
		// The user id is checked before the password, and only the first empty field gets a
		// dialog.
		if (StringManage.isEmpty(userNameEditText.getText().toString())) 
		{
			new MessageDialog(LoginActivity.this,R.string.login_validate_userId);
		} else if (StringManage.isEmpty(passwordEditText.getText().toString())) {
			new MessageDialog(LoginActivity.this,R.string.login_validate_password);
		} else {
			return true;
		}
		return false;
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only requestCode 1000 with resultCode 2000 and non-null data counts: the returned userId
		// fills the name field and the password is cleared.
		if (requestCode==1000 && resultCode==2000 && data!=null) {
			userNameEditText.setText(data.getStringExtra("userId"));
			passwordEditText.setText("");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back exits the whole app through the stack manager instead of returning to a previous
		// screen.
		MobclickAgent.onEvent(LoginActivity.this, "登录返回键退出");
		getStackManager().popActivity(this);
		getStackManager().exitApp(this);
	}

	@Override
	protected void onPause() {
		// Queued init, login and delete-history runnables are removed from handler, and the
		// references are dropped so later actions create new threads.
		stopped = true;
		if (initTask != null) {
			handler.removeCallbacks(initTask);
			initTask = null;
		}
		if (synchronLoginTask != null) {
			handler.removeCallbacks(synchronLoginTask);
			synchronLoginTask = null;
		}
		if (deleteHistoryTask != null) {
			handler.removeCallbacks(deleteHistoryTask);
			deleteHistoryTask = null;
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The popup adapter holds this same list, so clearing it empties that adapter's data as
		// well.
		if (userContainerList != null) {
			userContainerList.clear();
			userContainerList = null;
		}
		super.onDestroy();
	}
}
