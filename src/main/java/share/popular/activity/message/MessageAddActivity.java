/*
 * Lets a signed-in user write a message and publish it through TwentyService. Each text change
 * updates the remaining-character hint and toggles the publish button. A click either sends
 * visitors to the login screen or shows a loading dialog and runs rnAddMessage on a new thread.
 * That runnable hands the server reply to hlAddMessage on the main thread. The handler parses the
 * JSON, reports the outcome, and on success either opens the message list or returns RESULT_OK,
 * depending on the type read in initData.
 */
package share.popular.activity.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velberia.share_android_2.activitys.R;

import org.json.JSONObject;

import share.popular.activity.BaseActivity;
import share.popular.activity.login.LoginActivity;
import share.popular.activity.userCenter.PublishRecordActivity;
import share.popular.business.TwentyService;
import share.popular.business.VerifyCode;
import share.popular.cache.GlobalVariable;
import share.popular.customcontrol.ButtonM;
import share.popular.customcontrol.TitleBarM;
import share.popular.dialog.LoadingDialog;
import share.popular.tools.LogM;
import share.popular.tools.SharePreferencesM;
import share.popular.tools.ToastM;

public class MessageAddActivity extends BaseActivity {

	private TitleBarM tbTitle;
	private EditText etContent;
	private ButtonM btnAdd;
	private TextView tvMaxLength;
	/**
	 * type is sent with the message and also chooses where the screen goes after a successful
	 * publish.
	 */
	private int type = 0;// 发布类型，0时发布后跳转到信息列表

	/**
	 * A new dialog is created on each accepted click, and hlAddMessage dismisses it whatever the
	 * outcome.
	 */
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up every view by id.
		this.setContentView(R.layout.activity_message_add);
		this.init();
		this.initData();
	}

	@Override
	protected void init() {
		tbTitle = (TitleBarM) findViewById(R.id.tbm_Title);
		tbTitle.setLeftText("首页");
		tbTitle.setLeftBackImage(R.drawable.btn_back);
		tbTitle.setLeftBackImageSeleted(R.drawable.btn_back_pressed);
		tbTitle.setTitleText("发布信息");
		tbTitle.setRightVisible(true);
		tbTitle.setRightText("发布记录");

		tbTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tbTitle.setOnClickLisenerR(new TitleBarM.OnClickListenerR() {

			@Override
			public void onClick(View v) {
				MessageAddActivity.this
						.startActivity(new Intent(MessageAddActivity.this,
								PublishRecordActivity.class));
			}
		});

		etContent = (EditText) findViewById(R.id.et_message_content);
		// The watcher uses tvMaxLength and btnAdd, which are assigned further down; this works
		// because it only fires on later text changes, after init has finished.
		etContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int arg1, int arg2,
					int arg3) {
				// The remaining count is 60 minus the current length, so 45 typed characters show
				// 15.
				tvMaxLength.setText("还可以输入" + (60 - text.length()) + "个字");
				// Empty text greys the button and disables it, so an empty message cannot be
				// submitted from this button.
				if (text.length() > 0) {
					btnAdd.setBackColor(getResources().getColor(
							R.color.mainColor));
					btnAdd.setEnabled(true);
				} else {
					btnAdd.setBackColor(getResources().getColor(
							R.color.textSelected));
					btnAdd.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		tvMaxLength = (TextView) findViewById(R.id.tv_max_length);
		btnAdd = (ButtonM) findViewById(R.id.btnm_message_add);
		btnAdd.setFillet(true);
		// The button starts with the same grey the watcher uses for empty text.
		btnAdd.setBackColor(getResources().getColor(R.color.textSelected));
		btnAdd.setTextColori(Color.WHITE);
		btnAdd.setTextColorSelected(getResources().getColor(
				R.color.textSelected));
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A missing flag is read as true, so a user with no stored state is treated as a
				// visitor.
				Boolean isVistor = (Boolean) SharePreferencesM.get(
						MessageAddActivity.this, "isVistor", true);
				if (isVistor) {
					ToastM.showShort(MessageAddActivity.this, "请先登录");
					Intent intent = new Intent(MessageAddActivity.this,
							LoginActivity.class);
					intent.putExtra("visitorLoginSuccess", 1);
					MessageAddActivity.this.startActivity(intent);
				} else {
					// 加载中dialog
					loadingDialog = new LoadingDialog(MessageAddActivity.this);
					loadingDialog.showDialog();
					// The request runs off the main thread, and its reply comes back through
					// hlAddMessage.
					new Thread(rnAddMessage).start();
				}
			}
		});
	}

	@Override
	protected void initData() {
		// Type 0, also used when the extra is absent, opens the message list after success. Any
		// other value returns RESULT_OK to the caller.
		type = getIntent().getIntExtra("type", 0);
	}

	Runnable rnAddMessage = new Runnable() {
		@Override
		public void run() {
			// msg is sent in finally even when the request throws, leaving obj unset; parsing it
			// then throws, the error is logged, and the dialog is still dismissed.
			Message msg = new Message();
			try {
				msg.obj = TwentyService.CreateTwentyService().addMessage(
						etContent.getText().toString(),
						type,
						GlobalVariable.Region);
			} catch (Exception e) {
				LogM.writeE("AddMessage", e);
			} finally {
				hlAddMessage.sendMessage(msg);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler hlAddMessage = new Handler() {
		public void handleMessage(Message msg) {
			try {
				JSONObject jo = new JSONObject(msg.obj.toString());
				if (jo != null) {
					// A false "state" is reported as a server connection problem; true moves on to
					// content validation.
					if (jo.getBoolean("state")) {
						String validate = VerifyCode.verifyMessageCode(jo
								.getString("error"));
						// Only an empty result from the verifier counts as success; any other
						// result reports the content as badly formatted.
						if (validate.equals("")) {
							if (type == 0) {
								// The result's "value" is parsed to an int, e.g. "3" gives 3, and
								// passed on as the list's type.
								JSONObject joResult = new JSONObject(
										jo.getString("result"));
								Intent intent = new Intent(
										MessageAddActivity.this,
										MessageActivity.class);
								intent.putExtra("type",
										Integer.parseInt(joResult
												.getString("value")));
								MessageAddActivity.this.startActivity(intent);
							} else {
								MessageAddActivity.this.setResult(RESULT_OK);
							}
							// Both branches finish the editor once the message is published.
							MessageAddActivity.this.finish();
							ToastM.showShort(MessageAddActivity.this, "信息发布成功!");
						} else {
							ToastM.showShort(MessageAddActivity.this,
									"发布的信息内容不符合格式要求");
						}
					} else {
						ToastM.showShort(MessageAddActivity.this, "服务器连接异常，请稍后重试!");
					}
				}
			} catch (Exception e) {
				LogM.writeE("AddMessage", e);
			} finally {
				// This runs in finally, so the dialog closes on success, on rejection and on
				// exception.
				loadingDialog.disMissDialog();
			}
		}
	};
}
