/*
 * A three-step password reset screen that asks for an account id, then a verification code, then a
 * new password. Each step's button starts a background thread running a Runnable that calls
 * TwentyService. Each Runnable posts its result as a Message to the shared handler, which switches
 * on what (0, 1 or 2) and reveals the next panel. The later panels' views and buttons are looked
 * up and wired only when the previous step succeeds, so those fields stay null until then. Every
 * service call reads the login id field at the moment it runs.
 */
package share.popular.activity.login;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velberia.share_android_2.activitys.R;

import share.popular.activity.BaseActivity;
import share.popular.business.TwentyService;
import share.popular.customcontrol.ButtonM;
import share.popular.customcontrol.TitleBarM;
import share.popular.customcontrol.TitleBarM.OnClickListenerL;
import share.popular.tools.LogM;
import share.popular.tools.TimeCountM;
import share.popular.tools.ToastM;

public class FindPasswordActivity extends BaseActivity {

	private TitleBarM tbTitle;
	private EditText etLoginId;
	private ButtonM btnNextLoginId;
	private RelativeLayout rlLoginId;
	private RelativeLayout rlVerficationCode;
	private TextView tvVerficationCode;
	private EditText etVerficationCode;
	private RelativeLayout rlPassword;
	private EditText etPassword;
	private EditText etPasswordRepeat;

	
	private ButtonM btnSendVerficationCode;
	private ButtonM btnNextVerficationCode;
	private ButtonM btnSure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init(), because init() finds its views in it.
		setContentView(R.layout.activity_find_password);
		init();
		this.initData();
	}

	@Override
	protected void init() {
		this.tbTitle = (TitleBarM) this.findViewById(R.id.tbm_Title);
		this.tbTitle.setLeftText("登录");
		this.tbTitle.setLeftBackImage(R.drawable.btn_back);
		this.tbTitle.setLeftBackImageSeleted(R.drawable.btn_back_pressed);
		this.tbTitle.setTitleText("忘记密码");
		// Tapping the title bar's left side closes the screen and goes back.
		this.tbTitle.setOnClickLisenerL(new OnClickListenerL() {
			@Override
			public void onClick(View v) {
				FindPasswordActivity.this.finish();
			}
		});
		
		
		this.etLoginId = (EditText)this.findViewById(R.id.et_login_id);
		this.btnNextLoginId = (ButtonM)this.findViewById(R.id.btnm_next_login_id);
		this.btnNextLoginId.setFillet(true);
		this.btnNextLoginId.setTextSize(18);
		this.btnNextLoginId.setTextColori(Color.WHITE);		
		this.btnNextLoginId.setBackColor(Color.rgb(255, 150, 0));
		this.btnNextLoginId.setBackColorSelected(Color.rgb(238, 140, 0));
		this.btnNextLoginId.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only an exactly empty string is rejected here; an id of only spaces still goes
				// to the service.
				if(etLoginId.getText().toString().equals(""))
					ToastM.showShort(FindPasswordActivity.this, "请输入登录账号！");
				else
				{
					// The service call runs off the UI thread, and its answer comes back to the
					// handler as what 0.
					new Thread(rnCheckLoginId).start();
				}
			}
		});
	}

	@Override
	protected void initData() {

	}

	Runnable rnCheckLoginId = new Runnable()
	{
		@Override 
		public void run() 
		{ 			
			// The Message is built before the try so that the finally block can send it on every
			// path.
			Message msg = new Message();
			msg.what = 0;

			try 
			{
				String telephone = TwentyService.CreateTwentyService().checkLoginId(etLoginId.getText().toString()); 
				msg.obj = telephone;
			} 
			catch (Exception e) 
			{
				LogM.writeE("CheckLoginId", e);
				// The return does not skip finally, so the message is still sent with obj left
				// null. The handler turns null into an empty string and reports the account as not
				// existing.
				return;
			}
			finally
			{
				handler.sendMessage(msg);		       	
			} 
		} 
	};

	Runnable rnSendVerficationCode = new Runnable()
	{
		@Override 
		public void run() 
		{ 			
			try 
			{
				// No Message is sent from here, so the screen never learns whether sending
				// succeeded; a failure is only logged.
				TwentyService.CreateTwentyService().sendVerficationCode(etLoginId.getText().toString());
			} 
			catch (Exception e) 
			{
				LogM.writeE("SendVerficationCode", e);
			}
		} 
	};

	Runnable rnCheckVerficationCode = new Runnable()
	{
		@Override 
		public void run() 
		{ 			
			Message msg = new Message();
			msg.what = 1;

			try 
			{
				// The service result is carried in arg1, and the handler treats only 1 as a
				// correct code.
				int isVerfy = TwentyService.CreateTwentyService().checkVerficationCode(etLoginId.getText().toString(), etVerficationCode.getText().toString());
				msg.arg1 = isVerfy;
			} 
			catch (Exception e) 
			{
				LogM.writeE("CheckVerficationCode", e);
				// On failure, arg1 keeps its default 0 and finally still sends the message, so the
				// screen shows the wrong-code toast.
				return;
			} 
			finally
			{
				handler.sendMessage(msg);		       	
			} 
		} 
	};

	Runnable rnModifyPassword = new Runnable()
	{
		@Override 
		public void run() 
		{ 			
			Message msg = new Message();
			msg.what = 2;

			try 
			{
				int isSuc = TwentyService.CreateTwentyService().modifyPassword(etLoginId.getText().toString(), etPassword.getText().toString());
				msg.arg1 = isSuc; 
			} 
			catch (Exception e) 
			{
				LogM.writeE("ModifyPassword", e);
				// On failure, arg1 stays 0 and the message is still sent, so the screen reports
				// that the change failed.
				return;
			}
			finally
			{
				handler.sendMessage(msg);		       	
			} 
		} 
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);	
			switch (msg.what) 
			{
			case 0://Check Login ID
				// A null obj becomes an empty string, so the contains check below cannot throw.
				String telephone = msg.obj == null ? "" : msg.obj.toString();
				// Only a result containing "****" counts as a found account; an empty or null
				// result falls to the not-exists toast.
				if(telephone.contains("****"))
				{
					rlLoginId = (RelativeLayout)findViewById(R.id.rl_login_id);
					rlLoginId.setVisibility(View.GONE);
					rlVerficationCode = (RelativeLayout)findViewById(R.id.rl_verfication_code);
					rlVerficationCode.setVisibility(View.VISIBLE);
					tvVerficationCode = (TextView)findViewById(R.id.tv_verfication_code);
					tvVerficationCode.setText("手机号："+telephone);
					etVerficationCode = (EditText)findViewById(R.id.et_verfication_code);					
					btnSendVerficationCode = (ButtonM)findViewById(R.id.btnm_send_verfication_code);
					btnSendVerficationCode.setTextSize(18);
					btnSendVerficationCode.setTextColori(Color.WHITE);		
					btnSendVerficationCode.setBackColor(Color.rgb(0, 156, 255));
					btnSendVerficationCode.setBackColorSelected(Color.rgb(0, 140, 229));
					btnSendVerficationCode.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							// Each tap makes a new TimeCountM with 99000, 1000 and this button,
							// and starts it before the send request begins.
							TimeCountM timeCount = new TimeCountM(99000,1000,btnSendVerficationCode);
							timeCount.start();
							new Thread(rnSendVerficationCode).start();
						}
					});
					
					btnNextVerficationCode = (ButtonM)findViewById(R.id.btnm_next_verfication_code);
					btnNextVerficationCode.setFillet(true);
					btnNextVerficationCode.setTextSize(18);
					btnNextVerficationCode.setTextColori(Color.WHITE);		
					btnNextVerficationCode.setBackColor(Color.rgb(255, 150, 0));
					btnNextVerficationCode.setBackColorSelected(Color.rgb(238, 140, 0));
					btnNextVerficationCode.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							if(etVerficationCode.getText().toString().equals(""))
								ToastM.showShort(FindPasswordActivity.this, "请输入验证码！");
							else
							{
								// The code entered here is checked together with the login id, and
								// the answer returns as what 1.
								new Thread(rnCheckVerficationCode).start();
							}
						}
					});
					
				}
				else
					ToastM.showShort(FindPasswordActivity.this, "登录账号不存在！");
				break;
			case 1://Check Verfication Code
				int isVerfy = msg.arg1;
				// Any value other than 1, including the 0 left by an exception, is treated as a
				// wrong code.
				if(isVerfy == 1)
				{
					rlVerficationCode.setVisibility(View.GONE);
					rlPassword = (RelativeLayout)findViewById(R.id.rl_password);
					rlPassword.setVisibility(View.VISIBLE);
					etPassword = (EditText)findViewById(R.id.et_password);	
					etPasswordRepeat = (EditText)findViewById(R.id.et_password_repeat);	
					btnSure = (ButtonM)findViewById(R.id.btnm_sure);
					btnSure.setFillet(true);
					btnSure.setTextSize(18);
					btnSure.setTextColori(Color.WHITE);		
					btnSure.setBackColor(Color.rgb(255, 150, 0));
					btnSure.setBackColorSelected(Color.rgb(238, 140, 0));
					btnSure.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							// The checks run in order and only the first failing one is shown:
							// empty, then mismatch, then length.
							if(etPassword.getText().toString().equals(""))
								ToastM.showShort(FindPasswordActivity.this, "密码不能为空！");
							else if(!etPassword.getText().toString().equals(etPasswordRepeat.getText().toString()))
								ToastM.showShort(FindPasswordActivity.this, "两次输入的密码不一致！");
							else if(etPassword.getText().toString().length() <6 || etPassword.getText().toString().length() >16)
								ToastM.showShort(FindPasswordActivity.this, "密码长度应该在6-16位之间！");
							else
							{
								// The new password is sent with the login id read from the first
								// step's field.
								new Thread(rnModifyPassword).start();
							}
						}
					});
				}
				else
					ToastM.showShort(FindPasswordActivity.this, "验证码错误！");
				break;
			case 2://Modify password
				int isSuc = msg.arg1;
				// Only 1 means success; the 0 left after an exception shows the failure toast.
				if(isSuc == 1)
				{
					// finish() only schedules the activity to close, so the toast below still
					// shows afterwards.
					finish();
					ToastM.showShort(FindPasswordActivity.this, "密码修改成功！");
				}
				else
					ToastM.showShort(FindPasswordActivity.this, "密码修改失败！");
				break;
			default:
				break;
			}
		}
	};
}
