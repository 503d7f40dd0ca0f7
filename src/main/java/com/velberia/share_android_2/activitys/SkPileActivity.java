package com.velberia.share_android_2.activitys;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;

/**
 * SK桩电话页面
 */
public class SkPileActivity extends AbstractActivity {

	public EditText phoneSearchEditText;
	public Button searchButton;
	public ListView phoneListView;
	public Button backButton;

	public com.velberia.share_android_2.backstage.customs.adapter.SkPilePhoneAdapter phoneAdapter;
	
	public com.velberia.share_android_2.backstage.thread.tool.SkPileLoadThread phoneLoadTask;
	
	public com.velberia.share_android_2.backstage.handler.tool.SkPileHandler phoneHandler = new com.velberia.share_android_2.backstage.handler.tool.SkPileHandler(this);

	public void initViews() {
		phoneSearchEditText = (EditText) findViewById(R.id.et_sk_pile_phone_search);
		searchButton = (Button) findViewById(R.id.iv_sk_pile_phone_search);
		phoneListView = (ListView) findViewById(R.id.lv_sk_pile_phone);
		backButton = (Button) findViewById(R.id.bt_back);
		backButton.setOnClickListener(new SkPileBackListener(this));
		phoneSearchEditText.addTextChangedListener(new SkPileSearchTextWatcher(this));
		searchButton.setOnClickListener(new SkPileSearchListener(this));
	}

	/**
	 * The progress dialog is shown and the load thread starts, as on the other tool pages.
	 * phoneLoadTask is released in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sk_pile_phone);
		progressDialog.show(this);
		initViews();
		stopped = false;
		phoneLoadTask = new com.velberia.share_android_2.backstage.thread.tool.SkPileLoadThread(this);
		phoneLoadTask.start();
	}

	@Override
	protected void onDestroy() {
		// stopped is set to true before the task and handler references are released, the same
		// teardown as the other tool pages.
		stopped = true;
		if (phoneLoadTask != null) {
			phoneHandler.removeCallbacks(phoneLoadTask);
			phoneLoadTask = null;
		}
		if (phoneHandler != null) phoneHandler = null;
		System.gc();
		super.onDestroy();
	}

}
