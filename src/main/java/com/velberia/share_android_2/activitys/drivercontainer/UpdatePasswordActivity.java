/*
 * Lets the logged-in driver change the password. onClick shows the progress dialog, runs
 * validateInput, and only on success starts a SavePasswordTask. submitPassword sends the stored
 * truck number, the decrypted stored password and the new password to PasswordService, and keeps
 * the reply in passwordResult. onDestroy sets stopped and removes any pending saveTask posts from
 * the handler.
 */
package com.velberia.share_android_2.activitys.drivercontainer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velberia.control.util.StringManage;
import com.velberia.share_android_2.activitys.R;
import com.velberia.share_android_2.backstage.customs.dialog.ConfirmDialog;
import com.velberia.share_android_2.backstage.customs.message.MessageDialog;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.handlers.driver.UpdatePasswordHandler;
import com.velberia.share_android_2.backstage.threads.driver.SavePasswordTask;
import com.velberia.share_android_2.core.model.common.PasswordResult;
import com.velberia.share_android_2.core.service.driver.PasswordService;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class UpdatePasswordActivity extends AbstractActivity implements
		View.OnClickListener {
	public Button saveButton;
	public Button resetButton;
	public Button backButton;

	public EditText oldPasswordEdit;
	public EditText newPasswordEdit;
	public EditText confirmPasswordEdit;
	public SavePasswordTask saveTask;
	/**
	 * Reply of the most recent submitPassword call.
	 */
	public PasswordResult passwordResult;
	// Handler的创建
	public UpdatePasswordHandler handler = new UpdatePasswordHandler(
			this);

	public void initViews() {
		oldPasswordEdit = (EditText) findViewById(R.id.et_oldPassword);
		newPasswordEdit = (EditText) findViewById(R.id.et_newPassword);
		confirmPasswordEdit = (EditText) findViewById(R.id.et_confirmPassword);
		saveButton = (Button) findViewById(R.id.bt_save);
		resetButton = (Button) findViewById(R.id.bt_reset);
		backButton = (Button) findViewById(R.id.bt_back);
		saveButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * The old-password field is not sent; the stored password is used instead, and validateInput
	 * has already checked that the two are equal. I/O and XML parsing errors propagate to the
	 * caller.
	 */
	public void submitPassword() throws IOException, ParserConfigurationException, SAXException
	{
		PasswordService passwordService = new PasswordService(this);
		passwordResult = passwordService.updatePassword(
				sharedPrefs.getString("loginTruckNo", ""),
				des.decrypt(sharedPrefs.getString("loginPassword", "")),
				newPasswordEdit.getText().toString());
	}

	/**
	 * Checks run in this order and stop at the first failure, which shows a message and focuses
	 * the offending field: old password present, old password equal to the decrypted stored
	 * password, new password present, confirmation present, and confirmation equal to the new
	 * password. For example, new "abc1" with confirmation "abc2" fails only the last check, and
	 * focus goes to the confirmation field. A new password equal to the old one is not rejected.
	 */
	public boolean validateInput() {
		boolean isValidate = false;
		if (StringManage.isEmpty(oldPasswordEdit.getText().toString())) {
			new MessageDialog(this, R.string.validate_oldPassword);
      oldPasswordEdit.requestFocus();
    } 	else if (!oldPasswordEdit.getText().toString().equals(
    			des.decrypt(sharedPrefs
    					.getString("loginPassword", "")))) {
    	new MessageDialog(this, R.string.validate_fairlyOldPassword);
      oldPasswordEdit.requestFocus();
    } 	else if (StringManage.isEmpty(newPasswordEdit.getText()
    			.toString())) {
    	new MessageDialog(this, R.string.validate_newPassword);
      newPasswordEdit.requestFocus();
    } 	else if (StringManage.isEmpty(confirmPasswordEdit.getText()
    			.toString())) {
    	new MessageDialog(this, R.string.validate_confirmPassword);
      confirmPasswordEdit.requestFocus();
    } 	else if (!newPasswordEdit.getText().toString().equals(
    			confirmPasswordEdit.getText().toString())) {
    	new MessageDialog(this, R.string.validate_fairlyPassword);
      confirmPasswordEdit.requestFocus();
    } else {
    	isValidate = true;
    }

    return isValidate;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_driver_update_password);
    initViews();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    stopped = true;
    // Removes any pending saveTask posts from the handler before dropping the reference.
    if (saveTask != null) {
    	handler.removeCallbacks(saveTask);
    	saveTask = null;
    }
    if (handler != null)
    	handler = null;
  }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_save:
			// The saving message is set before validation runs, and the dialog is dismissed if
			// validation fails.
			progressDialog.show(this);
			progressDialog.setMessage(getResources().getString(
					R.string.user_center_saveing));
			if (validateInput()) {
				stopped = false;
				saveTask = new SavePasswordTask(this);
				saveTask.start();
			} else {
				progressDialog.dismiss();
			}
			break;
		// Clearing the form requires confirmation; ResetPasswordConfirmListener and
		// ResetPasswordCancelListener handle the two choices.
		case R.id.bt_reset:
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setMessage(R.string.confirm_clear_alldate);
			dialog.setTitle(R.string.exit_system_title);
			dialog.setPositiveButton(R.string.exit_system_positive, new ResetPasswordConfirmListener(this));

			dialog.setNegativeButton(R.string.exit_system_negative, new ResetPasswordCancelListener(this));

			dialog.create().show();
			break;
		// Unlike DriverActivity, back here sets no result code, so ContainerActivity does not
		// reload its list.
		case R.id.bt_back:
			onBackPressed();
		}
	}
}
