package com.velberia.share_android_2.activitys;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.velberia.share_android_2.backstage.customs.adapter.YtPileAdapter;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.handler.ytpile.YtPileHandler;
import com.velberia.share_android_2.backstage.thread.ytpile.YtPileSearchThread;

public class YtPileActivity extends AbstractActivity{
	public EditText searchEdit;//搜索编辑框。
	public Button searchButton;//搜索按钮。
	public ListView listView;
	public YtPileHandler handler=new YtPileHandler(this);
	public YtPileAdapter adapter;
	public YtPileSearchThread searchTask;
	public Button backButton;
	/**
	 * 初始化界面 。
	 */
	public void initViews(){
		this.searchEdit=(EditText)this.findViewById(R.id.et_yt_pile_phone_search);
		this.searchButton=(Button)this.findViewById(R.id.iv_yt_pile_phone_search);
		this.listView=(ListView)this.findViewById(R.id.lv_yt_pile_phone);
		this.backButton=(Button)this.findViewById(R.id.bt_back);
		this.backButton.setOnClickListener(new YtPileBackListener(this));
		// A search can be triggered both by editing the text and by tapping the button.
		this.searchEdit.addTextChangedListener(new YtPileSearchWatcher(this));
		this.searchButton.setOnClickListener(new YtPileSearchListener(this));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_yt_pile_phone);
		this.initViews();
		// The progress dialog is shown on create, and a first search is started with the empty
		// search box, so the task closes the dialog.
		this.progressDialog.show(this);
		this.stopped=false;
		this.searchTask=new YtPileSearchThread(this);
		this.searchTask.start();
	}
	
	@Override
	protected void onDestroy() {
		// stopped is set before cleanup. removeCallbacks must come before handler is set to null, and
		// it does not stop a thread that is already running.
		this.stopped=true;
		if(this.searchTask!=null){
			this.handler.removeCallbacks(searchTask);	
			this.searchTask=null;
		}
		if(this.handler!=null){
			this.handler=null;
		}
		System.gc();
		super.onDestroy();
	}
}
