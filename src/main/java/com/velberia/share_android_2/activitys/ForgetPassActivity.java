/*
 * Resets a forgotten password in two steps. The audit button checks the phone number, shows a
 * dialog and starts an AuditPhoneThread. The confirm button runs validateForm, which needs the
 * typed code to equal auditNo, and then starts a ResetPasswordThread. resetPassword sends the
 * phone number and the new password through PasswordLoader and posts the returned status to
 * handler.
 */
package com.velberia.share_android_2.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velberia.control.util.StringManage;
import com.velberia.share_android_2.backstage.customs.dialog.MessageDialog;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.handler.forgetpass.ForgetPassHandler;
import com.velberia.share_android_2.backstage.thread.forgetpass.AuditPhoneThread;
import com.velberia.share_android_2.backstage.thread.forgetpass.ResetPasswordThread;
import com.velberia.share_android_2.core.loader.password.PasswordLoader;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 忘记密码界面
 */
public class ForgetPassActivity extends AbstractActivity 
{
	public EditText et_phoneNo;
	public EditText et_auditNo;
	public EditText et_newPass;

	public Button bt_audit;
	public Button bt_confirm;
	public AuditPhoneThread auditTask;
	public ResetPasswordThread confirmTask;
	/**
	 * The code the user must type back. While it is "", confirm cannot pass, because empty input
	 * fails the first check and any other input fails the equality check.
	 */
	public String auditNo = "";
	public ForgetPassHandler handler = new ForgetPassHandler(ForgetPassActivity.this);

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.bt_confirm:
			if (validateForm()) 
			{
				progressDialog.show(ForgetPassActivity.this);
				stopped = false;
				confirmTask = new ResetPasswordThread(ForgetPassActivity.this);
				confirmTask.start();
			}
			break;
		case R.id.bt_audit:
			if (validatePhone()) {
				// The dialog is shown and stopped is cleared before the audit thread starts.
				new MessageDialog(ForgetPassActivity.this, R.string.auditing_phone);
				stopped = false;
				auditTask = new AuditPhoneThread(ForgetPassActivity.this);
				auditTask.start();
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
		setContentView(R.layout.activity_forget_pass);
		initViews();
	}

	/**
	 * 初始化页面元素
	 */
	public void initViews()
	{
		et_phoneNo = (EditText)findViewById(R.id.et_phoneNo);
		et_auditNo = (EditText)findViewById(R.id.et_auditNo);
		et_newPass = (EditText)findViewById(R.id.et_newPass);

		bt_audit = (Button)findViewById(R.id.bt_audit);
		bt_confirm = (Button)findViewById(R.id.bt_confirm);
	}

	/**
	 * 重置密码
	 * @throws ParserConfigurationException 
	 * @throws IOException 
	 * @throws SAXException 
	 */
	public void resetPassword() throws IOException, ParserConfigurationException, SAXException{
		PasswordLoader passwordLoader = new PasswordLoader(ForgetPassActivity.this);
		int status = passwordLoader.resetPassword(et_phoneNo.getText().toString(), et_newPass.getText().toString());
		handler.sendEmptyMessage(status);
	}

	/**
	 * 验证手机号
	 * @return
	 */
	private boolean validatePhone(){
		String phoneNo = et_phoneNo.getText().toString();
		if (StringManage.isEmpty(phoneNo)){
			Toast.makeText(ForgetPassActivity.this, "手机号码不能为空", Toast.LENGTH_LONG).show();
			return false;
		}
		// Only the length is checked, so "12345" fails but any 11 characters pass, digits or not.
		if (phoneNo.length()!=11){
			Toast.makeText(ForgetPassActivity.this, "手机号码不正确", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * 验证表单内容
	 * @return
	 */
	private boolean validateForm(){
		// Checks run in order: code present, code equal to auditNo, phone non-empty, phone 11
		// characters, new password non-empty. Only the first failure is toasted.
		if (StringManage.isEmpty(et_auditNo.getText().toString())){
			Toast.makeText(ForgetPassActivity.this, "验证码为空，请先验证手机号", Toast.LENGTH_LONG).show();
			return false;
		}else if (!et_auditNo.getText().toString().equals(auditNo)){
			Toast.makeText(ForgetPassActivity.this, "验证码错误", Toast.LENGTH_LONG).show();
			return false;
		}
		String phoneNo = et_phoneNo.getText().toString();
		if (StringManage.isEmpty(phoneNo)){
			Toast.makeText(ForgetPassActivity.this, "手机号码不能为空", Toast.LENGTH_LONG).show();
			return false;
		}
		if (phoneNo.length()!=11){
			Toast.makeText(ForgetPassActivity.this, "手机号码不正确", Toast.LENGTH_LONG).show();
			return false;
		}
		if (StringManage.isEmpty(et_newPass.getText().toString())){
			Toast.makeText(ForgetPassActivity.this, "密码为空，请输入新密码", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.anim_in_lefttoright_alpha, R.anim.anim_out_lefttoright_alpha);
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ShowKeyboardRunnable is posted through handler to run 150 ms after each resume.
		handler.postDelayed(new ShowKeyboardRunnable(ForgetPassActivity.this), 150);
	}

}
