/*
 * Shows the booking layout, whose only wired view is a back button using BookingBackClickListener.
 * onDestroy asks for garbage collection before the default teardown.
 */
package com.velberia.share_android_2.activitys;

import android.os.Bundle;
import android.widget.Button;

import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;

/***
 * 预订界面
 */
public class BookingActivity extends AbstractActivity {

	public Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking);
		initViews();
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	// 初始化视图
	public void initViews() {

		backButton = (Button) findViewById(R.id.bt_back);

		backButton.setOnClickListener(new BookingBackClickListener(this));
	}

}
