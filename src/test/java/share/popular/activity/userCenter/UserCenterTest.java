/*
 * Exercises the user-centre screens as a registered user, each opened from MainActivity's "My" tab
 * (the user card or a grid item chosen by menu id), against a freshly reset server. The tests
 * cover editing user info, claiming the register credit with phone validation, publish records
 * filtered by type and time and then arranged, paging while a fetch is running, photo upload from
 * camera and gallery, feedback submission with two paged lists, and adapter rows reused for other
 * items. logInAndOpenMain must run before openFromMy, because it stores the MainActivity that
 * openFromMy clicks through. serverLock holds the server's own lock, so requests wait inside the
 * server while the test acts on the screen. GalleryProvider answers the gallery's content Uri with
 * a file path the test sets.
 */
package share.popular.activity.userCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velberia.share_android_2.activitys.R;

import share.popular.AppTestSupport;
import share.popular.activity.main.MainActivity;
import share.popular.activity.userCenter.feedBack.FeedBackActivity;
import share.popular.adapter.FeedBackListAdapter;
import share.popular.adapter.MessageListAdapter;
import share.popular.bean.base.Menu;
import share.popular.bean.feedback.RespondPropose;
import share.popular.bean.user.UserPaper;
import share.popular.bean.vo.feedback.ProposeVO;
import share.popular.bean.vo.message.ListMessage;
import share.popular.bean.vo.telephonefare.TelephonefareLogVO;
import share.popular.business.TwentyService;
import share.popular.cache.Config;
import share.popular.customcontrol.MenuItemM;
import share.popular.customcontrol.TitleBarM;
import stubserver.StubServer;

