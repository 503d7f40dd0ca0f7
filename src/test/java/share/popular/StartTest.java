/*
 * Runs the launch path under Robolectric: the welcome screen must log in as a visitor, leaving a
 * non-zero user id in UserCache, and then start MainActivity, whose bottom menu must hold three
 * children with a MenuItemM first.
 */
package share.popular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import share.popular.activity.main.MainActivity;
import share.popular.cache.UserCache;
import share.popular.customcontrol.MenuItemM;

import com.velberia.share_android_2.activitys.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServerAndApp();
	}

	@Test
	public void launcherLogsInAsVisitorAndMainShowsTheServersBottomMenu() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = AppTestSupport.nextStarted(welcome, 20000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(UserCache.userModel.getUserId() != 0);

		// MainActivity is built from the very intent the welcome screen started, so it receives
		// any extras that screen put in it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		LinearLayout bottom = (LinearLayout) main.findViewById(R.id.ll_tottom_menu);
		assertEquals(3, bottom.getChildCount());
		assertTrue(bottom.getChildAt(0) instanceof MenuItemM);
	}
}
