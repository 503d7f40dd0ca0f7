/*
 * Drives the login screen. The login button checks that both fields are filled, then a worker
 * thread calls the service's userLogin and posts to hlUserLogin on the UI thread. A user with a
 * nonzero id starts a second worker that runs afterLogin, which saves the login to preferences,
 * seeds the local tables on first run and fills BaseCache. hlGetBaseData then starts push
 * registration, a server-config fetch and the exit navigation. Results pass between threads
 * through the userModel field, so each handler reads what the worker before it wrote.
 */
package share.popular.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.velberia.control.cryptography.DES;
import com.velberia.share_android_2.activitys.R;

import java.util.List;

import share.popular.activity.BaseActivity;
import share.popular.activity.main.MainActivity;
import share.popular.bean.base.ClientDataSync;
import share.popular.bean.base.ProRegion;
import share.popular.bean.user.ClientUser;
import share.popular.bean.vo.base.InitDataVO;
import share.popular.business.TwentyService;
import share.popular.cache.BaseCache;
import share.popular.cache.GlobalVariable;
import share.popular.cache.UserCache;
import share.popular.customcontrol.ButtonM;
import share.popular.customcontrol.TitleBarM;
import share.popular.customcontrol.TitleBarM.OnClickListenerL;
import share.popular.dataBaseSqlite.base.AreaImpl;
import share.popular.dataBaseSqlite.base.CityImpl;
import share.popular.dataBaseSqlite.base.ClientDataSyncImpl;
import share.popular.dataBaseSqlite.base.GlobalTypeImpl;
import share.popular.dataBaseSqlite.base.GlobalVariablesImpl;
import share.popular.dataBaseSqlite.base.GoldTypeImpl;
import share.popular.dataBaseSqlite.base.MenuImpl;
import share.popular.dataBaseSqlite.base.MessageTypeImpl;
import share.popular.dataBaseSqlite.base.ProProductImpl;
import share.popular.dataBaseSqlite.base.ProRegionImpl;
import share.popular.dataBaseSqlite.base.TownImpl;
import share.popular.dataBaseSqlite.base.TownRoundImpl;
import share.popular.dialog.LoadingDialog;
import share.popular.tools.FieldInfo;
import share.popular.tools.ListM;
import share.popular.tools.LogM;
import share.popular.tools.ProgramM;
import share.popular.tools.SharePreferencesM;
import share.popular.tools.ToastM;

public class LoginActivity extends BaseActivity implements OnClickListener {

