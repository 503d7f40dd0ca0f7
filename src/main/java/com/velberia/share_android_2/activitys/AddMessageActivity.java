/*
 * Lets the user compose a message and start a repeated send. initViews wires the content box, the
 * stock-phrase list, two spinners filled from AppCache.messageSettings, and the buttons. The add
 * button validates the content, then fills sendParams from shared preferences and starts a
 * SendMessageTask. Before the task starts, stopped is cleared. onDestroy sets stopped again,
 * removes the task from handler and drops the handler. The back key hands back isCodeChanged under
 * result code 4000.
 */
package com.velberia.share_android_2.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.velberia.control.util.StringManage;
import com.velberia.share_android_2.backstage.customs.message.MessageDialog;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.customs.stacks.ActivityStack;
import com.velberia.share_android_2.backstage.handlers.message.AddMessageHandler;
import com.velberia.share_android_2.backstage.tasks.message.SendMessageTask;
import com.velberia.share_android_2.data.global.AppCache;
import com.velberia.share_android_2.data.model.config.CodeName;
import com.velberia.share_android_2.data.model.config.MessageSettings;
import com.velberia.share_android_2.data.model.params.SendMessageParams;
import com.velberia.share_android_2.data.request.message.MessageRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 新增信息Activity
 */
public class AddMessageActivity extends AbstractActivity implements View.OnClickListener {

	/** 内容Editext */
	public EditText contentEdit;
	/** 发送次数 spinner1 */
	public Spinner sendTimesSpinner;
	/** 发送间隔 spinner2 */
	public Spinner intervalSpinner;
	/** 发送按钮 */
	public Button addButton;
	public Button backButton;
	
