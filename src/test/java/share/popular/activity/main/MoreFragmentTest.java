/*
 * Checks that rows of the menu list in MainActivity's ll_content start the right screens. The test
 * goes through WelcomeActivity first and starts MainActivity with the intent the welcome screen
 * produced. click finds a row by the id of the Menu stored in its tag, clicks it and returns the
 * intent it started.
 */
package share.popular.activity.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import share.popular.AppTestSupport;
import share.popular.WelcomeActivity;
import share.popular.activity.honest.HonestActivity;
import share.popular.activity.map.MyMapActivity;
import share.popular.activity.search.PilePhoneActivity;
import share.popular.bean.base.Menu;
import share.popular.customcontrol.MenuTransverseM;

import com.velberia.share_android_2.activitys.R;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServerAndApp();
	}

	/** Clicks the menu row of that menu id and returns the intent it starts. */
	private static Intent click(MainActivity main, int menuId) throws Exception {
		ViewGroup content = (ViewGroup) main.findViewById(R.id.ll_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View v = content.getChildAt(i);
			// Only MenuTransverseM children are considered, and each one's tag must be a Menu.
			if (v instanceof MenuTransverseM && ((Menu) v.getTag()).getId() == menuId) {
				v.performClick();
				return AppTestSupport.nextStarted(main, 20000);
			}
		}
		// Fails the test with the id when no row carries it.
		throw new AssertionError("no menu " + menuId);
	}

	@Test
	public void menuListOpensHonestPilePhonesWebPageAndMap() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent start = AppTestSupport.nextStarted(welcome, 20000);
		// MainActivity is built from the welcome screen's intent, so it gets whatever extras that
		// screen passes.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();

		assertEquals(HonestActivity.class.getName(), click(main, 401).getComponent().getClassName());
		Intent pile = click(main, 402);
		assertEquals(PilePhoneActivity.class.getName(), pile.getComponent().getClassName());
		// Menus 402 and 403 open the same screen and differ only in their placeId extra, 1 and 2.
		assertEquals(1, pile.getIntExtra("placeId", -1));
		assertEquals(2, click(main, 403).getIntExtra("placeId", -1));
		Intent web = click(main, 406);
		// Menu 406 opens a fixed web page through ACTION_VIEW and not through an app screen.
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.freight-board.example/twenty/breakrules.html", web.getDataString());
		assertEquals(MyMapActivity.class.getName(), click(main, 409).getComponent().getClassName());
	}
}
