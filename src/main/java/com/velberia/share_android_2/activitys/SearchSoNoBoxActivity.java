/*
 * Shows the boxes passed in the "boxs" extra as a list. onCreate shows a progress dialog, builds
 * the views and starts a BoxLoadThread, with boxTask already created as a field. readBoxes pulls
 * the serialized list out of the intent, and onDestroy clears and drops that list after removing
 * the loader from boxTask's queue.
 */
package com.velberia.share_android_2.activitys;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.velberia.share_android_2.backstage.customs.adapter.SoNoBoxAdapter;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.handlers.search.BoxHandler;
import com.velberia.share_android_2.backstage.threads.search.BoxLoadThread;

import java.util.ArrayList;

/**
 * @funcn SO号箱列表展示页面
 */
public class SearchSoNoBoxActivity extends AbstractActivity {
	public ListView boxList;
	public Button backButton;
	public SoNoBoxAdapter boxAdapter;
	/**
	 * Raw ArrayList whose element type is whatever the caller serialized; it stays null until
	 * readBoxes runs.
	 */
	public ArrayList boxes;

	public BoxLoadThread boxLoader;
	public BoxHandler boxTask = new BoxHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_so_no_box);
		progressDialog.show(this);
		initViews();
		stopped = false;
		boxLoader = new BoxLoadThread(this);
		boxLoader.start();
	}

	public void initViews() {
		boxList = (ListView) findViewById(R.id.lv_search_so_no_box_detail);
		backButton = (Button) findViewById(R.id.bt_back);
		backButton.setOnClickListener(new SearchSoNoBoxBackListener(this));
	}
	public void readBoxes() {
		// A missing extra gives null; a Serializable that is not an ArrayList makes the cast throw
		// ClassCastException.
		boxes = (ArrayList) getIntent().getSerializableExtra("boxs");
	}
	@Override
	protected void onDestroy() {
		// stopped is set before the callbacks are removed. The removal must happen before boxTask is
		// set to null.
		stopped = true;
		if (boxLoader != null) {
			boxTask.removeCallbacks(boxLoader);
			boxLoader = null;
		}
		if (boxTask != null) {
			boxTask = null;
		}
		if (boxes != null) {
			boxes.clear();
			boxes = null;
		}
		System.gc();
		super.onDestroy();
	}
}
