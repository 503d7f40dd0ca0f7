/*
 * Drives the user-centre grid of MainActivity (gv_content) from the visitor state through login to
 * logout. The app starts through WelcomeActivity as a visitor. A records item then leads to login,
 * and the visitor button starts LoginActivity, whose result is handed back to MainActivity by
 * hand. After login the test checks the user card, the screen each grid item opens and the SMS
 * share intent. Last, it checks that logout finishes the screen and restores the visitor state in
 * preferences.
 */
package share.popular.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import share.popular.AppTestSupport;
import share.popular.WelcomeActivity;
import share.popular.activity.login.LoginActivity;
import share.popular.activity.userCenter.IdentificationActivity;
import share.popular.activity.userCenter.MyTelfareActivity;
import share.popular.activity.userCenter.PublishRecordActivity;
import share.popular.activity.userCenter.TwoDimensionCodeActivity;
import share.popular.activity.userCenter.UserInfoActivity;
import share.popular.activity.userCenter.feedBack.FeedBackActivity;
import share.popular.bean.base.Menu;
import share.popular.tools.SharePreferencesM;

import com.velberia.share_android_2.activitys.R;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

	private static final String PHONE = "13800000005";

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServerAndApp();
		AppTestSupport.registerUser(PHONE, "secret5");
	}

	/** Clicks the grid item of that menu id. */
	private static void clickItem(MainActivity main, int menuId) {
		// Looks up the Menu with that id in the grid's adapter. It builds the row with getView and
		// clicks it with i as both position and id, and fails with AssertionError if no item has
		// that id.
		GridView grid = (GridView) main.findViewById(R.id.gv_content);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((Menu) grid.getAdapter().getItem(i)).getId() == menuId) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				return;
			}
		}
		throw new AssertionError("no menu " + menuId);
	}

	private static Intent openedIntent(MainActivity main, int menuId) throws Exception {
		clickItem(main, menuId);
		// Returns the intent the click started, waiting up to 20000 ms.
		return AppTestSupport.nextStarted(main, 20000);
	}

	private static String opened(MainActivity main, int menuId) throws Exception {
		return openedIntent(main, menuId).getComponent().getClassName();
	}

	@Test
	public void visitorLogsInFromTheCardThenGridOpensScreensAndLogoutReturnsToVisitor() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, AppTestSupport.nextStarted(welcome, 20000))
				.setup().get();
		// Kept so the login screen's result can be delivered to MainActivity later.
		ShadowActivity shadowMain = shadowOf(main);

		// visitor: the card is a login button, and records need a login
		assertEquals(View.GONE, main.findViewById(R.id.rl_user_info).getVisibility());
		Intent forRecords = openedIntent(main, 502);
		assertEquals(LoginActivity.class.getName(), forRecords.getComponent().getClassName());
		main.findViewById(R.id.btnm_visitor).performClick();
		Intent forLogin = AppTestSupport.nextStarted(main, 20000);
		assertEquals(LoginActivity.class.getName(), forLogin.getComponent().getClassName());
		// The visitor button passes visitorLoginSuccess 2. After logout below, the value is 0.
		assertEquals(2, forLogin.getIntExtra("visitorLoginSuccess", -1));

		// Built from the very intent MainActivity started, so the login screen gets the same
		// extras.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forLogin).setup().get();
		((EditText) login.findViewById(R.id.et_login_id)).setText(PHONE);
		EditText pw = (EditText) login.findViewById(R.id.et_password);
		pw.setText("secret5");
		shadowOf(login).setCurrentFocus(pw);
		login.findViewById(R.id.btnm_login).performClick();
		// LoginActivity finishes itself once the login has completed.
		AppTestSupport.idleUntil("login finished", new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		}, 20000);
		// Robolectric does not pass results between activities that were built separately.
		// receiveResult hands the login screen's result code and intent to MainActivity's
		// onActivityResult, matched by the original intent.
		shadowMain.receiveResult(forLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// Gives the card 200 ms to switch to the logged-in user.
		AppTestSupport.idleFor(200);

		// the user card
		assertEquals(View.GONE, main.findViewById(R.id.btnm_visitor).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_user_info).getVisibility());
		assertEquals(PHONE, ((TextView) main.findViewById(R.id.tv_login_id)).getText().toString());
		// Only the label prefix of the coin text is checked, not the amount.
		assertTrue(((TextView) main.findViewById(R.id.tv_gold)).getText().toString().startsWith("我的网币"));
		main.findViewById(R.id.rl_user_info).performClick();
		assertEquals(UserInfoActivity.class.getName(), AppTestSupport.nextStarted(main, 20000).getComponent()
				.getClassName());

		// the grid
		assertEquals(PublishRecordActivity.class.getName(), opened(main, 502));
		assertEquals(FeedBackActivity.class.getName(), opened(main, 506));
		assertEquals(IdentificationActivity.class.getName(), opened(main, 508));
		assertEquals(TwoDimensionCodeActivity.class.getName(), opened(main, 509));
		assertEquals(MyTelfareActivity.class.getName(), opened(main, 513));
		// Item 510 shares by SMS: ACTION_SENDTO to "smsto:" with no recipient, and a body taken
		// from a string resource.
		clickItem(main, 510);
		Intent sms = AppTestSupport.nextStarted(main, 20000);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(main.getString(R.string.action_share_sms), sms.getStringExtra("sms_body"));

		// logout: back to a visitor at the next start, and to the login screen now
		clickItem(main, 512);
		Intent relogin = AppTestSupport.nextStarted(main, 20000);
		assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
		assertEquals(0, relogin.getIntExtra("visitorLoginSuccess", -1));
		assertTrue(main.isFinishing());
		assertEquals(Boolean.TRUE, SharePreferencesM.get(main, "isVistor", false));
		assertEquals("visitor", SharePreferencesM.get(main, "loginId", ""));
	}
}
