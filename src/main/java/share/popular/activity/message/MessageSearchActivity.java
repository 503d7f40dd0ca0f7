/*
 * Shows a search box above a list of earlier queries. Submitting non-empty text or tapping a
 * history row opens MessageSearchResultActivity with the query text and the search type received
 * from the caller, then closes this screen. History is fetched on a background thread and shown on
 * the main thread when handler message 0 arrives. Clearing runs on another thread and posts
 * message 1, which starts a fresh fetch. queryHistoryList is the state the worker threads and the
 * handler share.
 */
package share.popular.activity.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.velberia.share_android_2.activitys.R;

import java.util.List;

import share.popular.activity.BaseActivity;
import share.popular.bean.message.QueryHistory;
import share.popular.business.LocalService;
import share.popular.business.TwentyService;
import share.popular.cache.GlobalVariable;
import share.popular.customcontrol.ButtonM;
import share.popular.customcontrol.SearchM;
import share.popular.tools.CommonAdapter;
import share.popular.tools.KeyBoardM;
import share.popular.tools.ListM;
import share.popular.tools.LogM;
import share.popular.tools.SharePreferencesM;
import share.popular.tools.ToastM;
import share.popular.tools.ViewHolder;

public class MessageSearchActivity extends BaseActivity {
	
	private SearchM smTitleSearch;
	private ButtonM btnBack;
	private ButtonM btnSearch;
	private ButtonM btnClear;
	
	private ListView lvHistory;
	
	/**
	 * Assigned by the rnGetHistoryQuery worker and read on the main thread once message 0 arrives;
	 * it stays null until a fetch succeeds.
	 */
	private List<QueryHistory> queryHistoryList;
	
	// 搜索类型，由启动方通过Intent传入
	private int type = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_search);
		init();
		initData();
	}

	@Override
	protected void init() {
		btnBack = (ButtonM) findViewById(R.id.btnm_back);
		btnBack.setTextColori(Color.WHITE);
		btnBack.setTextColorSelected("#D4D4D4");
		btnBack.setBackGroundImage(R.drawable.btn_back);
		btnBack.setBackGroundImageSeleted(R.drawable.btn_back_pressed);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				KeyBoardM.closeKeybord(smTitleSearch, MessageSearchActivity.this);
				finish();
			}
		});
		
		smTitleSearch = (SearchM) findViewById(R.id.sm_search);
		smTitleSearch.setBackColor("#1095c4");
		smTitleSearch.setSearchImage(R.drawable.icon_search);
		smTitleSearch.setHint("输入地点、公司名");
		
		btnSearch = (ButtonM) findViewById(R.id.btnm_search);
		btnSearch.setTextColori(Color.WHITE);
		btnSearch.setTextColorSelected("#D4D4D4");
		btnSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only an exact empty string is rejected, so text made only of spaces is still
				// searched.
				if (!smTitleSearch.getText().equals("")) {
					Intent intent = new Intent(MessageSearchActivity.this, MessageSearchResultActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("searchInfo", smTitleSearch.getText());
					// The search is logged locally with the current region and the query text
					// before the result screen starts.
					LocalService.CreateLocalService().saveLogTrack(MessageSearchActivity.this, "message_search", "搜索", GlobalVariable.Region, smTitleSearch.getText());
					startActivity(intent);
					// Finishing removes this screen from the back stack, so going back from the
					// results skips it.
					finish();
				} else {
					ToastM.showShort(MessageSearchActivity.this, "请输入搜索条件");
				}
			}
		});
		
		btnClear = (ButtonM) findViewById(R.id.btnm_clear);
		btnClear.setTextColori(getResources().getColor(R.color.text));
		btnClear.setTextColorSelected(getResources().getColor(R.color.textSelected));
		btnClear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clearing runs off the main thread, and its outcome reaches the list only through
				// handler message 1.
				new Thread(rnClearHistoryQuery).start();
			}
		});
		// 游客不显示清除记录按钮
		if ((boolean) SharePreferencesM.get(MessageSearchActivity.this, "isVistor", true)) {
			// With no stored preference the default true applies, so the button is hidden then
			// too.
			btnClear.setVisibility(View.GONE);
		}
		
		lvHistory = (ListView) findViewById(R.id.lv_history);
		lvHistory.setOnItemClickListener(new OnItemClickListener() {@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MessageSearchActivity.this, MessageSearchResultActivity.class);
				intent.putExtra("type", type);
				// The row is read from the list shown: a reload assigns queryHistoryList on its
				// worker before the handler shows it.
				intent.putExtra("searchInfo", ((QueryHistory) parent.getItemAtPosition(position)).getContent());
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		// Defaults to 0 when the caller passed no type; the value is forwarded unchanged in every
		// search intent.
		type = getIntent().getIntExtra("type", 0);
		
		new Thread(rnGetHistoryQuery).start();
	}
	
	// 获取搜索中的历史查询
	Runnable rnGetHistoryQuery = new Runnable() {
		
		@Override
		public void run() {
			try {
				// An exception leaves the field as it was, so message 0 shows the previous list
				// again, or nothing if none was ever loaded.
				queryHistoryList = TwentyService.CreateTwentyService().getQueryHistory();
			} catch (Exception e) {
				LogM.writeE("GetHistoryQuery", e);
			} finally {
				// Sent in finally, so message 0 follows every fetch attempt, failed or not.
				handler.sendEmptyMessage(0);
			}
		}
	};
	
	// 清除搜索中的历史查询
	Runnable rnClearHistoryQuery = new Runnable() {
		
		@Override
		public void run() {
			try {
				TwentyService.CreateTwentyService().clearQueryHistory();
			} catch (Exception e) {
				LogM.writeE("ClearHistoryQuery", e);
			} finally {
				// Message 1 is sent even when clearing threw, so the history is reloaded from the
				// service either way.
				handler.sendEmptyMessage(1);
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			// 历史查询内容
			case 0:
				// A null list leaves the current adapter in place; an empty one shows no rows.
				if(!ListM.isNull(queryHistoryList)) {
					// A new adapter is built over the list object the worker last assigned; each
					// row shows only the query content.
					lvHistory.setAdapter(new CommonAdapter<QueryHistory>(MessageSearchActivity.this, R.layout.item_publish_record_screen, queryHistoryList) {
						
						@Override
						public void convert(ViewHolder holder, QueryHistory t) {
							holder.setText(R.id.tv_text, t.getContent());
						}
					});
				}
				break;
			// 清除历史查询后重新加载
			case 1:
				// The reload goes through rnGetHistoryQuery and so ends in message 0 again.
				new Thread(rnGetHistoryQuery).start();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the down action of the back key is handled here; returning true consumes it, so the
		// default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			KeyBoardM.closeKeybord(smTitleSearch, this);
			finish();
			return true;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	}
}
