/*
 * Shows the details of one message and lets the user collect it, or call or text its publisher.
 * onCreate shows the progress dialog, binds the views, clears stopped and starts a
 * MessageLoadThread that is given this activity. loadMessage fetches a MessageInfo through
 * MessageService, using the stored user id, the decrypted password and the messageId kept in
 * preferences. The tel and sms icons log an analytics event and open the dialer or messaging app
 * with the number shown on screen. onDestroy sets stopped, removes loadTask from the handler and
 * clears the handler.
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
import com.velberia.share_android_2.backstage.handler.message.ViewMessageHandler;
import com.velberia.share_android_2.backstage.thread.collection.CollectThread;
import com.velberia.share_android_2.backstage.thread.message.MessageLoadThread;
import com.velberia.share_android_2.data.model.message.MessageInfo;
import com.velberia.share_android_2.data.service.message.MessageService;
import com.velberia.share_android_2.data.service.user.UserService;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 信息详情界面。 
 */
public class ViewMessageActivity extends AbstractActivity implements View.OnClickListener{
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
	public MessageInfo messageInfo;//要显示的信息。
	public Button backButton;//返回按钮。
	public Button collectionsButton;//收藏按钮。
	public TextView uploadPaperText;
	public ImageView telImage;//打电话icon。
	public ImageView smsImage;//发信息icon。
	public UserService userService;
	/**
	 * Created at field initialisation, so it exists before onCreate runs.
	 */
	public ViewMessageHandler handler=new ViewMessageHandler(this);
	public MessageService messageService;
	public MessageLoadThread loadTask;//异步加载数据线程。
	public CollectThread collectTask;//收藏线程。
	
	public void initViews(){
		this.contentText=(TextView)findViewById(R.id.tv_view_message_content);
		this.operateTimeText=(TextView)findViewById(R.id.tv_view_message_operateTime);
		this.userNameText=(TextView)findViewById(R.id.tv_view_message_userName);
		this.userTelephoneText=(TextView)findViewById(R.id.tv_view_message_userTelephone);
		this.userMobileText=(TextView)findViewById(R.id.tv_view_message_userMobileTelephone);
		this.companyText=(TextView)findViewById(R.id.tv_view_message_company);
		this.addressText=(TextView)findViewById(R.id.tv_view_message_address);
		this.valuationNameText=(TextView)findViewById(R.id.tv_view_message_valuationName);
		this.gradeGifImage=(ImageView)findViewById(R.id.iv_view_message_gradeGif);
		this.userQqText=(TextView)findViewById(R.id.tv_view_message_userQq);
		this.telImage=(ImageView)findViewById(R.id.iv_view_message_tel);
		this.gradeGifNullText=(TextView)findViewById(R.id.tv_view_message_gradeGif_null_image);
		this.smsImage=(ImageView)findViewById(R.id.iv_view_message_sms);
		this.uploadPaperText=(TextView)findViewById(R.id.tv_view_message_uploadPaper);
		this.backButton=(Button)findViewById(R.id.bt_back);
		this.collectionsButton=(Button)findViewById(R.id.bt_view_message_collections);
		
		this.collectionsButton.setOnClickListener(this);
		this.backButton.setOnClickListener(this);
		this.telImage.setOnClickListener(this);
		this.smsImage.setOnClickListener(this);
		
		// The back button label is taken from the "titleName" extra that the launching intent
		// supplies.
		this.backButton.setText(this.getIntent().getStringExtra("titleName"));
	}
	/**
	 * 获取信息详细内容。 
	 * @exception IOException 
	 * @exception ParserConfigurationException
	 * @exception SAXException
	 */
	public void loadMessage() throws IOException, ParserConfigurationException, SAXException {
		// A new service is created on every load.
		this.messageService=new MessageService(this);
		// The message id comes from preferences, with 0 when none is stored, not from the intent.
		// Service exceptions propagate to the caller.
		this.messageInfo=this.messageService.load(this.sharedPrefs.getString("loginUserId", ""), this.des.decrypt(this.sharedPrefs.getString("loginPassword", "")), this.sharedPrefs.getInt("messageId", 0));
	}
	@Override
	public void onClick(View view) {
		// Every tap creates and starts a new CollectThread, with the progress dialog shown and
		// stopped reset first.
		if(view==this.collectionsButton){
			this.progressDialog.show(this);
			this.stopped=false;
			this.collectTask=new CollectThread(this);
			this.collectTask.start();
		}else if(view==this.backButton){
			this.onBackPressed();
		}else if(view==this.telImage){
			MobclickAgent.onEvent(this, "立刻洽谈");
			// The mobile number is tried first, and the telephone is used only when the mobile
			// text is empty. Nothing happens when both are empty. ACTION_CALL places the call
			// directly, and Android requires the CALL_PHONE permission for it.
			if(!StringManage.isEmpty(this.userMobileText.getText().toString())){
				startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+this.userMobileText.getText().toString())));
			}else if(!StringManage.isEmpty(this.userTelephoneText.getText().toString())){
				startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+this.userTelephoneText.getText().toString())));
			}
		}else if(view==this.smsImage){
			MobclickAgent.onEvent(this, "发短信洽谈");
			// For SMS the telephone is a fallback only if it is non-empty and exactly 11
			// characters long. For example, "010-12345678" has 12 characters, so no composer
			// opens.
			if(!StringManage.isEmpty(this.userMobileText.getText().toString())){
				Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+userMobileText.getText().toString()));
				// An empty sms_body opens the composer with no text filled in.
				intent.putExtra("sms_body", "");
				startActivity(intent);
			}else if(!StringManage.isEmpty(userTelephoneText.getText().toString())
					&& userTelephoneText.getText().toString().length()==11){
				Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+userTelephoneText.getText().toString()));
				intent.putExtra("sms_body", "");
				startActivity(intent);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_share_message_view);
		// The dialog is shown before the views are bound and the load thread is started.
		this.progressDialog.show(this);
		this.initViews();
		this.stopped=false;
		this.loadTask=new MessageLoadThread(this);
		this.loadTask.start();
	}
	@Override
	protected void onDestroy() {
		// stopped is set before cleanup. removeCallbacks must run before handler is set to null, or
		// the call would fail with a null handler.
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
