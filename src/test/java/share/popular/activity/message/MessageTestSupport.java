package share.popular.activity.message;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import share.popular.AppTestSupport;
import share.popular.bean.vo.message.ListMessage;
import share.popular.business.TwentyService;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Shared by the message and push tests: a registered user, published messages, list rows. */
public final class MessageTestSupport {

	private MessageTestSupport() {
	}

	/** Publishes through the app's service in region 1 and returns the type the server read. */
	public static int publish(String content) throws Exception {
		String reply = TwentyService.CreateTwentyService().addMessage(content, 0, 1);
		return Integer.parseInt(new JSONObject(new JSONObject(reply).getString("result")).getString("value"));
	}

	/** The contents of the message rows of a list (headers and footers left out). */
	public static List<String> contents(ListView lv) {
		List<String> result = new ArrayList<String>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			result.add(((ListMessage) lv.getItemAtPosition(i)).getContent());
		}
		return result;
	}

	/** Waits until the list shows that many message rows. */
	public static void waitRows(final ListView lv, final int count) throws Exception {
		AppTestSupport.idleUntil(count + " rows", new Callable<Boolean>() {
			public Boolean call() {
				try {
					return lv.getAdapter() != null && contents(lv).size() == count;
				} catch (RuntimeException e) {
					return false; // the worker is still filling the list
				}
			}
		}, 20000);
	}

	/** The list scrolled to its last row and come to rest there. */
	public static void scrollToBottom(PullToRefreshListView plv) throws Exception {
		ListView lv = plv.getRefreshableView();
		lv.setSelection(lv.getCount() - lv.getFooterViewsCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays it out
		plv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

}
