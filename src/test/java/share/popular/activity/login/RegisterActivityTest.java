/*
 * Checks RegisterActivity: a free number passes the check and shows the code panel, the SMS button
 * counts down before it can be used again, and registering lets the user log in, after which the
 * same number is refused. Another test cuts the network before the number check and before the
 * final submit and expects the no-connection toast each time.
 */
package share.popular.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import share.popular.AppTestSupport;
import share.popular.business.TwentyService;

import com.velberia.share_android_2.activitys.R;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private static final String PHONE = "13800000002";

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServerAndApp();
	}

	/**
	 * Enters PHONE and taps the number check, then returns at once; callers wait for the code
	 * panel or a toast themselves.
	 */
	private static RegisterActivity checkedNumber() throws Exception {
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.et_telephone)).setText(PHONE);
		register.findViewById(R.id.btnm_telephone).performClick();
		return register;
	}

	@Test
	public void numberCheckCodeFromTheLogCountdownAndRegisterThenTheUserLogsIn() throws Exception {
		final RegisterActivity register = checkedNumber();
		AppTestSupport.idleUntil("code panel", new Callable<Boolean>() {
			public Boolean call() {
				return register.findViewById(R.id.rl_verfication_code).getVisibility() == View.VISIBLE;
			}
		}, 20000);
		assertEquals(View.GONE, register.findViewById(R.id.rl_telephone).getVisibility());
		// Unlike password recovery, this screen shows the number in full.
		assertEquals("手机号：" + PHONE, ((TextView) register.findViewById(R.id.tv_verfication_code)).getText().toString());

		// Kept so the wait below sees a newly sent code rather than an older one.
		final String before = AppTestSupport.lastSmsCode(PHONE);
		Button send = (Button) register.findViewById(R.id.btnm_send_verfication_code);
		String sendText = send.getText().toString();
		send.performClick();
		AppTestSupport.idleUntil("SMS code in the log", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				String code = AppTestSupport.lastSmsCode(PHONE);
				return code != null && !code.equals(before);
			}
		}, 20000);
		assertFalse(send.isEnabled());
		// The countdown starts at 99 seconds; idling the main looper through 100 simulated seconds
		// runs it out, after which the button is enabled again with its earlier text.
		assertEquals("99秒后重新获取", send.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		assertTrue(send.isEnabled());
		assertEquals(sendText, send.getText().toString());

		((EditText) register.findViewById(R.id.et_verfication_code)).setText(AppTestSupport.lastSmsCode(PHONE));
		((EditText) register.findViewById(R.id.et_password)).setText("secret2");
		((EditText) register.findViewById(R.id.et_password_repeat)).setText("secret2");
		register.findViewById(R.id.btnm_sure).performClick();
		AppTestSupport.waitToast("注册成功!");
		assertTrue(register.isFinishing());
		assertTrue(TwentyService.CreateTwentyService().userLogin(PHONE, "secret2").getUserId() != 0);

		// the number is now taken
		checkedNumber();
		AppTestSupport.waitToast("用户已注册");
	}

	@Test
	public void noNetworkAtTheNumberCheckOrAtRegisterIsShown() throws Exception {
		// networkDown returns a port string; writing it back into http.proxyPort is what lets the
		// next number check reach the server.
		String port = AppTestSupport.networkDown();
		checkedNumber();
		AppTestSupport.waitToast("无法连接到服务器~~~");
		System.setProperty("http.proxyPort", port);

		final RegisterActivity register = checkedNumber();
		AppTestSupport.idleUntil("code panel", new Callable<Boolean>() {
			public Boolean call() {
				return register.findViewById(R.id.rl_verfication_code).getVisibility() == View.VISIBLE;
			}
		}, 20000);
		ShadowToast.reset();
		((EditText) register.findViewById(R.id.et_verfication_code)).setText("1234");
		((EditText) register.findViewById(R.id.et_password)).setText("secret2");
		((EditText) register.findViewById(R.id.et_password_repeat)).setText("secret2");
		// The code 1234 is arbitrary, since the expected outcome is the no-connection toast; the
		// activity must stay open afterwards.
		AppTestSupport.networkDown();
		register.findViewById(R.id.btnm_sure).performClick();
		AppTestSupport.waitToast("无法连接到服务器~~~");
		System.setProperty("http.proxyPort", port);
		assertFalse(register.isFinishing());
	}
}
