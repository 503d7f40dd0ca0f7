/*
 * Collects a booking number, a container number, a seal number and an optional second container
 * and seal, then submits them. Each scan button starts CaptureActivity with its own request code
 * (9000 for the main container, 9001 for the other one). onActivityResult copies the first 11
 * characters of the scan into the matching field. Save runs validateInput first and, only if it
 * passes, starts a SaveBookingTask. submitDriverInfo builds a ContainerInfo from stored login and
 * booking values plus the form fields, and keeps the service reply in bookingResult. Leaving the
 * screen sets result 8001, which ContainerActivity treats as a reload signal for request 8000.
 */
package com.velberia.share_android_2.activitys.drivercontainer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velberia.control.util.StringManage;
import com.velberia.share_android_2.activitys.R;
import com.velberia.share_android_2.backstage.customs.dialog.ConfirmDialog;
import com.velberia.share_android_2.backstage.customs.message.MessageDialog;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.handlers.driver.DriverActivityHandler;
import com.velberia.share_android_2.backstage.threads.driver.SaveBookingTask;
import com.velberia.share_android_2.core.model.driver.ContainerInfo;
import com.velberia.share_android_2.core.service.driver.BookingService;
import com.velberia.share_android_2.core.util.ContainerNoValidator;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DriverActivity extends AbstractActivity implements
		View.OnClickListener {
	public Button scanButton;
	public Button scanOtherButton;
	public Button saveButton;
	public Button resetButton;
	public Button backButton;

	public EditText bookingNoEdit;
	public EditText containerNoEdit;
	public EditText sealNoEdit;
	public LinearLayout otherContainerLayout;
	public EditText otherContainerNoEdit;
	public EditText otherSealNoEdit;
	public SaveBookingTask saveTask;
	/**
	 * Reply of the most recent submitDriverInfo call.
	 */
	public ContainerInfo bookingResult;
	// Handler的创建
	public DriverActivityHandler handler = new DriverActivityHandler(
			this);

	/**
	 * Container numbers are upper-cased before validation and submission, so "abcu1234565" and
	 * "ABCU1234565" behave the same. String.toUpperCase() without arguments uses the default
	 * locale.
	 */
	private String toUpper(String str) {
		return str.toUpperCase();
	}

	public void initViews() {
		bookingNoEdit = (EditText) findViewById(R.id.et_bookingNo);
		containerNoEdit = (EditText) findViewById(R.id.et_containerNo);
		sealNoEdit = (EditText) findViewById(R.id.et_sealNo);
		otherContainerLayout = (LinearLayout) findViewById(R.id.ly_other);
		// The second container section is made visible only when the stored ifdoubleCom is greater
		// than 1. For example, 2 shows it, while 0 (also the value when the key is absent) or 1
		// leaves the layout's own visibility.
		if (sharedPrefs.getInt("ifdoubleCom", 0) > 1) {
			otherContainerLayout.setVisibility(View.VISIBLE);
		}
		otherContainerNoEdit = (EditText) findViewById(R.id.et_otherContainerNo);
		otherSealNoEdit = (EditText) findViewById(R.id.et_otherSealNo);
		scanButton = (Button) findViewById(R.id.bt_scan);
		scanOtherButton = (Button) findViewById(R.id.bt_scan_other);
		saveButton = (Button) findViewById(R.id.bt_save);
		resetButton = (Button) findViewById(R.id.bt_reset);
		backButton = (Button) findViewById(R.id.bt_back);
		scanButton.setOnClickListener(this);
		scanOtherButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * Credentials come from shared preferences, with the password decrypted by des. sequence and
	 * productId default to 0 when not stored. Any I/O or XML parsing error from the service
	 * propagates to the caller.
	 */
	public void submitDriverInfo()
			throws IOException, ParserConfigurationException, SAXException {
		BookingService bookingService = new BookingService(
				this);
		ContainerInfo containerInfo = new ContainerInfo();
		containerInfo.setTruckNo(
				sharedPrefs.getString("loginTruckNo", ""));
		containerInfo.setPassword(des.decrypt(sharedPrefs.getString("loginPassword", "")));

		containerInfo.setAccreditId(
				sharedPrefs.getString("accreditId", ""));
		containerInfo.setBusiId(
				sharedPrefs.getString("busiId", ""));

		containerInfo.setSequence(sharedPrefs.getInt("sequence", 0));
		containerInfo.setProductId(sharedPrefs.getInt("productId", 0));
		containerInfo.setContainerNo(toUpper(containerNoEdit.getText().toString()));
		containerInfo.setOtherContainerNo(toUpper(otherContainerNoEdit.getText().toString()));
		// Seal numbers are sent exactly as typed, whereas container numbers are upper-cased.
		containerInfo.setSealNo(sealNoEdit.getText().toString());
		containerInfo.setOtherSealNo(otherSealNoEdit.getText().toString());
		bookingResult = bookingService.submit(containerInfo);
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which shows a message and moves
	 * focus to the offending field. The order is: booking number present, booking number equal to
	 * the stored bookingNo (case-sensitive), container number present and well-formed, seal number
	 * present. The second container number is checked for format only when it is filled in, and
	 * the second seal number is never checked. Returns true only when every check passes.
	 */
	public boolean validateInput() {
		boolean isValidate = false;
		if (StringManage.isEmpty(bookingNoEdit.getText().toString())) {
			new MessageDialog(this, R.string.validate_bookingNO);
      bookingNoEdit.requestFocus();
    } 	else if (!bookingNoEdit.getText().toString().equals(
    			sharedPrefs.getString("bookingNo", ""))) {
    	new MessageDialog(this, R.string.validate_fairlyBookingNO);
      bookingNoEdit.requestFocus();
    } 	else if (StringManage.isEmpty(containerNoEdit.getText().toString())) {
    	new MessageDialog(this, R.string.validate_containerNO);
      containerNoEdit.requestFocus();
    } 	else if ((!StringManage.isEmpty(containerNoEdit.getText().toString()))
          && (!ContainerNoValidator.isValid(toUpper(containerNoEdit.getText()
          		.toString())))) {
    	new MessageDialog(this, R.string.validate_format_containerNO);
      containerNoEdit.requestFocus();
    } 	else if (StringManage.isEmpty(sealNoEdit.getText().toString())) {
    	new MessageDialog(this, R.string.validate_sealNo);
      sealNoEdit.requestFocus();
    } 	else if ((!StringManage.isEmpty(otherContainerNoEdit.getText()
          	.toString()))
          && (!ContainerNoValidator.isValid(toUpper(otherContainerNoEdit
          		.getText().toString())))) {
    	new MessageDialog(this, R.string.validate_format_otherContainerNO);
      otherContainerNoEdit.requestFocus();
    } else {
    	isValidate = true;
    }

    return isValidate;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_driver);
    initViews();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Removes any pending saveTask posts from the handler so a finished save does not run against
    // a destroyed screen.
    stopped = true;
    if (saveTask != null) {
    	handler.removeCallbacks(saveTask);
    	saveTask = null;
    }
    if (saveTask != null)
    	saveTask = null;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode,
  		Intent data) {
    String result;
    switch (requestCode) {
      // An empty scan, or one shorter than 11 characters, leaves the field unchanged; a
      // 15-character scan keeps its first 11.
      case 9000:
      	if (resultCode == RESULT_OK) {
      		result = data.getStringExtra("scan_result");

      		// only the first 11 characters of the scanned code are the container number
      		if ((!StringManage.isEmpty(result))
      				&& (result.length() >= 11))
      			containerNoEdit.setText(result.substring(0, 11));
      	} else if (resultCode == RESULT_CANCELED) {
      		// A cancelled scan, including CaptureActivity's RESULT_CANCELED for empty text or the
      		// user pressing back, only resets the hint and leaves any typed text alone.
      		containerNoEdit.setHint(R.string.txt_containerNo_hint);
      	}
      	break;
      // Same handling as 9000, but for the second container field.
      case 9001:
      	if (resultCode == RESULT_OK) {
      		result = data.getStringExtra("scan_result");

      		if ((!StringManage.isEmpty(result))
      				&& (result.length() >= 11))
      			otherContainerNoEdit.setText(result.substring(0, 11));
      	} else if (resultCode == RESULT_CANCELED) {
      		otherContainerNoEdit.setHint(R.string.txt_otherContainerNo_hint);
      	}
    }
  }

	@Override
	public void onBackPressed() {
		// The result has to be set before super.onBackPressed finishes the activity so that the
		// caller receives 8001.
		setResult(8001, new Intent());

		overridePendingTransition(R.anim.anim_in_lefttoright_alpha,
				R.anim.anim_out_lefttoright_alpha);

		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.bt_scan:
			intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, 9000);
			break;
		case R.id.bt_scan_other:
			intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, 9001);
			break;
		// The progress dialog is shown before validation, closed again if validation fails, and
		// left open for the save task when it passes.
		case R.id.bt_save:
			progressDialog.show(this);
			if (validateInput()) {
				stopped = false;
				saveTask = new SaveBookingTask(this);
				saveTask.start();
			} else {
				progressDialog.dismiss();
			}
			break;
		// Clearing the form requires confirmation; ResetDriverConfirmListener and
		// ResetDriverCancelListener handle the two choices.
		case R.id.bt_reset:
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setMessage(R.string.confirm_clear_alldate);
			dialog.setTitle(R.string.exit_system_title);
			dialog.setPositiveButton(R.string.exit_system_positive, new ResetDriverConfirmListener(this));

			dialog.setNegativeButton(R.string.exit_system_negative, new ResetDriverCancelListener(this));

			dialog.create().show();
			break;
		// The back button goes through onBackPressed, so it also delivers result 8001 and the
		// slide animation.
		case R.id.bt_back:
			onBackPressed();
		}
	}
}
