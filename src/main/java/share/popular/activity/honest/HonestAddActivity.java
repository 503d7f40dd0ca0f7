/*
 * Collects a written review and posts it to the server off the UI thread. The add button runs
 * validate, shows a loading dialog and starts rnAddHonest on a new thread. That runnable calls
 * addHonest with the login id, the code for the chosen spinner entry, both texts and the region.
 * It then closes the dialog and posts the result to handler, which finishes the screen on success
 * or shows a network error.
 */
package share.popular.activity.honest;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.velberia.share_android_2.activitys.R;

import share.popular.activity.BaseActivity;
import share.popular.business.TwentyService;
import share.popular.cache.GlobalVariable;
import share.popular.cache.UserCache;
import share.popular.customcontrol.ButtonM;
import share.popular.customcontrol.TitleBarM;
import share.popular.dialog.LoadingDialog;
import share.popular.tools.LogM;
import share.popular.tools.ToastM;

public class HonestAddActivity extends BaseActivity {

	private TitleBarM tbTitle;
	private EditText etTitle;
	private EditText etContent;
	private Spinner spType;
	private ButtonM btnAdd;
	// server-side type codes, in the order of the spinner entries
	private static final int[] honestType = { 2, 3, 4, 1 };
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_honest_add);
		init();
		initData();
	}

	@Override
	protected void init() {
		tbTitle = (TitleBarM) findViewById(R.id.tbm_Title);
		tbTitle.setLeftText("信誉榜");
		tbTitle.setLeftBackImage(R.drawable.btn_back);
		tbTitle.setLeftBackImageSeleted(R.drawable.btn_back_pressed);
		tbTitle.setTitleText("我要点评");
		tbTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {

			@Override
			public void onClick(View v) {
				HonestAddActivity.this.finish();
			}
		});
		etTitle = (EditText) findViewById(R.id.et_title);
		etContent = (EditText) findViewById(R.id.et_content);

		spType = (Spinner) findViewById(R.id.sp_type);
		// This local string array shadows the static code table only inside init; the runnable
		// still reads the int codes.
		final String[] honestType = getResources().getStringArray(
				R.array.honestType);
		ArrayAdapter<String> honestTypeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, honestType);
		honestTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spType.setAdapter(honestTypeAdapter);

		btnAdd = (ButtonM) findViewById(R.id.btnm_add);
		btnAdd.setFillet(true);
		btnAdd.setBackColor(getResources().getColor(R.color.mainColor));
		btnAdd.setTextColori(Color.WHITE);
		btnAdd.setTextColorSelected(getResources().getColor(R.color.textSelected));
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (validate()) {
					// Each valid press creates a new dialog and stores it in the field, and the
					// worker dismisses whichever dialog the field holds when it finishes.
					loadingDialog=new LoadingDialog(HonestAddActivity.this);
					loadingDialog.showDialog();
					new Thread(rnAddHonest).start();
				}
			}
		});
	}

	Runnable rnAddHonest = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			// arg1 keeps its default of 0 when addHonest throws.
			msg.what = 0;
			try {
				msg.arg1 = TwentyService.CreateTwentyService().addHonest(
						UserCache.userModel.getLoginId(),
						honestType[spType.getSelectedItemPosition()],
						etTitle.getText().toString(),
						etContent.getText().toString(), GlobalVariable.Region);
			} catch (Exception e) {
				LogM.writeE("AddHonest", e);
			} finally {
				// Because these calls sit in finally, the dialog closes and the handler gets a
				// message even when the call fails.
				loadingDialog.disMissDialog();
				handler.sendMessage(msg);
			}
		}
	};

	@Override
	protected void initData() {
	}

	private boolean validate() {
		boolean isValid = false;
		// Only an exact empty string is rejected, so text made only of spaces passes; the title is
		// checked first, and only the first empty field is reported.
		if (etTitle.getText().toString().equals("")) {
			ToastM.showShort(this, "公司名称或车主信息不能为空!");
		} else if (etContent.getText().toString().equals("")) {
			ToastM.showShort(this, "点评内容不能为空!");
		} else {
			isValid = true;
		}
		return isValid;
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Only a result of 1 counts as success; any other value, including the 0 left by
				// an exception, shows the connection error.
				if (msg.arg1 == 1) {
					ToastM.showShort(HonestAddActivity.this, "点评成功，已提交到互助网!");
					HonestAddActivity.this.finish();
				} else {
					ToastM.showShort(HonestAddActivity.this, "服务器连接异常,请检查您的网络...");
				}
				break;
			default:
				break;
			}
		}
	};
}
