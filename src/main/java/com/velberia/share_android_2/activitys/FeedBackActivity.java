/*
 * Collects feedback text and submits it in the background. The confirm button rejects empty text,
 * and text that matches the et_feedBack preference, before it starts a FeedBackThread.
 * submitFeedback sends the text with the stored credentials through FeedbackLoader and hands the
 * integer result to handler.
 */
package com.velberia.share_android_2.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velberia.control.util.StringManage;
import com.velberia.share_android_2.backstage.customs.dialog.MessageDialog;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.handler.feedback.FeedBackHandler;
import com.velberia.share_android_2.backstage.thread.feedback.FeedBackThread;
import com.velberia.share_android_2.core.loader.feedback.FeedbackLoader;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 意见反馈内容界面
 */
public class FeedBackActivity extends AbstractActivity 
{
	public EditText et_feedBack;
	public FeedBackThread submitTask;
	public FeedBackHandler handler = new FeedBackHandler(FeedBackActivity.this);

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.bt_confirm:
			if (StringManage.isEmpty(et_feedBack.getText().toString())) 
			{
				new MessageDialog(FeedBackActivity.this, R.string.please_write_feedback);
			}
			else
			{
				// Text equal to the value stored under "et_feedBack" is refused as a resend; this
				// class only reads that key.
				if (sharedPrefs.getString(
						"et_feedBack", "")
						.equals(et_feedBack.getText().toString())) {
					new MessageDialog(FeedBackActivity.this, R.string.dont_resend);
				} 
				else 
				{
					progressDialog.show(FeedBackActivity.this);
					stopped = false;
					submitTask = new FeedBackThread(FeedBackActivity.this);
					submitTask.start();
				}
				
			}
			
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initViews();	}
	
	/**
	 * 初始化界面信息
	 */
	public void initViews()
	{
		et_feedBack = (EditText)findViewById(R.id.et_feedback);
	}
	
	/**
	 * 提交建议：反馈信息
	 * @throws ParserConfigurationException 
	 * @throws IOException 
	 * @throws SAXException 
	 */
	public void submitFeedback() throws IOException, ParserConfigurationException, SAXException
	{
		FeedbackLoader feedback = new FeedbackLoader(FeedBackActivity.this);
		String feedBack=et_feedBack.getText().toString();
		// The password preference is passed through des.decrypt; missing preferences default to
		// "".
		int result = feedback.submit(sharedPrefs.getString("loginUserId", ""), 
				des.decrypt(sharedPrefs.getString("loginPassword", "")), feedBack);
		// The loader's result code becomes the message's what value, and handler decides what to
		// show for it.
		handler.sendEmptyMessage(result);
	}

}
