/*
 * Shows the user's collection list. onCreate creates the CollectionLoader, binds the list and
 * result text, shows the progress dialog and starts a LoadCollectionThread. loadCollection fetches
 * collections with the stored credentials and stores the result in collectionData instead of
 * returning it. onDestroy sets stopped, removes the queued load task and drops the handler
 * reference.
 */
package com.velberia.share_android_2.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velberia.share_android_2.backstage.customs.adapter.CollectionAdapter;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.handler.mycollection.MyCollectionHandler;
import com.velberia.share_android_2.backstage.thread.mycollection.LoadCollectionThread;
import com.velberia.share_android_2.core.entity.collection.CollectionResult;
import com.velberia.share_android_2.core.loader.collection.CollectionLoader;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The only click handled is the back button.
 */
public class MyCollectionActivity extends AbstractActivity implements View.OnClickListener {

	public ListView collectionList;
	public TextView resultText;

	public CollectionResult collectionData;

	public CollectionAdapter collectionAdapter;

	public CollectionLoader collectionApi;
	public MyCollectionHandler handler = new MyCollectionHandler(this);
	public LoadCollectionThread loadTask;

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		// collectionApi is created before the thread starts, because loadCollection uses it
		// without a null check.
		collectionApi = new CollectionLoader(MyCollectionActivity.this);
		initViews();
		progressDialog.show(MyCollectionActivity.this);
		stopped = false;
		loadTask = new LoadCollectionThread(MyCollectionActivity.this);
		loadTask.start();
	}

	/**
	 * 初始化界面
	 */
	public void initViews() {
		collectionList = (ListView) findViewById(R.id.lv_share_message_my_collection);
		resultText = (TextView) findViewById(R.id.tv_my_collection_result);
	}

	/**
	 * 加载收藏列表
	 * @throws ParserConfigurationException 
	 * @throws IOException 
	 * @throws SAXException 
	 */
	public void loadCollection() throws IOException, ParserConfigurationException, SAXException {
		// The password preference is passed through des.decrypt; missing preferences default to
		// "". Callers read collectionData after this returns.
		collectionData = collectionApi.getCollections(sharedPrefs.getString("loginUserId", ""),
				des.decrypt(sharedPrefs.getString("loginPassword", "")));
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_in_lefttoright_alpha, R.anim.anim_out_lefttoright_alpha);
	}

	@Override
	protected void onDestroy() {
		stopped = true;
		if (loadTask != null) {
			// Callbacks are removed while handler is still set, because the next step clears that
			// reference.
			handler.removeCallbacks(loadTask);
			loadTask = null;
		}
		if (handler != null) {
			handler = null;
		}
		super.onDestroy();
		super.onDestroy();
	}

}
