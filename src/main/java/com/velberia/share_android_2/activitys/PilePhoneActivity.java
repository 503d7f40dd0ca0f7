/*
 * Shows a search box and five phone-number entries, each of which opens its own activity. onCreate
 * inflates the layout, and initViews registers this activity as the click listener for the search
 * button and the five text views, so every tap lands in onClick. A search tap shows the progress
 * dialog only when validateInput finds text; otherwise the user gets a message dialog instead. The
 * back key asks for exit confirmation instead of closing the page, and onDestroy marks the page
 * stopped and drops the handler, loaders and pending task.
 */
package com.velberia.share_android_2.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velberia.control.util.StringManage;
import com.velberia.share_android_2.backstage.customs.dialog.ConfirmDialog;
import com.velberia.share_android_2.backstage.customs.message.MessageDialog;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractMenuActivity;
import com.velberia.share_android_2.backstage.handlers.search.PileHandler;
import com.velberia.share_android_2.backstage.threads.search.PileSearchThread;
import com.velberia.share_android_2.data.access.pile.PileData;
import com.velberia.share_android_2.data.model.pile.PileInfo;

/**
 * @funcn 垛号电话
 * */
public class PilePhoneActivity extends AbstractMenuActivity {

	/**
	 * Widget fields are assigned in initViews and stay null until onCreate has run it.
	 */
	public EditText searchInput;
	public Button searchButton;
	public TextView skPileText, ytPileText, shipCompanyText, addText,
			bookingText;
	public LinearLayout noResultLayout;
	public ListView resultList;

	/**
	 * Released in onDestroy, where refreshTask is taken off uiHandler's queue before both
	 * references are dropped.
	 */
	public PileInfo dataLoader;
	public PileData searchLoader;
	public PileHandler uiHandler;
	public PileSearchThread refreshTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain every id looked up in initViews, because the casts and
		// setOnClickListener calls there dereference each view.
		setContentView(R.layout.activity_search_so_no);
		initViews();

	}

	/**
	 * @funcn view初始化
	 * */
	public void initViews() {
		searchInput = (EditText) findViewById(R.id.et_search_so_no_search_content);
		searchButton = (Button) findViewById(R.id.iv_search_so_no_search);
		noResultLayout = (LinearLayout) findViewById(R.id.ll_search_so_no_search_no_result);
		resultList = (ListView) findViewById(R.id.lv_search_so_no_search_boxs);

		skPileText = (TextView) findViewById(R.id.tv_sk_pile_phone);
		ytPileText = (TextView) findViewById(R.id.tv_yt_pile_phone);
		shipCompanyText = (TextView) findViewById(R.id.tv_shipcompany_phone);
		addText = (TextView) findViewById(R.id.tv_add_phone);
		bookingText = (TextView) findViewById(R.id.tv_booking_phone);

		// With this activity as the listener for all six views, onClick tells them apart by view
		// id.
		searchButton.setOnClickListener(this);
		ytPileText.setOnClickListener(this);
		skPileText.setOnClickListener(this);
		shipCompanyText.setOnClickListener(this);
		bookingText.setOnClickListener(this);
		addText.setOnClickListener(this);
	}

	/**
	 * @funcn 检查输入框
	 * @return 是否符合条件
	 */
	public boolean validateInput() {

		// Empty input shows a message dialog and returns false, so onClick skips the progress
		// dialog.
		if (StringManage.isEmpty(searchInput.getText().toString())) {
			new MessageDialog(this, R.string.search_so_no_validate_search);
			return false;
		}
		return true;
	}

	/**
	 * @funcn 物理返回键监听(默认退出程序)
	 * @return 无
	 */
	@Override
	public void onBackPressed() {
		// Back does not call super, so the page stays open until the user picks a button;
		// ExitConfirmListener and ExitCancelListener get this activity to act on the choice.
		ConfirmDialog dialog;
		// 退出
		dialog = new ConfirmDialog(this);
		dialog.setMessage(R.string.exit_system_message);
		dialog.setTitle(R.string.exit_system_title);
		dialog.setPositiveButton(R.string.exit_system_positive,
				new ExitConfirmListener(this));
		dialog.setNegativeButton(R.string.exit_system_negative,
				new ExitCancelListener(this));
		dialog.create().show();
	}

	/**
	 * @funcn 各点击事件处理入口。
	 * @param v
	 *            :当前被点击的view。
	 * @return 无
	 */
	@Override
	public void onClick(View v) {
		// Each phone entry builds an explicit Intent to its own activity; ids not handled here
		// fall through to the base class.
		switch (v.getId()) {
		case R.id.iv_search_so_no_search:// 搜索按钮
			if (validateInput()) {
				progressDialog.show(this);
			}
			break;

		case R.id.tv_sk_pile_phone:
			Intent skPileIntent = new Intent();
			skPileIntent.setClass(this, SkPileActivity.class);
			PilePhoneActivity.this.startActivity(skPileIntent);
			break;

		case R.id.tv_yt_pile_phone:
			Intent ytPileIntent = new Intent();
			ytPileIntent.setClass(this, YtPileActivity.class);
			PilePhoneActivity.this.startActivity(ytPileIntent);
			break;

		case R.id.tv_shipcompany_phone:// Ship Company
			Intent shipCompanyIntent = new Intent();
			shipCompanyIntent.setClass(this, ShipCompanyActivity.class);
			PilePhoneActivity.this.startActivity(shipCompanyIntent);
			break;
		case R.id.tv_booking_phone:// Booking
			Intent BookingIntent = new Intent();
			BookingIntent.setClass(this, BookingActivity.class);
			PilePhoneActivity.this.startActivity(BookingIntent);
			break;
		case R.id.tv_add_phone:// ADD
			Intent AddIntent = new Intent();
			AddIntent.setClass(this, AddActivity.class);
			PilePhoneActivity.this.startActivity(AddIntent);
			break;

		default:
			super.onClick(v);
			break;
		}
		// Runs after every branch, including a failed validation and the default case, so the
		// right-to-left slide is requested even when no activity was started.
		overridePendingTransition(R.anim.anim_in_righttoleft_alpha,
				R.anim.anim_out_righttoleft_alpha);
	}

	@Override
	protected void onDestroy() {
		// stopped is raised before the references below are cleared; refreshTask is removed from
		// uiHandler's queue while uiHandler is still set.
		stopped = true;
		if (refreshTask != null) {
			uiHandler.removeCallbacks(refreshTask);
			refreshTask = null;
		}
		if (searchLoader != null) {
			searchLoader = null;
		}
		if (uiHandler != null) {
			uiHandler = null;
		}
		if (dataLoader != null) {
			dataLoader = null;
		}
		System.gc();
		super.onDestroy();
	}
}