	private LoadingDialog loadingDialog;
	private TitleBarM tbTitle;
	private ButtonM btnLogin;
	private ButtonM btnRegister;
	private EditText etLoginId;
	private EditText etPassword;
	private ImageView ivLoginIdClear;
	private ImageView ivPasswordClear;
	private TextView tvForgetPassword;
	private TextView tvServiceTel;
	/**
	 * Decides where a successful login goes. It is overwritten in initData from the intent extra,
	 * which defaults to 1: 0 opens MainActivity, 2 returns result code 1 to the caller, and any
	 * other value (such as 1) only finishes.
	 */
	private int visitorLoginSuccess = 0;
	/**
	 * Written by the rbUserLogin worker and read by hlUserLogin and rbGetBaseData. It stays null
	 * when the service call throws.
	 */
	private ClientUser userModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		// initData needs tvServiceTel, which init looks up, so init must run first.
		init();
		initData();
	}

	@Override
	protected void init() {
		// 实例化顶陆控件
		tbTitle = (TitleBarM) findViewById(R.id.tbm_Title);
		// 设置左侧按钮文本
		tbTitle.setLeftText("退出");
		// 设置左侧按钮背景图片
		tbTitle.setLeftBackImage(R.drawable.btn_back);
		// 设置左侧按钮背景图片（按下的效果）
		tbTitle.setLeftBackImageSeleted(R.drawable.btn_back_pressed);
		// 设置标题文本
		tbTitle.setTitleText("用户登录");
		// 顶陆左侧事件处理
		tbTitle.setOnClickLisenerL(new OnClickListenerL() {
			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
			}
		});

		// 登录
		btnLogin = (ButtonM) findViewById(R.id.btnm_login);
		btnLogin.setFillet(true);
		btnLogin.setText("登        录");
		btnLogin.setTextSize(18);
		btnLogin.setTextColori(Color.WHITE);
		btnLogin.setBackColor(Color.rgb(0, 156, 255));
		btnLogin.setBackColorSelected(Color.rgb(0, 140, 229));
		btnLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty login id or password is refused before any network work, so the dialog
				// and worker thread are never started for it.
				if (etLoginId.getText().toString().equals("")
						|| etPassword.getText().toString().equals("")) {
					ToastM.showShort(LoginActivity.this, "用户名密码不能为空!");
					return;
				}

				// A new dialog is created on each click, and the handlers later dismiss the latest
				// one.
				loadingDialog = new LoadingDialog(LoginActivity.this);
				loadingDialog.setLoadingText("正在登陆，请稍后...");
				loadingDialog.showDialog();
				new Thread(rbUserLogin).start();
			}
		});

		// 注册
		btnRegister = (ButtonM) findViewById(R.id.btnm_register);
		btnRegister.setFillet(true);
		btnRegister.setText("免费注册");
		btnRegister.setTextSize(18);
		btnRegister.setTextColori(Color.WHITE);
		btnRegister.setBackColor(Color.rgb(255, 150, 0));
		btnRegister.setBackColorSelected(Color.rgb(238, 140, 0));
		btnRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(LoginActivity.this,
						RegisterActivity.class));
			}
		});

		// 登录ID
		etLoginId = (EditText) findViewById(R.id.et_login_id);
		etLoginId.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon shows only while the field holds text. ivLoginIdClear is looked
				// up later in init, which works because this watcher fires only on later edits.
				if (s.length() > 0) {
					ivLoginIdClear.setVisibility(View.VISIBLE);
				} else {
					ivLoginIdClear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 密码
		etPassword = (EditText) findViewById(R.id.et_password);
		etPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					ivPasswordClear.setVisibility(View.VISIBLE);
				} else {
					ivPasswordClear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 登录ID清空按钮
		ivLoginIdClear = (ImageView) findViewById(R.id.iv_login_id_clear);
		ivLoginIdClear.setOnClickListener(this);

		// 密码清空按钮
		ivPasswordClear = (ImageView) findViewById(R.id.iv_password_clear);
		ivPasswordClear.setOnClickListener(this);

		// 忘记密码
		tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
		tvForgetPassword.setOnClickListener(this);

		// 客服咨询电话
		tvServiceTel = (TextView) findViewById(R.id.tv_service_tel);
	}

	@Override
	protected void initData() {
		try {
			ProRegion regionModel = null;
			// Finds the region whose id equals GlobalVariable.Region in the cached list. The
			// hotline text is shown only when one matches.
			regionModel = (ProRegion) ListM.find(BaseCache.proRegionList,
					new FieldInfo("id", GlobalVariable.Region));
			if (regionModel != null) {
				tvServiceTel.setText("客服咨询热线: "+regionModel.getTelephone());
			}

			// With no extra in the intent the value is 1, so after login the screen just finishes,
			// without opening MainActivity or setting a result.
			visitorLoginSuccess = getIntent().getIntExtra("visitorLoginSuccess",
					1);
		} catch (Exception ex) {
			LogM.writeE("LoginInitData", ex);
		}
	}

	@Override
	public void onClick(View v) {
		// Shared handler for the two clear icons and the forgot-password link registered in init.
		switch (v.getId()) {
		case R.id.iv_login_id_clear:
			etLoginId.setText("");
			break;
		case R.id.iv_password_clear:
			etPassword.setText("");
			break;
		case R.id.tv_forget_password:
			startActivity(new Intent(LoginActivity.this,
					FindPasswordActivity.class));
			break;
		default:
			break;
		}
	}

	//封装SharePreferencesM类 对登陆时一系列参数传入传出
	private static void putSharePreferencesLogin(Context context, Boolean isVistor,String loginId, String password) {  
		    // The visitor flag, login id and password are always written together, so the stored
		    // set stays consistent.
		    SharePreferencesM.put(context, "isVistor",isVistor);
			SharePreferencesM.put(context, "loginId", loginId);
			SharePreferencesM.put(context, "password", password);
	}  
	//用户登陆
	Runnable rbUserLogin = new Runnable() {
		// Runs off the UI thread because userLogin calls the service. The finally posts to
		// hlUserLogin even when the call throws, so the dialog is still dismissed.
		public void run() {
			try {
				userModel = TwentyService.CreateTwentyService().userLogin(
						etLoginId.getText().toString(),
						etPassword.getText().toString());

			} catch (Exception e) {
				LogM.writeE("userlogin", e);
			} finally {
				hlUserLogin.sendMessage(new Message());
			}
		}
	};

	/**
	 * Created without a looper argument, so it binds to the thread that builds the activity and
	 * handleMessage runs there.
	 */
	@SuppressLint("HandlerLeak")
	Handler hlUserLogin = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// A null user or user id 0 counts as a failed login. Visitor credentials are then
				// stored and the user's login id is shown as the message.
				if (userModel == null || userModel.getUserId() == 0) {
					putSharePreferencesLogin(LoginActivity.this, true, "visitor",  "VISITOR_PASSWORD_PLACEHOLDER");
					ToastM.showLong(LoginActivity.this, userModel.getLoginId());
				} else {
					// Base data loads on a second worker, since afterLogin does network and
					// database work.
					new Thread(rbGetBaseData).start();
				}
			} catch (Exception ex) {
				ToastM.showLong(LoginActivity.this, "登录失败，请检查您的网络，稍后重试!");
				LogM.writeE("userlogin", ex);
			} finally {
				// Runs in both branches, so the dialog is gone while base data loads.
				loadingDialog.disMissDialog();
			}
		}
	};


	//获取登陆后的用户信息
	Runnable rbGetBaseData = new Runnable() {
		public void run() {
			try {
				// The login id and password are read again from the fields rather than from
				// userLogin's arguments.
				afterLogin(LoginActivity.this, userModel, etLoginId.getText().toString(), etPassword.getText().toString());
			} catch (Exception ex) {
				LogM.writeE("getBaseData", ex);
			} finally {
				hlGetBaseData.sendMessage(new Message());
			}
		}
	};

	/**
	 * Keeps the logged-in user and the login, then loads the base data into the local database
	 * and BaseCache; shared with the launcher's automatic login.
	 */
	public static void afterLogin(Context context, ClientUser userModel, String loginId, String password) {
		// Shared with other callers, so the user and base data are kept in static caches, not in
		// activity fields.
		UserCache.userModel = userModel;
		// Only the exact id "visitor" takes the visitor branch. Any other id stores the
		// DES-encrypted password and fetches gold info.
		if (!loginId.equals("visitor")) {
			putSharePreferencesLogin(context, false, loginId, new DES().encrypt(password));
			UserCache.goldInfo = TwentyService.CreateTwentyService().getGoldInfo();
		} else {
			putSharePreferencesLogin(context, true, "visitor",  "VISITOR_PASSWORD_PLACEHOLDER");	
		}

		// Region comes from preferences and defaults to 1. The menu and message-type queries below
		// filter on it.
		GlobalVariable.Region = (Integer) SharePreferencesM.get(context, "region", 1);
		
		//从接口获取本地数据库文件
		List<ClientDataSync> syncList = new ClientDataSyncImpl(context).serachClientDataSync();
		// Initial data is fetched when the local sync table is empty or the isInitData flag is not
		// true. After one successful seed the local tables are reused.
		if (syncList == null
				|| syncList.size() < 1
				|| !Boolean.parseBoolean(SharePreferencesM.get(context, "isInitData", false).toString())) {
			InitDataVO initDataModel = TwentyService
					.CreateTwentyService().getInitData();
			// Tables are inserted and isInitData set only when the response has at least one sync
			// record. Otherwise the next call fetches again.
			if (initDataModel != null
					&& initDataModel.getClientDataSyncList().length > 0) {
				new AreaImpl(context)
						.inseart(initDataModel.getAreaList());
				new CityImpl(context)
						.inseart(initDataModel.getCityList());
				new GlobalTypeImpl(context)
						.inseart(initDataModel.getGlobalTypeList());
				new GlobalVariablesImpl(context)
						.inseart(initDataModel
								.getGlobalVariablesList());
				new GoldTypeImpl(context)
						.inseart(initDataModel.getGoldTypeList());
				new MenuImpl(context)
						.inseart(initDataModel.getMenuList());
				new ProProductImpl(context)
						.inseart(initDataModel.getProProductList());
				new ProRegionImpl(context)
						.inseart(initDataModel.getProRegionList());
				new TownImpl(context)
						.inseart(initDataModel.getTownList());
				new TownRoundImpl(context)
						.inseart(initDataModel.getTownRoundList());
				new ClientDataSyncImpl(context)
						.inseart(initDataModel.getClientDataSyncList());
				new MessageTypeImpl(context)
				.inseart(initDataModel.getMessageTypeList());
				SharePreferencesM.put(context, "isInitData", true);
			}
		}

		// 初始化基础数据
		BaseCache.proRegionList = new ProRegionImpl(context)
				.serachRegionList();
		// The caches are rebuilt from the local database whether or not seeding just ran, so they
		// show what is stored locally.
		BaseCache.funcMenuList = new MenuImpl(context)
				.serachMenuListByRegionId(GlobalVariable.Region,
						GlobalVariable.VersionCode);
		BaseCache.messageTypeList = new MessageTypeImpl(context)
				.serachMessageTypeListByRegionId(GlobalVariable.Region);
	}

	@SuppressLint("HandlerLeak")
	Handler hlGetBaseData = new Handler() {
		public void handleMessage(Message msg) {
			// The server-config fetch is started without waiting. Navigation below does not depend
			// on it.
			new Thread(rnAfterLogin).start();

			PushManager.startWork(getApplicationContext(),
					0,
					ProgramM.getMetaValue(LoginActivity.this, "api_key"));
			// Worked cases: extra 0 starts MainActivity, extra 2 sets result 1, and extra 1 (the
			// default) just finishes.
			if (visitorLoginSuccess == 0) {
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
			} else if (visitorLoginSuccess == 2) {
				setResult(1);
			}
			// Hides the keyboard through the focused view's window token before closing.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			loadingDialog.disMissDialog();
			LoginActivity.this.finish();
		}
	};
	
	Runnable rnAfterLogin = new Runnable() {
		public void run() {
			try {

				// Fetches server config only once per process, while the static cache is still
				// null.
				if (BaseCache.serverConfigList == null)
					BaseCache.serverConfigList = TwentyService
							.CreateTwentyService().getServerConfig();
			} catch (Exception ex) {
				LogM.writeE("AfterLogin", ex);
			}
		}
	};
}
