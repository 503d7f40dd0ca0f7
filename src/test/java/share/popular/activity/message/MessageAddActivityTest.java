/*
 * Covers publishing in MessageAddActivity. The test checks the disabled button for empty content,
 * the 60-character cap with its remaining-count label and the toast for content that does not fit
 * the format. It also checks that a publish opened with type 0 opens MessageActivity for the
 * detected type. Opened with type 1, the screen instead finishes with RESULT_OK, and the title's
 * right button opens PublishRecordActivity.
 */
package share.popular.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import share.popular.AppTestSupport;
import share.popular.activity.userCenter.PublishRecordActivity;
import share.popular.customcontrol.TitleBarM;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velberia.share_android_2.activitys.R;

@RunWith(RobolectricTestRunner.class)
public class MessageAddActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServerAndApp();
		AppTestSupport.logInRegistered("13900000063", "secret6");
	}

	@Test
	public void publishRefusesEmptyAndUntypedContentLimitsLengthAndListsTheMessage() throws Exception {
		// as MainFragment's publish button opens it
		MessageAddActivity add = Robolectric.buildActivity(MessageAddActivity.class,
				new Intent().putExtra("type", 0)).setup().get();
		EditText content = (EditText) add.findViewById(R.id.et_message_content);
		TextView left = (TextView) add.findViewById(R.id.tv_max_length);
		// With no content yet, the publish button is disabled.
		assertFalse(add.findViewById(R.id.btnm_message_add).isEnabled());

		// The text is 63 characters long. It is cut to 60 and the label reports none left.
		content.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多出来");
		assertEquals(60, content.getText().length());
		assertEquals("还可以输入0个字", left.getText().toString());
		content.setText("");
		// Clearing the text disables the button again.
		assertFalse(add.findViewById(R.id.btnm_message_add).isEnabled());

		// Any non-empty text enables the button, but this text fails the server's format check. A
		// toast is shown and the screen stays open.
		content.setText("明天有事");
		assertTrue(add.findViewById(R.id.btnm_message_add).isEnabled());
		add.findViewById(R.id.btnm_message_add).performClick();
		AppTestSupport.waitToast("发布的信息内容不符合格式要求");
		assertFalse(add.isFinishing());

		content.setText("西乡装货 盐田提柜 40HQ");
		add.findViewById(R.id.btnm_message_add).performClick();
		Intent next = AppTestSupport.nextStarted(add, 20000);
		assertTrue(add.isFinishing());
		assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
		// The default of 0 makes a missing type extra fail the check. A type 0 publish leads on to
		// the type 1 list.
		assertEquals(1, next.getIntExtra("type", 0));
		MessageActivity list = Robolectric.buildActivity(MessageActivity.class, next).setup().get();
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.plv_message)).getRefreshableView();
		// The new list shows the published message as its only row.
		MessageTestSupport.waitRows(lv, 1);
		assertEquals("西乡装货 盐田提柜 40HQ", MessageTestSupport.contents(lv).get(0));

		// opened by a list of its type (for a result), the sent message comes back as RESULT_OK
		final MessageAddActivity fromList = Robolectric.buildActivity(MessageAddActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		((EditText) fromList.findViewById(R.id.et_message_content)).setText("布吉装货 蛇口提柜");
		fromList.findViewById(R.id.btnm_message_add).performClick();
		// Opened with type 1, the screen finishes once the message is sent.
		AppTestSupport.idleUntil("the sent message", new Callable<Boolean>() {
			public Boolean call() {
				return fromList.isFinishing();
			}
		}, 20000);
		assertEquals(Activity.RESULT_OK, shadowOf(fromList).getResultCode());

		// the title's right button goes on to the publish records
		MessageAddActivity again = Robolectric.buildActivity(MessageAddActivity.class).setup().get();
		TitleBarM title = (TitleBarM) again.findViewById(R.id.tbm_Title);
		// The last child of the title bar is its right button.
		title.getChildAt(title.getChildCount() - 1).performClick();
		// Read at once with no wait, so the click starts the screen synchronously.
		assertEquals(PublishRecordActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
