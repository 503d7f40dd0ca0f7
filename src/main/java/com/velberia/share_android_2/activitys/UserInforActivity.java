/*
 * Shows the logged-in user's profile and lets the user open an edit screen for it. onCreate binds
 * the views, shows the progress dialog, clears stopped and starts a UserInfoLoadThread that is
 * given this activity. loadUser fetches the record through UserInfoService with the stored user id
 * and decrypted password, and falls back to a blank UserInfo. The edit button passes the texts
 * currently shown to ChangeUserInforActivity for a result under REQUEST_CODE, and an OK result
 * starts the same load again. onPause sets stopped and clears the user, service and thread
 * references.
 */
package com.velberia.share_android_2.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.handler.userinfo.UserInforHandler;
import com.velberia.share_android_2.backstage.thread.userinfo.UserInfoLoadThread;
import com.velberia.share_android_2.data.model.userinfo.UserInfo;
import com.velberia.share_android_2.data.service.userinfo.UserInfoService;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 用来显示用户信息的界面。 
 */
public class UserInforActivity extends AbstractActivity implements View.OnClickListener{
	public Button backButton;
	public Button editButton;
	public EditText nameEdit;
	public EditText companyEdit;
	public EditText mobileEdit;
	public EditText addressEdit;
	public EditText qqEdit;
	public EditText valuationEdit;
	public EditText truckNoEdit;
	public EditText lineIdsEdit;
	public EditText soupsIdsEdit;
	/**
	 * Built when the field is initialised, so the handler already exists before onCreate runs.
	 */
	public UserInforHandler handler=new UserInforHandler(this);
	public UserInfoLoadThread loadTask;
	public UserInfoService userLoader;
	public UserInfo user;
	/**
	 * onActivityResult reloads only when the returned request code equals this value and the
	 * result is RESULT_OK.
	 */
	public int REQUEST_CODE=110;
	/**
	 * findViewById操作。 
	 */
	public void initViews(){
		// findViewById searches the layout set in onCreate, so the ids must be in
		// activity_userinfor. A missing id gives null, and the listener calls below then fail.
		backButton=(Button)findViewById(R.id.bt_back);
		editButton=(Button)findViewById(R.id.bt_user_center_edit);
		nameEdit=(EditText)findViewById(R.id.et_user_center_name);
		companyEdit=(EditText)findViewById(R.id.et_user_center_company);
		mobileEdit=(EditText)findViewById(R.id.et_user_center_mobile_telephone);
		addressEdit=(EditText)findViewById(R.id.et_user_center_address);
		qqEdit=(EditText)findViewById(R.id.et_user_center_qq);
		valuationEdit=(EditText)findViewById(R.id.et_user_center_valuation);
		truckNoEdit=(EditText)findViewById(R.id.et_register_truckNo);
		lineIdsEdit=(EditText)findViewById(R.id.et_register_lineIds);
		soupsIdsEdit=(EditText)findViewById(R.id.et_register_soupsIds);
		
		// Only the two buttons get listeners, and onClick tells them apart by id.
		backButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
	}
	/**
	 * 获取该用户的基本信息。 
	 * @exception IOException
	 * @exception ParserConfigurationException
	 * @exception SAXException
	 */
	public void loadUser() throws IOException,ParserConfigurationException, SAXException{
		// A new service is made on each call, and onPause clears the reference again.
		userLoader=new UserInfoService(this);
		// The credentials are read from shared preferences with empty-string defaults, and the
		// stored password is decrypted before the call. IOException, parser and SAX errors
		// propagate to the caller.
		this.user=userLoader.load(this.sharedPrefs.getString("loginUserId", ""),this.des.decrypt(this.sharedPrefs.getString("loginPassword", "")));
		// A null result becomes a blank UserInfo with status 0, so user is non-null after this
		// method returns.
		if(this.user==null){
			this.user=new UserInfo();
			this.user.setStatus(0);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled edit, or any other request code, leaves the shown data unchanged.
		if(resultCode==Activity.RESULT_OK && requestCode==REQUEST_CODE){
			//刷新数据，
			this.progressDialog.show(this);
			// stopped is cleared before each load starts. onPause sets it back to true.
			this.stopped=false;
			// Each reload makes a new thread and replaces the reference. Any earlier thread is not
			// stopped here.
			this.loadTask=new UserInfoLoadThread(this);
			this.loadTask.start();
		}
	}
	
	/**
	 * 返回
	 */
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// The left-to-right animation is the reverse of the right-to-left one used when the edit
		// screen opens.
		this.overridePendingTransition(R.anim.anim_in_lefttoright_alpha,R.anim.anim_out_lefttoright_alpha);
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.bt_back :
				this.onBackPressed();
				break;
			case R.id.bt_user_center_edit:
				//跳转到修改用户信息界面
				Intent intent=new Intent(UserInforActivity.this,ChangeUserInforActivity.class);
				// The extras carry the field texts as shown, not the values in user. The lineIds
				// field goes under "areas" and the soupsIds field goes under "soups".
				intent.putExtra("userName", nameEdit.getText().toString());
				intent.putExtra("qq", qqEdit.getText().toString());
				intent.putExtra("tel", mobileEdit.getText().toString());
				intent.putExtra("company", companyEdit.getText().toString());
				intent.putExtra("address", addressEdit.getText().toString());
				intent.putExtra("truckNo", truckNoEdit.getText().toString());
				
				intent.putExtra("soups", soupsIdsEdit.getText().toString());
				intent.putExtra("areas", lineIdsEdit.getText().toString());
				
				// The screen is started for a result so that a successful edit triggers a reload
				// in onActivityResult.
				startActivityForResult(intent,REQUEST_CODE);
				this.overridePendingTransition(R.anim.anim_in_righttoleft_alpha,R.anim.anim_out_righttoleft_alpha);
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before initViews, because findViewById looks up views in
		// it.
		this.setContentView(R.layout.activity_userinfor);
		this.initViews();
		this.progressDialog.show(this);
		this.stopped=false;
		this.loadTask=new UserInfoLoadThread(this);
		this.loadTask.start();
	}
	@Override
	protected void onPause(){
		// removeCallbacks only drops loadTask if it was posted to the handler. A thread that has
		// already started keeps running, which is why stopped is set first.
		this.stopped=true;
		// After these steps user, userLoader and loadTask stay null until a later load sets them
		// again.
		if(this.user!=null){
			this.user=null;
		}
		if(this.userLoader!=null){
			this.userLoader=null;
		}
		if(this.loadTask!=null){
			this.handler.removeCallbacks(loadTask);
			this.loadTask=null;
		}
		// System.gc only requests a collection. It does not force one.
		System.gc();
		super.onPause();
	}
}
