/*
 * Shows the user's usual ways in a list and routes to the add, change and delete flows. onCreate
 * shows the progress dialog and starts LoadUsualWaysTask, which calls loadUsualWays. The query's
 * result code is passed to UsualWayHandler as a message. Sub-screens return through
 * onActivityResult, which starts a delete, opens the change screen or reloads the list, depending
 * on the codes.
 */
package com.velberia.share_android_2.activitys.usualway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velberia.share_android_2.activitys.R;
import com.velberia.share_android_2.backstage.customs.adapter.UsualWayListAdapter;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.handler.usualway.UsualWayHandler;
import com.velberia.share_android_2.backstage.task.usualway.DeleteUsualWayTask;
import com.velberia.share_android_2.backstage.task.usualway.LoadUsualWaysTask;
import com.velberia.share_android_2.core.model.result.QueryResult;
import com.velberia.share_android_2.core.service.usualway.UsualWayQueryService;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class UsualWayActivity extends AbstractActivity implements OnClickListener {
	public TextView emptyView;
	public Button backButton, addButton;
	public ListView listView;
	public UsualWayListAdapter listAdapter;
	public UsualWayQueryService queryService;
	public ArrayList usualWays;
	public LoadUsualWaysTask loadTask;
	public DeleteUsualWayTask deleteTask;
	public QueryResult queryResult;
	public int requestAddCode = 110;//添加常跑线路请求码
	public int requestDeleteCode = 111;//删除常跑线路请求码
	public int requestChangeCode = 112;

	// handler
	public UsualWayHandler handler = new UsualWayHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usualway);
		initViews();

		stopped = false;
		loadTask = new LoadUsualWaysTask(this);
		loadTask.start();
	}

	public void initViews() {
		emptyView = (TextView) findViewById(R.id.tv_nousualway);
		backButton = (Button) findViewById(R.id.bt_back);
		addButton = (Button) findViewById(R.id.bt_add_usualway);
		listView = (ListView) findViewById(R.id.lv_usualways);

		emptyView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		// The dialog is shown here, before onCreate starts the load task, so it covers the first
		// load.
		progressDialog.show(this);
	}

	/**
	 * The service is created once and reused. The result code becomes the what field of an empty
	 * message, so the handler chooses its action from that code, and queryResult stays in the
	 * field for it to read.
	 */
	public void loadUsualWays() throws IOException, ParserConfigurationException, SAXException {
		if (queryService == null) {
			queryService = new UsualWayQueryService(this);
		}
		this.queryResult = queryService.queryUsualWays(sharedPrefs.getString("loginUserId", ""),
				des.decrypt(sharedPrefs.getString("loginPassword", "")));
		handler.sendEmptyMessage(queryResult.getResultCode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes are checked first. 111 starts a delete, 112 opens the change screen with
		// requestAddCode, and any other code except RESULT_OK dismisses the dialog and returns.
		// RESULT_OK, 111 and 112 all go on to the requestCode check below.
		if (resultCode == requestDeleteCode) {
			progressDialog.show(this);
			progressDialog
					.setMessage(getResources().getString(R.string.deleteing));
			stopped = false;
			deleteTask = new DeleteUsualWayTask(this);
			deleteTask.start();
		} else if (resultCode == requestChangeCode) {
			progressDialog.show(this);
			progressDialog
					.setMessage(getResources().getString(R.string.dialog_message));
			Intent intent=new Intent(this,ChangeUsualWayActivity.class);
			// Because the change screen is started with requestAddCode, its return also reaches
			// the reload branch below, which checks AddUsualWayActivity.resultOk.
			startActivityForResult(intent, requestAddCode);
			overridePendingTransition(R.anim.anim_in_up_alpha, R.anim.anim_out_down_alpha);
		} else {
			if (resultCode != RESULT_OK) {
				progressDialog.dismiss();
				return;
			}
		}
		// Example: the add screen closes with RESULT_OK, requestCode 110 and resultOk true, so the
		// list reloads. resultOk is then reset to false so a later return does not reload again.
		if (requestCode == requestAddCode) {
			if (AddUsualWayActivity.resultOk) {
				progressDialog.show(this);
				progressDialog
						.setMessage(getResources().getString(R.string.dialog_message));
				stopped = false;
				loadTask = new LoadUsualWaysTask(this);
				loadTask.start();
				AddUsualWayActivity.resultOk = false;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_in_lefttoright_alpha, R.anim.anim_out_lefttoright_alpha);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			this.onBackPressed();
			break;
		case R.id.bt_add_usualway:
		// Tapping the empty-list text opens the add screen, just as the add button does.
		case R.id.tv_nousualway:
			Intent intent = new Intent(this, AddUsualWayActivity.class);
			startActivityForResult(intent, requestAddCode);
			overridePendingTransition(R.anim.anim_in_up_alpha, R.anim.anim_alpha_disapear);
			break;
		default:
			break;
		}
	}
}
