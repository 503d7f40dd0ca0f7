/*
 * Checks LoginActivity for a user registered in setUp: empty and wrong passwords are refused with
 * toasts, a correct login fills UserCache and shared preferences, and the visitorLoginSuccess
 * extra decides whether success opens MainActivity or only returns a result.
 */
package share.popular.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import share.popular.AppTestSupport;
import share.popular.activity.main.MainActivity;
import share.popular.cache.UserCache;
import share.popular.tools.SharePreferencesM;

import com.velberia.control.cryptography.DES;
import com.velberia.share_android_2.activitys.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private static final String PHONE = "13800000001";

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServerAndApp();
		AppTestSupport.registerUser(PHONE, "secret1");
	}

	/**
	 * visitorLoginSuccess picks the path after success: with 0 the tests expect MainActivity to
	 * start, with 2 the activity only finishes with result code 1.
	 */
	private static LoginActivity open(int visitorLoginSuccess) {
		Intent intent = new Intent().putExtra("visitorLoginSuccess", visitorLoginSuccess);
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private static void logIn(LoginActivity login, String loginId, String password) {
		EditText id = (EditText) login.findViewById(R.id.et_login_id);
		EditText pw = (EditText) login.findViewById(R.id.et_password);
		id.setText(loginId);
		pw.setText(password);
		// the user typed there (Robolectric's getCurrentFocus reports only this)
		shadowOf(login).setCurrentFocus(pw);
		login.findViewById(R.id.btnm_login).performClick();
	}

	@Test
	public void emptyAndWrongPasswordAreRefusedAndTheRightOneStoresTheLoginAndOpensMain() throws Exception {
		LoginActivity login = open(0);

		logIn(login, PHONE, "");
		AppTestSupport.waitToast("用户名密码不能为空!");

		logIn(login, PHONE, "wrong-pw");
		AppTestSupport.waitToast("用户名或者密码错误");
		assertFalse(login.isFinishing());
		// A refused login leaves the activity open and starts nothing.
		assertNull(shadowOf(login).getNextStartedActivity());

		logIn(login, PHONE, "secret1");
		Intent next = AppTestSupport.nextStarted(login, 20000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals(PHONE, UserCache.userModel.getLoginId());
		// With true passed as the default, this passes only if the login wrote false for isVistor.
		assertEquals(Boolean.FALSE, SharePreferencesM.get(login, "isVistor", true));
		assertEquals(PHONE, SharePreferencesM.get(login, "loginId", ""));
		// The password is stored DES-encrypted; decrypting the stored value with a new DES
		// instance must give back secret1.
		assertEquals("secret1", new DES().decrypt((String) SharePreferencesM.get(login, "password", "")));
	}

	@Test
	public void loginAskedForByTheUserCentreReturnsResultOne() throws Exception {
		final LoginActivity login = open(2);
		logIn(login, PHONE, "secret1");
		// Nothing is started on this path, so the test polls isFinishing instead of using
		// nextStarted.
		AppTestSupport.idleUntil("login finished", new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		}, 20000);
		// Called from the user centre, the login returns to its caller with result code 1 and
		// opens no next activity.
		assertEquals(1, shadowOf(login).getResultCode());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(PHONE, UserCache.userModel.getLoginId());
	}
}