/**
 * The user centre against the stand-in server, each screen opened from MyFragment's card or grid
 * as a registered user.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	/**
	 * The account that each test logs in as. It is also the prefilled number in the credit dialog
	 * and the prefix of feedback rows.
	 */
	private static final String PHONE = "13800138000";
	private static final String PASSWORD = "secret1";

	/**
	 * Set by the last logInAndOpenMain call. openFromMy starts screens from it.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Every test starts from a reset server and app, so registration, records and feedback
		// counts begin empty.
		AppTestSupport.freshServerAndApp();
	}

	@Test
	public void modifiedUserInfoIsShownAgain() throws Exception {
		logInAndOpenMain();
		// Menu id 0 means the user card, not a grid item.
		final UserInfoActivity info = open(UserInfoActivity.class, openFromMy(0));
		// Before any name is saved, the name field shows the phone number.
		waitText(info, R.id.tv_name, PHONE);

		// The title bar's right-hand button opens the editor.
		clickRight((TitleBarM) info.findViewById(R.id.tbm_Title));
		UserInfoModifyActivity modify = open(UserInfoModifyActivity.class, AppTestSupport.nextStarted(info, 20000));
		((EditText) modify.findViewById(R.id.et_name)).setText("老王");
		((EditText) modify.findViewById(R.id.et_qq)).setText("12345");
		((EditText) modify.findViewById(R.id.et_truck)).setText("粤B12345");
		clickRight((TitleBarM) modify.findViewById(R.id.tbm_Title));
		AppTestSupport.waitToast("修改成功！");

		// Reopened from the card, so the values come from a new load and not from the screen that
		// was edited.
		UserInfoActivity again = open(UserInfoActivity.class, openFromMy(0));
		waitText(again, R.id.tv_name, "老王");
		assertEquals("粤B12345", text(again, R.id.tv_truck));
		assertEquals("12345", text(again, R.id.tv_qq));
		assertEquals(PHONE, text(again, R.id.tv_telephone));
	}

	@Test
	public void theRegisterCreditIsPromptedAndGainedWithAValidNumberOnly() throws Exception {
		logInAndOpenMain();// MainActivity has prompted for the register credit
		// The screen is opened twice before the claim. The second one keeps an unclaimed row,
		// which is used later to check row reuse.
		ListView list = creditList(open(MyTelfareActivity.class, openFromMy(513)));
		ListView openedBefore = creditList(open(MyTelfareActivity.class, openFromMy(513)));
		// Only the register credit is listed.
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("¥5", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
		TextView state = (TextView) row.findViewById(R.id.btnm_get_state);
		assertEquals("立即领取", state.getText().toString());

		state.performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		EditText number = (EditText) input.findViewById(R.id.et_input);
		// The dialog's number field is prefilled with the logged-in phone.
		assertEquals(PHONE, number.getText().toString());
		// A seven-digit number is refused: a toast is shown and the dialog stays open.
		number.setText("1380013");
		input.findViewById(R.id.btnm_sure).performClick();
		assertEquals("您输入的手机号不合法，请重新输入!", ShadowToast.getTextOfLatestToast());
		assertTrue(input.isShowing());

		number.setText("13900139000");
		input.findViewById(R.id.btnm_sure).performClick();
		AppTestSupport.waitToast("话费领取成功!24小时之内即可到账,可在个人中心查看充值进度");
		// The row is rebuilt from the adapter, so it shows the state after the claim.
		View claimed = row(list, 0);
		assertEquals("待充值", ((TextView) claimed.findViewById(R.id.btnm_get_state)).getText().toString());
		// the claimed row reused for a credit still to claim (as the screen opened before lists it)
		openedBefore.getAdapter().getView(0, claimed, openedBefore);
		assertTrue(claimed.findViewById(R.id.btnm_get_state).isEnabled());
		// The server's first log entry has actflag 2 and holds the number entered, not the
		// prefilled one.
		List<TelephonefareLogVO> logs = TwentyService.CreateTwentyService().getMyTelfaceLog();
		assertEquals(2, logs.get(0).getActflag());
		assertEquals("13900139000", logs.get(0).getMobileTelephone());
	}

	@Test
	public void recordsAreListedByTypeAndTimeAndArranged() throws Exception {
		logInAndOpenMain();
		TwentyService service = TwentyService.CreateTwentyService();
		// Two records of types 1 and 2 are published through the service rather than the screen.
		service.addMessage("深圳盐田装货 40尺 电话13800138000", 1, 1);
		service.addMessage("蛇口卸货 20尺 电话13800138000", 2, 1);

		final PublishRecordActivity records = open(PublishRecordActivity.class, openFromMy(502));
		final PullToRefreshListView plv = (PullToRefreshListView) records.findViewById(R.id.plv_message);
		final ListView lv = plv.getRefreshableView();
		// waitRows counts data rows only, leaving out the header and footer.
		waitRows(plv, 2);

		// a type picked while the fetch for the type picked before it runs is fetched after it
		synchronized (serverLock()) {
			choose(records, R.id.btnm_message_type, "装货");
			Thread.sleep(200);// that fetch waits in the server
			choose(records, R.id.btnm_message_type, "卸货");
		}
		AppTestSupport.idleUntil("the last type's record and no loading dialog", new Callable<Boolean>() {
			public Boolean call() {
				// A count of 3 is header, one row and footer. Row 1, the first data row, must be
				// the record of the type picked last, and no loading dialog may remain.
				return lv.getAdapter().getCount() == 3 && !loadingShown() && ((TextView) row(lv, 1)
						.findViewById(R.id.tv_content)).getText().toString().contains("蛇口卸货");
			}
		}, 20000);
		// The type picked last stays in force, and with the time filter one row remains.
		choose(records, R.id.btnm_operate_time, "今天");
		waitRows(plv, 1);
		choose(records, R.id.btnm_message_type, "全部");
		// Checked while the reload for the widened type is running, before it ends at two rows.
		rowsChangeOnTheMainThreadOnly(lv);
		waitRows(plv, 2);

		// Position 0 is the header, so row 1 is the first record.
		TextView arrange = (TextView) row(lv, 1).findViewById(R.id.btnm_arrange);
		assertEquals(" 安排 ", arrange.getText().toString());
		// With the network down the arrange request fails with a toast. After the port is
		// restored, the same click succeeds.
		String proxyPort = AppTestSupport.networkDown();
		arrange.performClick();
		AppTestSupport.waitToast("安排失败，请稍后重试！");
		System.setProperty("http.proxyPort", proxyPort);
		arrange.performClick();
		AppTestSupport.waitToast("安排成功！刷新试试！");
		// Pulling down reloads, so the row shows the server's arranged state.
		AppTestSupport.pullDown(plv);
		AppTestSupport.idleUntil("arranged record", new Callable<Boolean>() {
			public Boolean call() {
				return "已安排".equals(((TextView) row(lv, 1).findViewById(R.id.btnm_arrange)).getText().toString());
			}
		}, 20000);
		// the arranged row reused for the record still to arrange
		View reused = row(lv, 1);
		// The arranged row is reused for position 2, the other record. It must show the unarranged
		// text and be enabled again.
		lv.getAdapter().getView(2, reused, lv);
		assertEquals(" 安排 ", ((TextView) reused.findViewById(R.id.btnm_arrange)).getText().toString());
		assertTrue(reused.findViewById(R.id.btnm_arrange).isEnabled());
	}

	@Test
	public void nextPagesAskedForDuringAFetchSkipNoPage() throws Exception {
		logInAndOpenMain();
		// Twenty-five records make pages of 10, 10 and 5.
		for (int i = 1; i <= 25; i++) {
			TwentyService.CreateTwentyService().addMessage("深圳盐田装货 第" + i + "车 电话13800138000", 1, 1);
		}
		PublishRecordActivity records = open(PublishRecordActivity.class, openFromMy(502));
		PullToRefreshListView plv = (PullToRefreshListView) records.findViewById(R.id.plv_message);
		waitRows(plv, 10);
		// the end reached three times while page 2 waits in the server: page 3 is fetched after it
		synchronized (serverLock()) {
			// The end is reached three times while page 2 is held in the server. The 200 ms sleep
			// lets that request get there first.
			AppTestSupport.scrollToEnd(plv);
			Thread.sleep(200);
			AppTestSupport.scrollToEnd(plv);
			AppTestSupport.scrollToEnd(plv);
		}
		// Exactly 25 rows: a repeated page would give more and a skipped page fewer.
		waitRows(plv, 25);
	}

	@Test
	public void photosFromCameraAndGalleryAreUploadedAndShownFromThePhotoHost() throws Exception {
		logInAndOpenMain();
		IdentificationActivity ident = open(IdentificationActivity.class, openFromMy(508));
		ImageView identity = (ImageView) ident.findViewById(R.id.iv_identity_photo);
		ImageView life = (ImageView) ident.findViewById(R.id.iv_life_photo);

		// identity photo from the camera
		takePhoto(ident, identity, Color.RED);
		assertTrue(shows(identity, Color.RED));

		// life photo: the gallery hands back a content Uri of the media store; a row without a
		// file cannot be uploaded
		Robolectric.setupContentProvider(GalleryProvider.class, "media");
		// A null path gives a media row without a file. The upload is then refused with a toast,
		// and no loading dialog opens.
		pickPhoto(ident, life, null);
		ident.findViewById(R.id.btnm_upload_photo).performClick();
		assertEquals("图片解析失败，请重新选择图片", ShadowToast.getTextOfLatestToast());
		assertFalse(loadingShown());
		// Camera (blue), then gallery (green), then a cancelled camera: the life photo must show
		// green, so a cancelled camera leaves the last picked photo in place.
		takePhoto(ident, life, Color.BLUE);
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		writeJpeg(picked, Color.GREEN);
		pickPhoto(ident, life, picked.getPath());
		takePhoto(ident, life, null);// the camera cancelled: the picked photo stays
		assertTrue(shows(life, Color.GREEN));

		// an upload that never reached the server is not reported as done
		String proxyPort = AppTestSupport.networkDown();
		ident.findViewById(R.id.btnm_upload_photo).performClick();
		// After a second of running, the latest toast must not be the success text, because the
		// request never reached the server.
		AppTestSupport.idleFor(1000);
		assertFalse("上传成功！".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("http.proxyPort", proxyPort);

		ident.findViewById(R.id.btnm_upload_photo).performClick();
		AppTestSupport.waitToast("上传成功！");
		List<UserPaper> papers = TwentyService.CreateTwentyService().getUserPaper();
		// One paper record holds the names of both photos.
		assertEquals(1, papers.size());

		// on the next visit (logged in again) the photos come from the photo host
		new File(Config.SDCARD_PATH + "images/" + papers.get(0).getPaperName()).delete();
		new File(Config.SDCARD_PATH + "images/" + papers.get(0).getLifePaperName()).delete();
		logInAndOpenMain();
		IdentificationActivity again = open(IdentificationActivity.class, openFromMy(508));
		final ImageView identity2 = (ImageView) again.findViewById(R.id.iv_identity_photo);
		final ImageView life2 = (ImageView) again.findViewById(R.id.iv_life_photo);
		AppTestSupport.idleUntil("photos from the photo host", new Callable<Boolean>() {
			public Boolean call() {
				return shows(identity2, Color.RED) && shows(life2, Color.GREEN);
			}
		}, 20000);
		assertTrue(new File(Config.SDCARD_PATH + "images/" + papers.get(0).getPaperName()).exists());
	}

	@Test
	public void feedbackIsRefusedWhenEmptyAndThenShownUnderMineAndAllPageByPage() throws Exception {
		// Another user posts one feedback first, so the "all" list ends with one row more than the
		// user's own list.
		logIn("13700137000");
		TwentyService.CreateTwentyService().addFeedBack("别人的意见", 1);
		logInAndOpenMain();
		// Ten plus the one submitted below make 11 of the user's own, and 12 in all.
		for (int i = 1; i <= 10; i++) {
			TwentyService.CreateTwentyService().addFeedBack("意见" + i, 1);
		}
		FeedBackActivity feedBack = open(FeedBackActivity.class, openFromMy(506));
		EditText text = (EditText) feedBack.findViewById(R.id.et_feedback);
		View add = feedBack.findViewById(R.id.btnm_add);
		// The add button is disabled while the field is empty, and text made only of spaces is
		// refused with a toast.
		assertFalse(add.isEnabled());
		text.setText("   ");
		add.performClick();
		assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());

		text.setText("希望增加夜间模式");
		String proxyPort = AppTestSupport.networkDown();
		add.performClick();
		AppTestSupport.waitToast("提交失败，请稍后重试！");
		// A failed submission keeps the screen open. The successful one finishes it.
		assertFalse(feedBack.isFinishing());
		System.setProperty("http.proxyPort", proxyPort);
		add.performClick();
		AppTestSupport.waitToast("感谢你的意见!");
		assertTrue(feedBack.isFinishing());

		FeedBackActivity again = open(FeedBackActivity.class, openFromMy(506));
		ViewPager pager = (ViewPager) again.findViewById(R.id.vp_feedback);
		pager.setCurrentItem(1);
		PullToRefreshListView mine = (PullToRefreshListView) again.findViewById(R.id.lv_feedback);
		waitRows(mine, 10);
		// Row 1, the first data row, is the feedback submitted last, prefixed with the phone.
		assertEquals(PHONE + ":希望增加夜间模式",
				((TextView) row(mine.getRefreshableView(), 1).findViewById(R.id.tv_remark)).getText().toString());
		// The failed next page is asked for again. Its one remaining row arrives, and a further
		// reach of the end only shows a toast.
		nextPageFailsWithTheNetworkDown(mine);
		AppTestSupport.scrollToEnd(mine);
		rowsChangeOnTheMainThreadOnly(mine.getRefreshableView());
		waitRows(mine, 11);
		AppTestSupport.scrollToEnd(mine);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

		pager.setCurrentItem(2);
		// Gives the newly selected page a moment to start its load.
		AppTestSupport.idleFor(50);
		PullToRefreshListView all = (PullToRefreshListView) again.findViewById(R.id.lv_feedback_all);
		waitRows(all, 10);
		assertEquals(PHONE + ":希望增加夜间模式",
				((TextView) row(all.getRefreshableView(), 1).findViewById(R.id.tv_remark)).getText().toString());
		nextPageFailsWithTheNetworkDown(all);
		AppTestSupport.scrollToEnd(all);
		rowsChangeOnTheMainThreadOnly(all.getRefreshableView());
		// 11 of the user's own plus the other user's one.
		waitRows(all, 12);
	}

	@Test
	public void aReusedRowShowsTheReplyAndBadgesOfItsOwnItem() {
		ProposeVO answered = new ProposeVO();
		RespondPropose reply = new RespondPropose();
		reply.setContent("已加入计划");
		answered.setResponds(new RespondPropose[] { reply });
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		FeedBackListAdapter feedBack = new FeedBackListAdapter(RuntimeEnvironment.getApplication(),
				R.layout.item_feedback, Arrays.asList(new ProposeVO(), answered));
		View row = feedBack.getView(0, null, parent);
		assertEquals(View.GONE, row.findViewById(R.id.tv_content).getVisibility());
		feedBack.getView(1, row, parent);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_content).getVisibility());

		ListMessage vip = new ListMessage();
		vip.setCertification(1);
		vip.setVip(1);
		MessageListAdapter messages = new MessageListAdapter(RuntimeEnvironment.getApplication(),
				R.layout.item_message, Arrays.asList(vip, new ListMessage()));
		row = messages.getView(0, null, parent);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_vip).getVisibility());
		messages.getView(1, row, parent);
		assertEquals(View.GONE, row.findViewById(R.id.iv_certification).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.iv_vip).getVisibility());
	}

	// ---- helpers ----

	/**
	 * Logs PHONE in, opens MainActivity and waits for its phone-credit prompt (the register credit
	 * is not claimed yet), which it closes.
	 */
	private void logInAndOpenMain() throws Exception {
		// Logging in before MainActivity is built means its prompt for the unclaimed credit
		// appears.
		logIn(PHONE);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A one-element array lets the anonymous Callable hand the found dialog back.
		final Dialog[] prompt = new Dialog[1];
		AppTestSupport.idleUntil("phone-credit prompt", new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					// The prompt is recognised by its btnm_get view. The last matching dialog
					// shown is kept.
					if (d.isShowing() && d.findViewById(R.id.btnm_get) != null) {
						prompt[0] = d;
					}
				}
				return prompt[0] != null;
			}
		}, 20000);
		// Dismissed so that it cannot be taken for the dialogs later tests look for.
		prompt[0].dismiss();
	}

	/** Registers the phone (once) with the SMS code the server sent and logs it in as the login screen does. */
	private static void logIn(String phone) throws Exception {
		// Registers only when checkTelephone does not return the already-registered reply, so
		// calling this again for the same phone just logs in again.
		if (!"用户已注册".equals(TwentyService.CreateTwentyService().checkTelephone(phone))) {
			AppTestSupport.registerUser(phone, PASSWORD);
		}
		AppTestSupport.logIn(phone, PASSWORD);
	}

	/** Shows MyFragment and clicks the grid item of the menu id (0 = the user card); returns the started intent. */
	private Intent openFromMy(int menuId) throws Exception {
		((MenuItemM) ((ViewGroup) main.findViewById(R.id.ll_tottom_menu)).getChildAt(2)).performClick();
		AppTestSupport.idleFor(50);
		if (menuId == 0) {
			main.findViewById(R.id.rl_user_info).performClick();
		} else {
			GridView grid = (GridView) main.findViewById(R.id.gv_content);
			// Scans the grid adapter for the Menu with that id, keeping the last match. The
			// assertion fails when no item has it.
			int position = -1;
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				if (((Menu) grid.getAdapter().getItem(i)).getId() == menuId) {
					position = i;
				}
			}
			assertTrue("menu " + menuId, position >= 0);
			grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		}
		// Waits up to 20000 ms for the intent that the click starts.
		return AppTestSupport.nextStarted(main, 20000);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Checks that the intent targets the expected screen before building it, so a wrong
		// destination fails here.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void clickRight(TitleBarM title) {
		title.getChildAt(title.getChildCount() - 1).performClick();
	}

	/** Opens the screen popup of the button and clicks the entry with the text. */
	private static void choose(Activity activity, int buttonId, String entry) throws Exception {
		activity.findViewById(buttonId).performClick();
		// The popup the button opened is the application's latest. Entries are matched with equals
		// against the adapter's items, which are compared to a String.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) pop.getContentView().findViewById(R.id.lv_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (entry.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				// Choosing an entry must close the popup.
				assertFalse(pop.isShowing());
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	/** Takes a photo of the colour with the camera for the image view; null: the camera is cancelled. */
	private static void takePhoto(IdentificationActivity ident, ImageView view, Integer color) throws Exception {
		view.performClick();
		chooseWay(0);
		// The camera intent must already be queued by the time the choice click returns.
		Intent camera = shadowOf(ident).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		if (color == null) {
			shadowOf(ident).receiveResult(camera, Activity.RESULT_CANCELED, null);
			return;
		}
		// the camera writes the file it was given and hands back a thumbnail
		writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), color);
		shadowOf(ident).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}

	/** Picks the image file (null: a media store row without one) from the gallery for the image view. */
	private static void pickPhoto(IdentificationActivity ident, ImageView view, String path) {
		// Static, because GalleryProvider.query reads it. It is set before the result reaches the
		// screen.
		GalleryProvider.path = path;
		view.performClick();
		chooseWay(1);
		Intent gallery = shadowOf(ident).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(ident).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	/** Clicks the way (0 camera, 1 gallery) in the photo source dialog. */
	private static void chooseWay(int which) {
		// The latest dialog is the photo source chooser, whose list holds camera at 0 and gallery
		// at 1.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.getListView();
		list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
	}

	private static ListView creditList(MyTelfareActivity telfare) throws Exception {
		final ListView list = (ListView) telfare.findViewById(R.id.lv_my_telfare);
		AppTestSupport.idleUntil("credit list", new Callable<Boolean>() {
			public Boolean call() {
				// The list must be visible and have an adapter before it counts as loaded.
				return list.getVisibility() == View.VISIBLE && list.getAdapter() != null;
			}
		}, 20000);
		return list;
	}

	private static View row(ListView list, int position) {
		// Builds a new row view each call rather than taking the one on screen, so it reflects the
		// adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static void waitRows(final PullToRefreshListView plv, final int rows) throws Exception {
		AppTestSupport.idleUntil(rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter adapter = plv.getRefreshableView().getAdapter();
				// the pull-to-refresh list wraps the adapter with its header and footer
				return adapter != null && adapter.getCount() - 2 == rows && !plv.isRefreshing();
			}
		}, 20000);
	}

	/**
	 * For a while, with the main looper held, the list view keeps the row count its adapter last
	 * told it of: a list changed by a worker thread would not.
	 */
	private static void rowsChangeOnTheMainThreadOnly(ListView list) throws Exception {
		// 25 checks 20 ms apart, about half a second, without running the main looper. If a worker
		// changed the adapter, its count would differ from the count the list last took.
		for (int i = 0; i < 25; i++) {
			assertEquals(list.getCount(), list.getAdapter().getCount());
			Thread.sleep(20);
		}
	}

	private static boolean loadingShown() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// A loading dialog is recognised by its tv_loading_text view.
			if (d.isShowing() && d.findViewById(R.id.tv_loading_text) != null) {
				return true;
			}
		}
		return false;
	}

	/** Scrolls to the end with the network down and waits until that page's request is over. */
	private static void nextPageFailsWithTheNetworkDown(PullToRefreshListView plv) throws Exception {
		// networkDown returns the proxy port, which is restored once the failed page's dialog is
		// gone.
		String proxyPort = AppTestSupport.networkDown();
		AppTestSupport.scrollToEnd(plv);
		AppTestSupport.idleUntil("the failed page", new Callable<Boolean>() {
			public Boolean call() {
				return !loadingShown();
			}
		}, 20000);
		System.setProperty("http.proxyPort", proxyPort);
	}

	/** The stand-in server's lock: while a test holds it, the app's requests wait in the server. */
	private static Object serverLock() throws Exception {
		// The server's private static LOCK is read by reflection. Synchronizing on it in a test
		// makes the server's handlers wait.
		Field lock = StubServer.class.getDeclaredField("LOCK");
		lock.setAccessible(true);
		return lock.get(null);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void waitText(final Activity activity, final int id, final String expected) throws Exception {
		AppTestSupport.idleUntil(expected, new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(text(activity, id));
			}
		}, 20000);
	}

	/** Whether the image view shows a bitmap of (about) the colour. */
	private static boolean shows(ImageView view, int color) {
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Samples the centre pixel. Each channel may differ by up to 15, which allows for JPEG
		// compression drift.
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		return Math.abs(Color.red(pixel) - Color.red(color)) < 16 && Math.abs(Color.green(pixel) - Color.green(color)) < 16
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 16;
	}

	private static void writeJpeg(File file, int color) throws Exception {
		// Creates the parent folders, because the camera's output path and the cache file may sit
		// in folders not yet made.
		file.getParentFile().mkdirs();
		// A solid 60×40 bitmap of the colour, saved as JPEG at quality 90.
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** The media store as the gallery's Uri reaches it: the picked image's file in the DATA column. */
	public static class GalleryProvider extends ContentProvider {
		/**
		 * Set by pickPhoto. It is static because the provider instance is created by Robolectric,
		 * not by the test.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns one row whose DATA column holds path, whatever the Uri or projection. A null
			// path gives a row without a file.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
