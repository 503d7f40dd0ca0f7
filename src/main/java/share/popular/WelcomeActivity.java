package share.popular;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.pushservice.PushManager;
import com.velberia.control.cryptography.DES;
import com.velberia.share_android_2.activitys.R;

import share.popular.activity.BaseActivity;
import share.popular.activity.login.LoginActivity;
import share.popular.activity.main.MainActivity;
import share.popular.bean.user.ClientUser;
import share.popular.business.TwentyService;
import share.popular.tools.LogM;
import share.popular.tools.ProgramM;
import share.popular.tools.SharePreferencesM;

/**
 * The launcher: shows the welcome picture, logs in with the stored login (a visitor when none is
 * stored), loads the base data and binds to push as LoginActivity does, and opens MainActivity.
 * When the login fails the user is sent to LoginActivity.
 */
public class WelcomeActivity extends BaseActivity {

	private ClientUser userModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		init();
		initData();
	}

	@Override
	protected void init() {
	}

	@Override
	protected void initData() {
		new Thread(rbAutoLogin).start();
	}

	// automatic login: a visitor's password is stored as it is, a user's DES-encrypted by LoginActivity
	Runnable rbAutoLogin = new Runnable() {
		public void run() {
			try {
				boolean isVistor = (Boolean) SharePreferencesM.get(WelcomeActivity.this, "isVistor", true);
				String loginId = isVistor ? "visitor" : (String) SharePreferencesM.get(WelcomeActivity.this, "loginId", "visitor");
				String password = (String) SharePreferencesM.get(WelcomeActivity.this, "password", "");
				if (!isVistor) {
					password = new DES().decrypt(password);
				}
				userModel = TwentyService.CreateTwentyService().userLogin(loginId, password);
				if (userModel != null && userModel.getUserId() != 0) {
					LoginActivity.afterLogin(WelcomeActivity.this, userModel, loginId, password);
				}
			} catch (Exception e) {
				LogM.writeE("autoLogin", e);
			} finally {
				hlAutoLogin.sendMessage(new Message());
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler hlAutoLogin = new Handler() {
		public void handleMessage(Message msg) {
			if (userModel != null && userModel.getUserId() != 0) {
				// bound to push as after LoginActivity's login
				PushManager.startWork(getApplicationContext(), 0,
						ProgramM.getMetaValue(WelcomeActivity.this, "api_key"));
				startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
			} else {
				Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
				intent.putExtra("visitorLoginSuccess", 0);
				startActivity(intent);
			}
			finish();
		}
	};
}
