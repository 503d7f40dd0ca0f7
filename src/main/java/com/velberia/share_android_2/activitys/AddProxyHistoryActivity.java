/*
 * Loads proxy history as soon as it opens. onCreate inflates the layout, finds the list, shows
 * progress, clears stopped and starts a ProxyHistoryTask. Any click on a view that uses onClick
 * goes back through onBackPressed.
 */
package com.velberia.share_android_2.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.handlers.proxy.ProxyHistoryHandler;
import com.velberia.share_android_2.backstage.tasks.proxy.ProxyHistoryTask;

public class AddProxyHistoryActivity extends AbstractActivity {
	public ListView historyList;
	public ProxyHistoryHandler historyAdapter = new ProxyHistoryHandler(this);
	public ProxyHistoryTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addproxyhistory);
		initViews();
		// initViews runs first, so historyList is already looked up before the load task starts.
		progressDialog.show(this);
		stopped = false;
		loadTask = new ProxyHistoryTask(this);
		loadTask.start();
	}

	public void initViews() {
		historyList = (ListView) findViewById(R.id.lv_recommend_history);

	}

	public void onClick(View v) {
		onBackPressed();
	}

}
