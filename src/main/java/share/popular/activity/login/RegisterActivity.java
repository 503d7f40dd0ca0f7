/*
 * Runs phone-number registration in two stages on one screen. The first button validates the
 * number and checks it on a worker thread. An empty-string answer swaps the phone row for the
 * verification row and wires its send-code and confirm buttons. Each worker posts a Message to the
 * shared handler, and what tells the branches apart: 0 for the phone check, 1 for the code send, 2
 * for registration. Views in the second stage are looked up only after the check succeeds, so the
 * verification and password fields exist for rnRegister only from then on.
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
import share.popular.cache.GlobalVariable;
import share.popular.customcontrol.ButtonM;
import share.popular.customcontrol.TitleBarM;
import share.popular.customcontrol.TitleBarM.OnClickListenerL;
import share.popular.tools.LogM;
import share.popular.tools.RegexM;
import share.popular.tools.TimeCountM;
import share.popular.tools.ToastM;

public class RegisterActivity extends BaseActivity {
	
	private TitleBarM tbTitle;
	private RelativeLayout rlTelephone;
	private EditText etTelephone;
	private ButtonM btnTelephone;
	private RelativeLayout rlVerficationCode;
	private TextView tvVerficationCode;
	private EditText etVerficationCode;
	private ButtonM btnSendVerficationCode;
	private EditText etPassword;
	private EditText etPasswordRepeat;
	private ButtonM btnSure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_register);
		
		init();
		initData();
	}

	@Override
	protected void init() {
		// 实例化顶陆控件
		tbTitle = (TitleBarM) findViewById(R.id.tbm_Title);
		// 设置左侧按钮文本
		tbTitle.setLeftText("登录");
		// 设置左侧按钮背景图片
		tbTitle.setLeftBackImage(R.drawable.btn_back);
		// 设置左侧按钮背景图片（按下的效果）
		tbTitle.setLeftBackImageSeleted(R.drawable.btn_back_pressed);
		// 设置标题文本
		tbTitle.setTitleText("注册");
		// 顶陆左侧事件处理
		tbTitle.setOnClickLisenerL(new OnClickListenerL() {
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
		
		// 手机号码
		etTelephone = (EditText)findViewById(R.id.et_telephone);
		btnTelephone = (ButtonM)findViewById(R.id.btnm_telephone);
		btnTelephone.setFillet(true);
		btnTelephone.setTextSize(18);
		btnTelephone.setTextColori(Color.WHITE);
		btnTelephone.setBackColor(Color.rgb(255, 150, 0));
		btnTelephone.setBackColorSelected(Color.rgb(238, 140, 0));
		btnTelephone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both checks run locally before any service call: an empty number and a number
				// failing RegexM.isMobileTelephone are rejected with a toast.
				if (etTelephone.getText().toString().equals("")) {
					ToastM.showShort(RegisterActivity.this, "请输入手机号！");
					return;
				}

				if (!RegexM.isMobileTelephone(etTelephone.getText().toString())) {
					ToastM.showShort(RegisterActivity.this, "您输入的手机号格式不正确！");
					return;
				}

				new Thread(rnCheckTelephone).start();
			}
		});
		
	}

	@Override
	protected void initData() {
		
	}
	
	Runnable rnCheckTelephone = new Runnable() {
		
		@Override
		public void run() {
			Message msg = new Message();
			// The service returns an empty string when the number may be used. Any other text is
			// shown to the user as the reason.
			msg.what = 0;
			try {
				msg.obj = TwentyService.CreateTwentyService().checkTelephone(etTelephone.getText().toString());
			} catch (Exception e) {
				LogM.writeE("CheckTelephone", e);
				// A failure becomes a readable message, so the handler's else branch shows it
				// instead of moving on.
				msg.obj = "无法连接到服务器~~~";
			} finally {
				handler.sendMessage(msg);
			}
		}
	};
	
	Runnable rnSendTelephoneCode = new Runnable() {
		
		@Override
		public void run() {
			Message msg = new Message();
			// The handler has no case for what 1, so this result falls to default and is ignored.
			// On an exception obj stays null.
			msg.what = 1;
			try {
				msg.obj = TwentyService.CreateTwentyService().sendTelephoneCode(etTelephone.getText().toString());
			} catch (Exception e) {
				LogM.writeE("SendTelephoneCode", e);
			} finally {
				handler.sendMessage(msg);
			}
		}
	};
	
	Runnable rnRegister = new Runnable() {
		
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 2;
			try {
				// Sends the region currently in GlobalVariable.Region along with the number,
				// password and code.
				msg.obj = TwentyService.CreateTwentyService().register(etTelephone.getText().toString(), 
						etPassword.getText().toString(), GlobalVariable.Region, etVerficationCode.getText().toString());
			} catch (Exception e) {
				LogM.writeE("Register", e);
				// A connection failure again becomes non-empty text, so the user sees a toast and
				// the screen stays open.
				msg.obj = "无法连接到服务器~~~";
			} finally {
				handler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Bound to the activity's creating thread, so view changes in handleMessage run on the UI
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 0: // 判断手机号是否存在
				// The empty-string result is the only path that reveals the verification stage and
				// attaches its listeners.
				if (msg.obj.toString().equals("")) {
					rlTelephone = (RelativeLayout)findViewById(R.id.rl_telephone);
					rlTelephone.setVisibility(View.GONE);
					rlVerficationCode = (RelativeLayout)findViewById(R.id.rl_verfication_code);
					rlVerficationCode.setVisibility(View.VISIBLE);
					tvVerficationCode = (TextView)findViewById(R.id.tv_verfication_code);
					tvVerficationCode.setText("手机号："+etTelephone.getText().toString());
					etVerficationCode = (EditText)findViewById(R.id.et_verfication_code);
					btnSendVerficationCode = (ButtonM)findViewById(R.id.btnm_send_verfication_code);
					btnSendVerficationCode.setTextSize(18);
					btnSendVerficationCode.setTextColori(Color.WHITE);
					btnSendVerficationCode.setBackColor(Color.rgb(0, 156, 255));
					btnSendVerficationCode.setBackColorSelected(Color.rgb(0, 140, 229));
					btnSendVerficationCode.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new Thread(rnSendTelephoneCode).start();
							// Each click sends a code and starts a 99000 ms countdown ticking
							// every 1000 ms, which is 99 one-second ticks on the send button.
							TimeCountM timerCount = new TimeCountM(99000L, 1000L, btnSendVerficationCode);
							timerCount.start();
						}
					});
					etPassword = (EditText)findViewById(R.id.et_password);
					etPasswordRepeat = (EditText)findViewById(R.id.et_password_repeat);
					btnSure = (ButtonM)findViewById(R.id.btnm_sure);
					btnSure.setFillet(true);
					btnSure.setTextSize(18);
					btnSure.setTextColori(Color.WHITE);
					btnSure.setBackColor(Color.rgb(255, 150, 0));
					btnSure.setBackColorSelected(Color.rgb(238, 140, 0));
					btnSure.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (etVerficationCode.getText().toString().equals("")) {
								ToastM.showShort(RegisterActivity.this, "请输入验证码！");
								return;
							}
							
							if (etPassword.getText().toString().equals("")) {
								ToastM.showShort(RegisterActivity.this, "密码不能为空！");
								return;
							}
							
							// Both password fields must match exactly, character for character.
							if (!etPassword.getText().toString().equals(etPasswordRepeat.getText().toString())) {
								ToastM.showShort(RegisterActivity.this, "两次输入的密码不一致！");
								return;
							}
							
							// The length bounds are inclusive: "abcde" (5) is rejected, "abcdef"
							// (6) passes, and 17 characters are rejected.
							if (etPassword.getText().toString().length() < 6
									|| etPassword.getText().toString().length() > 16) {
								ToastM.showShort(RegisterActivity.this, "密码长度应该在6-16位之间！");
								return;
							}
							
							new Thread(rnRegister).start();
						}
					});
				} else {
					ToastM.showShort(RegisterActivity.this, msg.obj.toString());
				}
				break;
			case 2: // 注册
				// Registration succeeded when the result is empty: the screen finishes and shows a
				// success toast. Other text is shown as the error.
				if (msg.obj.toString().equals("")) {
					RegisterActivity.this.finish();
					ToastM.showShort(RegisterActivity.this, "注册成功!");
				} else {
					ToastM.showShort(RegisterActivity.this, msg.obj.toString());
				}
				break;
			default:
				break;
			}
		}
	};
}
