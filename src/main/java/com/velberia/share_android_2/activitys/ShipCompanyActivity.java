/*
 * Shows a searchable list of ship companies whose data is cached in AppConfig and reused while
 * that cache is set. onCreate shows the progress dialog, wires the back and search listeners and
 * starts ShipCompanyLoadThread, with a ShipCompanyHandler built on this activity. onDestroy sets
 * stopped, removes the task from the handler and drops both references.
 */
package com.velberia.share_android_2.activitys;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.velberia.share_android_2.core.global.AppConfig;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 船公司页面
 */
public class ShipCompanyActivity extends AbstractActivity {
	
	public EditText searchEditText;
	public Button searchButton;
	public ListView companyListView;
	public Button backButton;
	
	public com.velberia.share_android_2.backstage.customs.adapter.ShipCompanyAdapter companyAdapter;
	
	public com.velberia.share_android_2.backstage.thread.tool.ShipCompanyLoadThread companyLoadTask;
	
	public com.velberia.share_android_2.backstage.handler.tool.ShipCompanyHandler companyHandler = new com.velberia.share_android_2.backstage.handler.tool.ShipCompanyHandler(this);

	public void initViews() {
		searchEditText = (EditText) findViewById(R.id.et_ship_company_search);
		searchButton = (Button) findViewById(R.id.iv_ship_company_search);
		companyListView = (ListView) findViewById(R.id.lv_ship_company);
		backButton = (Button) findViewById(R.id.bt_back);
		backButton.setOnClickListener(new ShipCompanyBackListener(this));
		searchButton.setOnClickListener(new ShipCompanySearchListener(this));
	}
	
	/**
	 * Loads only while AppConfig holds no list. It passes the stored user id, the decrypted stored
	 * password, the SdcardFile path and the properties file name to ShipCompanyDao. If the load
	 * throws, the cache stays empty and the next call tries again.
	 */
	public void loadCompanies() throws IOException, ParserConfigurationException, SAXException {
		if (AppConfig.getShipCompanies() == null) {
			com.velberia.share_android_2.core.dao.company.ShipCompanyDao companyDaoParse = new com.velberia.share_android_2.core.dao.company.ShipCompanyDao(this);
			AppConfig.setShipCompanies(companyDaoParse.load(sharedPrefs.getString("loginUserId", ""), 
								des.decrypt(sharedPrefs.getString("loginPassword", "")), 
								activityPrefs.getString("SdcardFile", ""), "shiCompany.properties").getList());
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ship_company);
		// The dialog is shown before the views exist and before the load thread starts.
		progressDialog.show(this);
		initViews();
		stopped = false;
		companyLoadTask = new com.velberia.share_android_2.backstage.thread.tool.ShipCompanyLoadThread(this);
		companyLoadTask.start();
	}
	
	@Override
	protected void onDestroy() {
		// stopped is set back to true, the reverse of onCreate, before the task and handler
		// references are released.
		stopped = true;
		if (companyLoadTask != null) {
			// Only posts of the load runnable still queued on this handler are removed.
			companyHandler.removeCallbacks(companyLoadTask);
			companyLoadTask = null;
		}
		if (companyHandler != null) companyHandler = null;
		System.gc();
		super.onDestroy();
	}

}
