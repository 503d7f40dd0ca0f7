/*
 * Presents a screen of publish choices. onCreate inflates the layout and calls initViews, which
 * finds three text links and a back button. It attaches a separate click-listener class to each
 * view, and each listener is built with this activity.
 */
package com.velberia.share_android_2.activitys;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;

/***
 * 发布信息弹出框
 */

public class AddActivity extends AbstractActivity {

	// 发布货单
	public TextView gcUrlView;
	// 发布摘牌
	public TextView ypUrlView;
	// 发布调回，调空
	public TextView tfyUrlView;
	// 返回按钮
	public Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add);
		initViews();
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	// 初始化视图View
	public void initViews() {

		// The findViewById lookups only work after setContentView has run in onCreate. Before that
		// they return null, and the setOnClickListener calls below would throw.
		gcUrlView = (TextView) findViewById(R.id.tv_add_gc_url);

		ypUrlView = (TextView) findViewById(R.id.tv_add_yp_url);

		tfyUrlView = (TextView) findViewById(R.id.tv_add_tfy_url);

		backButton = (Button) findViewById(R.id.bt_back);

		gcUrlView.setOnClickListener(new AddGcClickListener(this));

		ypUrlView.setOnClickListener(new AddYpClickListener(this));

		tfyUrlView.setOnClickListener(new AddTfyClickListener(this));

		backButton.setOnClickListener(new AddBackClickListener(this));

	}

}
