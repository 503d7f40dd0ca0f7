/*
 * Tests MessageDetailActivity. In the first test a row of a type 1 list opens the detail, which
 * shows the content, a contact label with the user type and the other messages of that list. Its
 * call button asks for confirmation and then starts ACTION_CALL. The second test opens a message
 * id the server does not have, where the call button shows nothing. It then sets the detail field
 * by reflection and replays handler message 0 to check the label for a truck owner.
 */
package share.popular.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import share.popular.AppTestSupport;
import share.popular.bean.vo.message.ListMessageVO;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velberia.share_android_2.activitys.R;

@RunWith(RobolectricTestRunner.class)
public class MessageDetailActivityTest {

	private static final String PHONE = "13900000062";

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServerAndApp();
		AppTestSupport.logInRegistered(PHONE, "secret6");
	}

	@Test
	public void aListedMessageOpensItsDetailWithTheOtherMessagesAndCalls() throws Exception {
		MessageTestSupport.publish("西乡装货 早班");
		MessageTestSupport.publish("西乡装货 晚班");
		// The third message is not one the type 1 list shows, which waits for 2 rows.
		MessageTestSupport.publish("布吉卸货 提重");
		MessageActivity list = Robolectric.buildActivity(MessageActivity.class,
				new Intent().putExtra("type", 1).putExtra("parentId", 1)).setup().get();
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.plv_message)).getRefreshableView();
		MessageTestSupport.waitRows(lv, 2);
		// Positions count the header views. Adding 1 picks the second data row, the older message,
		// since the newest comes first.
		int row = lv.getHeaderViewsCount() + 1;
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		Intent next = AppTestSupport.nextStarted(list, 20000);
		assertEquals(MessageDetailActivity.class.getName(), next.getComponent().getClassName());

		final MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, next).setup().get();
		final ListView others = (ListView) detail.findViewById(R.id.lv_other_message);
		// The other-messages block is shown once its list has loaded.
		AppTestSupport.idleUntil("the other messages", new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.rl_other_message).getVisibility() == View.VISIBLE;
			}
		}, 20000);
		assertEquals("西乡装货 早班", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
		// Users registered on this server are company users, so the label ends with the
		// company-user suffix.
		assertEquals("昵称：" + PHONE + "(公司用户)", ((TextView) detail.findViewById(R.id.tv_contact)).getText().toString());
		// The other messages hold the remaining message of the list, not the one shown and not the
		// third message.
		assertEquals(Arrays.asList("西乡装货 晚班"), MessageTestSupport.contents(others));

		detail.findViewById(R.id.btnm_call).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The confirmation dialog shows the number that will be called.
		assertEquals(PHONE, shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent call = AppTestSupport.nextStarted(detail, 20000);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The confirmed call dials the publisher's phone through a tel: URI.
		assertEquals("tel:" + PHONE, call.getDataString());
	}

	@Test
	public void withoutADetailTheCallButtonAsksNothingAndAnOwnerIsLabelledOwner() throws Exception {
		// a message the server no longer has: no detail comes
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
				new Intent().putExtra("messageId", 999)).setup().get();
		// Right after setup, the latest alert dialog is the loading dialog.
		final AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		AppTestSupport.idleUntil("the loading dialog closed", new Callable<Boolean>() {
			public Boolean call() {
				return !loading.isShowing();
			}
		}, 20000);
		detail.findViewById(R.id.btnm_call).performClick();
		// No new dialog appeared, so the latest is still the loading dialog.
		assertSame(loading, ShadowAlertDialog.getLatestAlertDialog());

		// the detail of a truck owner's message (the stand-in has only company users)
		ListMessageVO owner = new ListMessageVO();
		owner.setContact("张师傅");
		owner.setUserType(1);
		// messageDetail is private, so the test sets it by reflection.
		Field field = MessageDetailActivity.class.getDeclaredField("messageDetail");
		field.setAccessible(true);
		field.set(detail, owner);
		// Message 0 makes the screen render from messageDetail. After 100 ms, a userType of 1
		// gives the truck-owner label.
		detail.handlerMessage.sendEmptyMessage(0);
		AppTestSupport.idleFor(100);
		assertEquals("昵称：张师傅(车主用户)", ((TextView) detail.findViewById(R.id.tv_contact)).getText().toString());
	}
}
