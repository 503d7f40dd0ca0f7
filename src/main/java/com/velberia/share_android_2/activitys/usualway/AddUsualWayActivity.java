/*
 * Lets the user enter a new usual way: origin and destination province and city spinners, a
 * source-type radio pair and a keyword. onCreate wires the views and starts LoadProvincesTask,
 * which fetches the province list through loadProvinces. The Add button starts AddUsualWayTask
 * behind a progress dialog. The outcome travels in the static resultOk flag. onBackPressed turns
 * that flag into RESULT_OK or RESULT_CANCELED, and UsualWayActivity reads it directly after this
 * screen closes.
 */
package com.velberia.share_android_2.activitys.usualway;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.velberia.share_android_2.activitys.R;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.handler.usualway.AddUsualWayHandler;
import com.velberia.share_android_2.backstage.task.usualway.AddUsualWayTask;
import com.velberia.share_android_2.backstage.task.usualway.LoadAddFormTask;
import com.velberia.share_android_2.backstage.task.usualway.LoadProvincesTask;
import com.velberia.share_android_2.backstage.task.usualway.ProvinceDataTask;
import com.velberia.share_android_2.core.model.usualway.ProvinceList;
import com.velberia.share_android_2.core.service.usualway.InitProvinceLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AddUsualWayActivity extends AbstractActivity implements OnClickListener {
	public Button backButton, addButton;
	public Spinner fromProvinceSpinner, fromCitySpinner;
	public Spinner toProvinceSpinner, toCitySpinner;
	public RadioButton fromCheyuanRadio, fromHuoyuanRadio;
	public EditText keywordInput;
	public ProvinceList provinceList, cityList, areaList;
	public ArrayAdapter adapter;
	public InitProvinceLoader provinceLoader;
	public LoadProvincesTask loadProvincesTask;
	public LoadAddFormTask loadFormTask;
	public ProvinceDataTask loadDataTask;
	public AddUsualWayTask addTask;
	// static
	public static Boolean resultOk = false;
	// handler
	public AddUsualWayHandler handler = new AddUsualWayHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_usualway);
		initViews();

		// The inherited stopped flag is cleared before each task is started, here and again in
		// onClick.
		stopped = false;
		loadProvincesTask = new LoadProvincesTask(this);
		loadProvincesTask.start();
	}

	public void initViews() {
		backButton = (Button) findViewById(R.id.bt_back);
		addButton = (Button) findViewById(R.id.bt_add_usualway);
		fromProvinceSpinner = (Spinner) findViewById(R.id.sp_peihuo_message_form_provice);
		fromCitySpinner = (Spinner) findViewById(R.id.sp_peihuo_message_form_city);
		toProvinceSpinner = (Spinner) findViewById(R.id.sp_peihuo_message_to_provice);
		toCitySpinner = (Spinner) findViewById(R.id.sp_peihuo_message_to_city);
		fromCheyuanRadio = (RadioButton) findViewById(R.id.rb_fromcheyuan);
		fromHuoyuanRadio = (RadioButton) findViewById(R.id.rb_fromhuoyuan);
		keywordInput = (EditText) findViewById(R.id.ed_peihuo_searche_keywordInput);

		// The huoyuan radio starts checked, so a source type is selected even if the user touches
		// neither radio.
		fromHuoyuanRadio.setChecked(true);
		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		// Only the two province spinners get selection listeners; the city spinners start with
		// just the single placeholder built below.
		fromProvinceSpinner.setOnItemSelectedListener(new FromProvinceListener(
				this));
		toProvinceSpinner
				.setOnItemSelectedListener(new ToProvinceListener(this));

		List<String> list = new ArrayList<String>();
		list.add("选择城市");
		// Both city adapters wrap the same list object holding the one placeholder entry, so a
		// change made to the list through one adapter is seen by the other.
		ArrayAdapter<String> fromCityAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		ArrayAdapter<String> toCityAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		fromCityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		toCityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fromCitySpinner.setAdapter(fromCityAdapter);
		toCitySpinner.setAdapter(toCityAdapter);
	}

	/**
	 * Creates the InitProvinceLoader on the first call and reuses it afterwards. The login id and
	 * the decrypted password come from sharedPrefs, and the SD card path and init_version come
	 * from activityPrefs; absent keys give "" and 0. Parser and IO failures are thrown on to the
	 * caller.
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
		// Pending posts of the three load tasks are removed from the handler so none runs after
		// the screen closes; addTask is not among them.
		if (loadProvincesTask != null) {
			handler.removeCallbacks(loadProvincesTask);
		}
		if (loadFormTask != null) {
			handler.removeCallbacks(loadFormTask);
		}
		if (loadDataTask != null) {
			handler.removeCallbacks(loadDataTask);
		}
		// The result must be set before super.onBackPressed() finishes the activity.
		if (resultOk) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_alpha_display, R.anim.anim_out_down_alpha);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.bt_add_usualway:
			// Each tap shows the dialog and starts a fresh AddUsualWayTask, replacing the
			// reference to any earlier one.
			progressDialog.show(this);
			progressDialog.setMessage(getResources().getString(R.string.adding));
			stopped = false;
			addTask = new AddUsualWayTask(this);
			addTask.start();
			break;
		default:
			break;
		}
	}
}
