/*
 * Shows the details of one peihuo item and lets the user call or text its publisher. onCreate
 * shows the progress dialog, binds the views, clears stopped and starts a PeihuoLoadThread that is
 * given this activity. loadPeihuoMessage fetches a PeihuoInfo through ItemLoader, using the stored
 * user id, the decrypted password and the peihuoId kept in preferences. The contact actions log an
 * analytics event and prefer the mobile number over the telephone. onDestroy sets stopped, removes
 * loadTask from the handler and clears the handler.
 */
package com.velberia.share_android_2.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberia.control.util.StringManage;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.handler.peihuo.ViewPeihuoMessageHandler;
import com.velberia.share_android_2.backstage.thread.peihuo.PeihuoLoadThread;
import com.velberia.share_android_2.data.model.peihuo.PeihuoInfo;
import com.velberia.share_android_2.data.service.peihuo.ItemLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 配货信息界面。 
 */
public class ViewPeihuoMessageActivity extends AbstractActivity implements View.OnClickListener{
	public TextView contentText;//内容。
	public TextView operateTimeText;//时间。
	public TextView userNameText;//发布人。
	public TextView userTelephoneText;//发布人电话。
	public TextView userMobileText;//发布人手机。 
	public	TextView companyText;//公司。
	public TextView addressText;//地址。 
	public TextView valuationNameText;//信用。
	public ImageView gradeGifImage;//信用级别图片。
	public TextView gradeGifNullText;//信用级别图片空字符串。
	public TextView userQqText;//qq。 
	public TextView uploadPaperText;
	public ImageView telImage;
	public ImageView smsImage;
	public PeihuoInfo peihuoInfo;//要显示的配货信息。
	public Button backButton;
	/**
	 * Created at field initialisation, so it exists before onCreate runs.
	 */
	public ViewPeihuoMessageHandler handler=new ViewPeihuoMessageHandler(this);
	public ItemLoader itemLoader;
	public PeihuoLoadThread loadTask;//异步加载数据线程。
	
	public void initViews(){
		this.contentText=(TextView)findViewById(R.id.tv_view_peihuo_message_content);
		this.operateTimeText=(TextView)findViewById(R.id.tv_view_peihuo_message_operateTime);
		this.userNameText=(TextView)findViewById(R.id.tv_view_peihuo_message_userName);
		this.userTelephoneText=(TextView)findViewById(R.id.tv_view_peihuo_message_userTelephone);
		this.userMobileText=(TextView)findViewById(R.id.tv_view_peihuo_message_userMobileTelephone);
		this.companyText=(TextView)findViewById(R.id.tv_view_peihuo_message_company);
		this.addressText=(TextView)findViewById(R.id.tv_view_peihuo_message_address);
		this.valuationNameText=(TextView)findViewById(R.id.tv_view_peihuo_message_valuationName);
		this.gradeGifImage=(ImageView)findViewById(R.id.iv_view_peihuo_message_gradeGif);
		this.userQqText=(TextView)findViewById(R.id.tv_view_peihuo_message_userQq);
		this.gradeGifNullText=(TextView)findViewById(R.id.tv_view_peihuo_message_gradeGif_null_image);
		this.uploadPaperText=(TextView)findViewById(R.id.tv_view_peihuo_message_uploadPaper);
        this.backButton=(Button)findViewById(R.id.bt_back);
        this.telImage=(ImageView)findViewById(R.id.iv_view_peihuo_message_tel);
        this.smsImage=(ImageView)findViewById(R.id.iv_view_peihuo_message_sms);
        
        // Only back, tel and sms get listeners. The text views and the grade image are display
        // only.
        backButton.setOnClickListener(this);
        telImage.setOnClickListener(this);
        smsImage.setOnClickListener(this);
        
	}
	/**
	 * 获取配货详细资料。 
	 * @exception IOException
	 * @exception ParserConfigurationException
	 * @exception SAXException
	 */
	public void loadPeihuoMessage() throws IOException, ParserConfigurationException, SAXException {
		// A new loader is made on each call.
		this.itemLoader=new ItemLoader(this);
		// peihuoId is read from preferences with a default of 0, not from the intent. Loader,
		// parser and SAX exceptions propagate to the caller.
		this.peihuoInfo=this.itemLoader.load(this.sharedPrefs.getString("loginUserId", ""), this.des.decrypt(this.sharedPrefs.getString("loginPassword", "")), this.sharedPrefs.getInt("peihuoId", 0));
	}
	@Override
	public void onClick(View view) {
		// Views are matched by reference against the bound fields, so a tap on any other view does
		// nothing.
		if(view==this.backButton){
			this.onBackPressed();
		}else if(view==this.telImage){
			MobclickAgent.onEvent(this, "立刻洽谈");
			// The telephone is dialled only when the mobile text is empty. When both are empty,
			// nothing is launched.
			if(!StringManage.isEmpty(this.userMobileText.getText().toString())){
				startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+this.userMobileText.getText().toString())));
			}else if(!StringManage.isEmpty(this.userTelephoneText.getText().toString())){
				startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+this.userTelephoneText.getText().toString())));
			}
		}else if(view==this.smsImage){
			MobclickAgent.onEvent(this, "发短信洽谈");
			// The mobile number is used first.
			if(!StringManage.isEmpty(this.userMobileText.getText().toString())){
				Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+this.userMobileText.getText().toString()));
				intent.putExtra("sms_body", "");
				startActivity(intent);
			}else if(!StringManage.isEmpty(this.userTelephoneText.getText().toString())
					&& this.userTelephoneText.getText().toString().length()==11){
				Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+this.userTelephoneText.getText().toString()));
				intent.putExtra("sms_body", "");
				startActivity(intent);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_peihuo_message_view);
		// The dialog is shown before the views are bound and the load starts.
		this.progressDialog.show(this);
		this.initViews();
		this.stopped=false;
		this.loadTask=new PeihuoLoadThread(this);
		this.loadTask.start();
	}
	@Override
	protected void onDestroy() {
		// stopped is set first, and callbacks are removed before handler is set to null. A thread
		// that is already running is not stopped by removeCallbacks.
		this.stopped=true;
		if(this.loadTask!=null){
			this.handler.removeCallbacks(loadTask);
			this.loadTask=null;
		}
		if(this.handler!=null){
			this.handler=null;
		}
		super.onDestroy();
	}
	
}
