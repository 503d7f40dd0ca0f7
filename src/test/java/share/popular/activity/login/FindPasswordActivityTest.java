/*
 * Runs password recovery on FindPasswordActivity for a user registered in setUp: an unknown number
 * is refused, the registered one leads through an SMS code to a new password, and the service then
 * accepts only the new password.
 */
package share.popular.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import share.popular.AppTestSupport;
import share.popular.business.TwentyService;

import com.velberia.share_android_2.activitys.R;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

	private static final String PHONE = "13800000003";

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServerAndApp();
		AppTestSupport.registerUser(PHONE, "secret3");
	}

	/**
	 * Polls up to 20 seconds until the view with the given id is visible; each step of the flow
	 * reveals its next panel this way.
	 */
	private static void waitUntilShown(final FindPasswordActivity find, final int id) throws Exception {
		AppTestSupport.idleUntil("panel shown", new Callable<Boolean>() {
			public Boolean call() {
				return find.findViewById(id).getVisibility() == View.VISIBLE;
			}
		}, 20000);
	}

	@Test
	public void boundPhoneCodeFromTheLogAndNewPasswordThenLoginWithIt() throws Exception {
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		EditText loginId = (EditText) find.findViewById(R.id.et_login_id);
		loginId.setText("13899999999");
		find.findViewById(R.id.btnm_next_login_id).performClick();
		AppTestSupport.waitToast("登录账号不存在！");

		loginId.setText(PHONE);
		find.findViewById(R.id.btnm_next_login_id).performClick();
		waitUntilShown(find, R.id.rl_verfication_code);
		// The number is shown masked, keeping its first three and last four digits.
		assertEquals("手机号：138****0003", ((TextView) find.findViewById(R.id.tv_verfication_code)).getText().toString());

		// The code from before the send is kept so the wait sees a new code, not one left from an
		// earlier step; null is accepted as the starting value.
		final String before = AppTestSupport.lastSmsCode(PHONE);
		find.findViewById(R.id.btnm_send_verfication_code).performClick();
		AppTestSupport.idleUntil("SMS code in the log", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				String code = AppTestSupport.lastSmsCode(PHONE);
				return code != null && !code.equals(before);
			}
		}, 20000);
		((EditText) find.findViewById(R.id.et_verfication_code)).setText(AppTestSupport.lastSmsCode(PHONE));
		find.findViewById(R.id.btnm_next_verfication_code).performClick();
		waitUntilShown(find, R.id.rl_password);

		((EditText) find.findViewById(R.id.et_password)).setText("newpass3");
		((EditText) find.findViewById(R.id.et_password_repeat)).setText("newpass3");
		find.findViewById(R.id.btnm_sure).performClick();
		AppTestSupport.waitToast("密码修改成功！");
		assertTrue(find.isFinishing());

		TwentyService service = TwentyService.CreateTwentyService();
		assertTrue(service.userLogin(PHONE, "newpass3").getUserId() != 0);
		// A user id of 0 marks a refused login, so the old password must no longer work.
		assertEquals(0, service.userLogin(PHONE, "secret3").getUserId());
	}
}
