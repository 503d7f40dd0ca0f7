/*
 * Collects a phone number, an ID number and a qq field for a proxy submission. onClick sends back
 * to the previous screen, opens the history screen, or runs validateInput. When validation passes,
 * onClick clears stopped and starts an AddProxyTask, which is built with this activity alongside
 * the AddProxyHandler field.
 */
package com.velberia.share_android_2.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velberia.control.util.StringManage;
import com.velberia.share_android_2.backstage.customs.dialog.ConfirmDialog;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.customs.stacks.ActivityStack;
import com.velberia.share_android_2.backstage.handlers.proxy.AddProxyHandler;
import com.velberia.share_android_2.backstage.tasks.proxy.AddProxyTask;

public class AddProxyActivity extends AbstractActivity {
	public EditText phoneEdit, idEdit, qqEdit;
	public AddProxyHandler recommendHelper = new AddProxyHandler(this);
	public AddProxyTask recommendTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_proxy);
		initViews();
	}

	/**
	 * Checks stop at the first failure, in this order: empty phone, phone not exactly 11
	 * characters, empty ID. For example, a 10-digit number fails the length check. Each failure
	 * shows a dialog and focuses the field. qqEdit is never checked.
	 */
	private boolean validateInput() {
		boolean valid = false;
		if (StringManage.isEmpty(phoneEdit.getText().toString())) {
			showMessageDialog(R.string.validate_driverPhone, "提示");
			phoneEdit.requestFocus();
		} else if (phoneEdit.getText().toString().length() != 11) {
			showMessageDialog(R.string.validate_phone, "手机号码格式错误");
			phoneEdit.requestFocus();
		} else if (StringManage.isEmpty(idEdit.getText().toString())) {
			showMessageDialog(R.string.validate_id_number, "提示");
			idEdit.requestFocus();
		} else
			valid = true;
		return valid;
	}

	public void initViews() {
		phoneEdit = (EditText) findViewById(R.id.et_recommend_phone);
		idEdit = (EditText) findViewById(R.id.et_recommend_id);
		qqEdit = (EditText) findViewById(R.id.et_recommend_qq);
	}

	/**
	 * The message text comes from the string resource rid. The single positive button uses
	 * AddProxyDialogListener.
	 */
	public void showMessageDialog(int rid, String title) {
		ConfirmDialog dialog = new ConfirmDialog(AddProxyActivity.this);
		dialog.setMessage(getResources().getString(rid));
		dialog.setTitle(title);
		dialog.setPositiveButton(R.string.exit_system_positive, new AddProxyDialogListener(this));
		dialog.create().show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_back:
				ActivityStack.getInstance().finishCurrent();
				break;
			case R.id.bt_recommend_history:
				startActivity(new Intent(AddProxyActivity.this, AddProxyHistoryActivity.class));
				break;
			case R.id.bt_recommend:
				if (validateInput()) {
					// stopped is cleared before the task starts.
					stopped = false;
					recommendTask = new AddProxyTask(this);
					recommendTask.start();
				}
				break;
		}
	}
}
