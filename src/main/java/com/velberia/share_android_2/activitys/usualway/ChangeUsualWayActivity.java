/*
 * Edits an existing usual way with the same form as the add screen. onCreate builds the views and
 * prefills the keyword and source type from SelectedWayHolder.selectedWay. It then puts up a
 * rotating spinner dialog and starts InitChangeTask, with loadProvinces supplying the province
 * list. The Change button starts ChangeUsualWayTask behind the progress dialog. onBackPressed maps
 * resultOk to RESULT_OK or RESULT_CANCELED; here resultOk is per instance rather than static,
 * while UsualWayActivity's reload check reads AddUsualWayActivity.resultOk.
 */
package com.velberia.share_android_2.activitys.usualway;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.velberia.share_android_2.activitys.R;
import com.velberia.share_android_2.backstage.customs.adapter.SelectedWay;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.handler.usualway.ChangeUsualWayHandler;
import com.velberia.share_android_2.backstage.holder.usualway.SelectedWayHolder;
import com.velberia.share_android_2.backstage.task.usualway.ChangeFormTask;
import com.velberia.share_android_2.backstage.task.usualway.ChangeUsualWayLoadTask;
import com.velberia.share_android_2.backstage.task.usualway.ChangeUsualWayTask;
import com.velberia.share_android_2.backstage.task.usualway.InitChangeTask;
import com.velberia.share_android_2.core.model.usualway.ProvinceList;
import com.velberia.share_android_2.core.service.usualway.InitProvinceLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ChangeUsualWayActivity extends AbstractActivity implements OnClickListener {
	public Button backButton, changeButton;
	public Spinner provinceSpinner, citySpinner, toProvinceSpinner,
			toCitySpinner; 
	public EditText keywordInput;
	public RadioButton fromCheyuanRadio, fromHuoyuanRadio;
	public Boolean resultOk=false;
	public ProvinceList provinceList, cityList, areaList;
	public ArrayAdapter adapter;
	public InitProvinceLoader provinceLoader;
	public InitChangeTask initTask;
	public ChangeUsualWayLoadTask loadTask;
	public ChangeFormTask formTask;
	public ChangeUsualWayTask changeTask;
	public AlertDialog spinnerDialog;
	// handler
	public ChangeUsualWayHandler handler = new ChangeUsualWayHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changeusualway);
		// initViews must run first: it checks huoyuan by default, and fillAndShowDialog then
		// overrides that from the selected way.
		initViews();
		// The spinner dialog is already up before InitChangeTask starts, so it covers the initial
		// load.
		fillAndShowDialog();

		stopped = false;
		initTask = new InitChangeTask(this);
		initTask.start();
	}

	public void initViews() {
		backButton = (Button) findViewById(R.id.bt_back);
		changeButton = (Button) findViewById(R.id.bt_changeit);
		provinceSpinner = (Spinner) findViewById(R.id.sp_peihuo_message_form_provice);
		citySpinner = (Spinner) findViewById(R.id.sp_peihuo_message_form_city);
		toProvinceSpinner = (Spinner) findViewById(R.id.sp_peihuo_message_to_provice);
		toCitySpinner = (Spinner) findViewById(R.id.sp_peihuo_message_to_city);
		keywordInput = (EditText) findViewById(R.id.ed_peihuo_searche_keywordInput);
		fromCheyuanRadio = (RadioButton) findViewById(R.id.rb_fromcheyuan);
		fromHuoyuanRadio = (RadioButton) findViewById(R.id.rb_fromhuoyuan);

		fromHuoyuanRadio.setChecked(true);
		backButton.setOnClickListener(this);
		changeButton.setOnClickListener(this);
		provinceSpinner.setOnItemSelectedListener(new FormProvinceListener(
				this));
		toProvinceSpinner
				.setOnItemSelectedListener(new ToProvinceChangeListener(this));

		List<String> list = new ArrayList<String>();
		// The same single-placeholder list backs both city adapters, so they share one list
		// object.
		list.add("选择城市");
		ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		ArrayAdapter<String> toCityAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		toCityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(cityAdapter);
		toCitySpinner.setAdapter(toCityAdapter);
	}

	/**
	 * With no selected way, the form keeps its defaults and only the dialog is shown. A sourceType
	 * of 2 checks cheyuan; any other value, such as 1 or 0, checks huoyuan.
	 */
	public void fillAndShowDialog() {
		SelectedWay way = SelectedWayHolder.selectedWay;
		if (way != null) {
			keywordInput.setText(way.keywordView.getText().toString());
			if (way.sourceType == 2) {
				fromCheyuanRadio.setChecked(true);
			} else {
				fromHuoyuanRadio.setChecked(true);
			}
		}
		
		View dialogView=LayoutInflater.from(this).inflate(R.layout.progress_custom, null);
		ImageView custom= (ImageView) dialogView.findViewById(R.id.custom_progress_image);
		// The builder's show() creates and displays the dialog first; setContentView then replaces
		// its whole content with the inflated progress layout.
		spinnerDialog=new AlertDialog.Builder(this).show();
		spinnerDialog.setContentView(dialogView);
		Animation rotate= AnimationUtils.loadAnimation(this, R.anim.anim_custom_progress_rotate);
		// A linear interpolator keeps the rotation at constant speed instead of easing in and out
		// on each cycle.
		LinearInterpolator lin = new LinearInterpolator();
		rotate.setInterpolator(lin);
		custom.startAnimation(rotate);
	}

	/**
	 * Same loader as the add screen: it is created once, then reused. Credentials come from
	 * sharedPrefs with the password decrypted, and the file path and init_version come from
	 * activityPrefs. Any IO or parser error goes to the caller.
	 */
	public void loadProvinces() throws IOException, ParserConfigurationException, SAXException {
		if (provinceLoader == null) {
			provinceLoader = new InitProvinceLoader(this);
		}
		provinceList = provinceLoader.loadProvinceList(sharedPrefs.getString("loginUserId", ""),
				des.decrypt(sharedPrefs.getString("loginPassword", "")),
				activityPrefs.getString("SdcardFile", ""),
				"InitProvices.properties",
				activityPrefs.getInt("init_version", 0));
	}

	@Override
	public void onBackPressed() {
		// Removes pending posts of the init, load and form tasks so none reaches a closed screen;
		// changeTask is left alone.
		if (initTask != null) {
			handler.removeCallbacks(initTask);
		}
		if (loadTask != null) {
			handler.removeCallbacks(loadTask);
		}
		if (formTask != null) {
			handler.removeCallbacks(formTask);
		}
		if (resultOk) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		super.onBackPressed();
		// Runs after super.onBackPressed and picks the exit animation for the closing screen.
		overridePendingTransition(R.anim.anim_alpha_display,
				R.anim.anim_out_down_alpha);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			this.onBackPressed();
			break;
		case R.id.bt_changeit:
			// Each tap clears stopped and starts a new ChangeUsualWayTask.
			progressDialog.show(this);
			progressDialog.setMessage(getResources().getString(R.string.changeing));
			stopped = false;
			changeTask = new ChangeUsualWayTask(this);
			changeTask.start();
			break;
		default:
			break;
		}
	}
}
