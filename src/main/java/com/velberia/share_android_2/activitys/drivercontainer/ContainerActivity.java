/*
 * Lists the containers assigned to the logged-in truck and lets the driver refresh the list or
 * open the password screen. onCreate, the refresh button and a matching activity result all follow
 * the same sequence: show the progress dialog, clear stopped, and start a new ContainerRefreshTask
 * built with this activity. loadContainers runs the blocking query with the stored credentials and
 * fills containers, which can fail with I/O or XML parsing errors. onDestroy clears the list and
 * removes any pending refreshTask posts from the handler.
 */
package com.velberia.share_android_2.activitys.drivercontainer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.velberia.control.util.StringManage;
import com.velberia.share_android_2.activitys.R;
import com.velberia.share_android_2.backstage.customs.adapter.ContainerAdapter;
import com.velberia.share_android_2.backstage.customs.dialog.ConfirmDialog;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.handlers.driver.ContainerActivityHandler;
import com.velberia.share_android_2.backstage.receivers.HomeReceiver;
import com.velberia.share_android_2.backstage.threads.driver.ContainerRefreshTask;
import com.velberia.share_android_2.core.model.driver.ContainerInfo;
import com.velberia.share_android_2.core.model.driver.ContainerResult;
import com.velberia.share_android_2.core.service.driver.ContainerQueryService;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ContainerActivity extends AbstractActivity implements
		View.OnClickListener {

	public ListView containerListView;
	public Button updatePasswordButton;
	public Button refreshButton;
	/**
	 * Raw list of ContainerInfo, rebuilt as a new list on every load and set to null in onDestroy.
	 */
	public ArrayList containers;
	public ContainerRefreshTask refreshTask;
	public HomeReceiver homeReceiver;
	public ContainerQueryService containerQueryService;
	public ContainerResult containerResult;
	public ContainerAdapter containerAdapter;
	// Handler的创建
	public ContainerActivityHandler handler = new ContainerActivityHandler(
			this);

	public void initViews() {
		containerListView = (ListView) findViewById(R.id.lv_container_containers);
		updatePasswordButton = (Button) findViewById(R.id.bt_update_password);
		refreshButton = (Button) findViewById(R.id.bt_top_fress);
		updatePasswordButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
	}

	/**
	 * With no stored truck number, containers ends up as an empty list and no query is made. The
	 * stored password is decrypted with des before it is sent.
	 */
	public void loadContainers()
			throws IOException, ParserConfigurationException, SAXException {
		containers = new ArrayList();
		if (!StringManage.isEmpty(sharedPrefs.getString("loginTruckNo", ""))) {
			containerQueryService = new ContainerQueryService(this);
			containerResult = containerQueryService.queryContainers(
					sharedPrefs.getString("loginTruckNo", ""),
					des.decrypt(sharedPrefs.getString("loginPassword",
							"")));

			// Results are numbered from 1 in the order the service returns them; for example,
			// three containers get indexes 1, 2 and 3.
			int i = 0;
			for (ContainerInfo containerInfo : (ArrayList<ContainerInfo>) containerResult.getContainers()) {
				i++;
				containerInfo.setIndex(i);
				containers.add(containerInfo);
			}
		} else {
			return;
		}
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		initViews();
		progressDialog.show(this);
		stopped = false;
		refreshTask = new ContainerRefreshTask(this);
		refreshTask.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (containers != null) {
			containers.clear();
			containers = null;
		}
		if (refreshTask != null) {
			// refreshTask is a Runnable here, so any of its posts still queued on the handler are
			// discarded.
			handler.removeCallbacks(refreshTask);
			refreshTask = null;
		}
		if (handler != null) {
			handler = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (homeReceiver != null)
			unregisterReceiver(homeReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// DriverActivity.onBackPressed sets result 8001, so returning from it under request 8000
		// reloads the list. Other request and result codes are ignored.
		if (requestCode == 8000)
			if (resultCode == 8001) {
				progressDialog.show(this);
				stopped = false;
				refreshTask = null;
				refreshTask = new ContainerRefreshTask(this);
				refreshTask.start();
			}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 定义返回键的点击事件
	@Override
	public void onBackPressed() {
		// Back does not leave the screen directly; it asks for confirmation through ConfirmDialog,
		// with ExitConfirmListener and ExitCancelListener handling the two choices.
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage(R.string.exit_system_message);
		dialog.setTitle(R.string.exit_system_title);
		dialog.setPositiveButton(R.string.exit_system_positive, new ExitConfirmListener(this));

		dialog.setNegativeButton(R.string.exit_system_negative, new ExitCancelListener(this));

		dialog.create().show();
	}

	/**
	 * The password button uses plain startActivity, so no result comes back from
	 * UpdatePasswordActivity. The refresh button repeats the same start sequence used in onCreate.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.bt_update_password:
			intent = new Intent();
			intent.setClass(this, UpdatePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_top_fress:
			progressDialog.show(this);
			stopped = false;
			refreshTask = null;
			refreshTask = new ContainerRefreshTask(this);
			refreshTask.start();
		}
	}
}