	public Button publishButton;
	/** 常用词语ListView */
	public ListView usualWordList;
	/** 数据请求封装对象 */
	public SendMessageParams sendParams = new SendMessageParams();
	/** 请求request */
	public MessageRequest sessionHelper;
	/** 异步处理handle */
	public AddMessageHandler handler = new AddMessageHandler(this);
	/** 发布任务 */
	protected SendMessageTask sendTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_message);
		initViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// setResult runs before the super call, so the result intent is already in place whatever
		// the default back handling does next.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.putExtra("isCodeChanged", sendParams.isCodeChanged());
			setResult(4000, intent);
		}
		return super.onKeyDown(keyCode, event);
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void onDestroy() {
		// stopped goes back to true here, the reverse of the false set just before a task starts.
		this.stopped = true;
		// This step must come before handler is set to null below. removeCallbacks needs the
		// handler, and it only drops a pending post of the last task created.
		if (sendTask != null) {
			handler.removeCallbacks(sendTask);
			sendTask = null;
		}
		if (handler != null)
			handler = null;
		super.onDestroy();
	}

	/**
	 * 初始化界面组件
	 */
	@SuppressWarnings("unchecked")
	public void initViews() {
		contentEdit = (EditText) findViewById(R.id.et_add_message_content);
		addButton = (Button) findViewById(R.id.iv_add_message_add);
		addButton.setOnClickListener(this);
		sendTimesSpinner = (Spinner) findViewById(R.id.sp_adapter_send_times_list);
		intervalSpinner = (Spinner) findViewById(R.id.sp_adapter_interval_time_list);

		backButton = (Button) findViewById(R.id.bt_back);
		usualWordList = (ListView) findViewById(R.id.lv_add_message_usualword);
		
		
		publishButton = (Button) findViewById(R.id.iv_menu_my_publish);

		publishButton.setOnClickListener(this);
		
		// The same word array goes to the adapter and to the item listener, so a clicked position
		// points to the matching word.
		String[] usualWords = this.getResources().getStringArray(R.array.usualword);
		ArrayAdapter adapter = new ArrayAdapter(this, R.layout.adapter_usualword_list_item, usualWords);
		usualWordList.setAdapter(adapter);
		usualWordList.setOnItemClickListener(new UsualWordItemClickListener(this, usualWords));
		// 为Spinner填充数据
		MessageSettings cacheInfo = AppCache.messageSettings;
		// If messageSettings is null or one of its lists is empty, that spinner is left with no
		// adapter and no selection listener.
		if (cacheInfo != null) {
			if (cacheInfo.getSendTimesList().size() > 0) {
				List<Map<String, String>> items = new ArrayList<Map<String, String>>();
				for (CodeName item : cacheInfo.getSendTimesList()) {
					// Each CodeName becomes a map with keys "code" and "name". SimpleAdapter pairs
					// the from-keys with the to-view ids by position, so "code" fills the code
					// TextView and "name" fills the name TextView.
					Map<String, String> itemMap = new ConcurrentHashMap<String, String>();
					itemMap.put("code", item.getCode());
					itemMap.put("name", item.getName());
					items.add(itemMap);
				}
				// 这个Adapter可以添加条目背景和颜色
				SimpleAdapter sendTimesAdapter = new SimpleAdapter(AddMessageActivity.this, items, R.layout.adpter_add_message_set, new String[] { "code", "name" }, new int[] {
						R.id.tv_add_message_adpter_code, R.id.tv_add_message_adpter_name });
				sendTimesSpinner.setAdapter(sendTimesAdapter);
				// The listener gets the same items list as the adapter, so a selected position
				// maps back to its code/name pair.
				sendTimesSpinner.setOnItemSelectedListener(new SendTimesSelectedListener(this, items));
			}
			if (cacheInfo.getIntervalTimeList().size() > 0) {
				List<Map<String, String>> items = new ArrayList<Map<String, String>>();
				for (CodeName item : cacheInfo.getIntervalTimeList()) {
					Map<String, String> itemMap = new ConcurrentHashMap<String, String>();
					itemMap.put("code", item.getCode());
					itemMap.put("name", item.getName());
					items.add(itemMap);
				}
				// 这个Adapter可以添加条目背景和颜色
				SimpleAdapter intervalAdapter = new SimpleAdapter(AddMessageActivity.this, items, R.layout.adpter_add_message_set, new String[] { "code", "name" }, new int[] {
						R.id.tv_add_message_adpter_code, R.id.tv_add_message_adpter_name });
				intervalSpinner.setAdapter(intervalAdapter);
				intervalSpinner.setOnItemSelectedListener(new IntervalTimeSelectedListener(this, items));
			}
		}
		backButton.setOnClickListener(new AddMessageBackClickListener(this));
	}

	/**
	 * 校验发送内容
	 */
	protected boolean validateContent() {
		// Empty content opens a MessageDialog and returns false, which stops onClick before any
		// parameters are built or a task starts.
		if (StringManage.isEmpty(contentEdit.getText().toString())) {
			new MessageDialog(AddMessageActivity.this, R.string.add_message_validate_add_content);
			return false;
		} else
			return true;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Does not call super. It opens ShareMessageActivity, finishes this activity through the
		// stack manager, and then sets the left-to-right animation for that switch.
		intent.setClass(AddMessageActivity.this, ShareMessageActivity.class);
		startActivity(intent);
		getStackManager().finishActivity(AddMessageActivity.this);
		overridePendingTransition(R.anim.anim_in_lefttoright_alpha, R.anim.anim_out_lefttoright_alpha);

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_add_message_add:
				if(validateContent()){
					progressDialog.show(this);
					sendParams.setUserId(sharedPrefs.getString("loginUserId", ""));
					// The password is kept encrypted under "loginPassword" and is decrypted with
					// des here. A missing key falls back to an empty string.
					sendParams.setPassword(des.decrypt(sharedPrefs.getString("loginPassword", "")));
					sendParams.setContent(contentEdit.getText().toString());
					// Send count and interval come from preferences, not straight from the
					// spinners' current selection. They default to 30 and 10 when nothing was
					// stored.
					sendParams.setSendTimes(sharedPrefs.getInt("sendTimes", 30));
					sendParams.setIntervalTime(sharedPrefs.getInt("intervalTime", 10));
					// stopped is cleared right before the task starts.
					stopped = false;
					// Each valid click makes a new task and overwrites the reference, so onDestroy
					// can only remove the most recent one.
					sendTask = new SendMessageTask(this);
					sendTask.start();
				}
				break;
			case R.id.iv_menu_my_publish:
				// The extra "from" carries "addPublish" to MyPublishActivity. After that this
				// activity is finished through the ActivityStack singleton.
				Intent intent = new Intent(this, MyPublishActivity.class);
				intent.putExtra("from", "addPublish");
				startActivity(intent);
				ActivityStack.getInstance().finishActivity(AddMessageActivity.this);
				break;
			default:
				break;
		}
	}

}
