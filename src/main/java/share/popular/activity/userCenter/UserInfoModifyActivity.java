/*
 * Lets the signed-in user edit nickname, QQ, plate number, company and address, then sends them to
 * the server. onCreate first looks up the title bar and fields in init, then initData fills the
 * fields from the User passed in the intent under "user". The right title button runs verify on
 * the main thread. When verify passes, a loading dialog is shown and rnModifyUserInfo sends the
 * trimmed values and the cached user id on a new thread, and handler shows the outcome as a toast
 * on the main thread.
 */
package share.popular.activity.userCenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.velberia.share_android_2.activitys.R;

import share.popular.activity.BaseActivity;
import share.popular.bean.user.User;
import share.popular.business.TwentyService;
import share.popular.cache.UserCache;
import share.popular.customcontrol.TitleBarM;
import share.popular.dialog.LoadingDialog;
import share.popular.tools.LogM;
import share.popular.tools.ToastM;

/**
 * 修改车主信息
 *
 */

public class UserInfoModifyActivity extends BaseActivity {

	private TitleBarM tbTitle;// 标题栏
	private EditText etName;// 昵称
	private EditText etQQ;// QQ
	private EditText etTruck;// 车牌
	private EditText etCompany;// 公司
	private EditText etAddress;// 常住地址

	private User user;// 当前登录用户
	private LoadingDialog loadingDialog;// 加载进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_modify);

		// init must run before initData, because initData writes into the EditText fields that
		// init looks up.
		init();

		initData();
	}

	@Override
	protected void init() {
		// 标题栏
		tbTitle = (TitleBarM) findViewById(R.id.tbm_Title);
		// 左边文字和背景
		tbTitle.setLeftText("返回");
		tbTitle.setLeftBackImage(R.drawable.btn_back);
		tbTitle.setLeftBackImageSeleted(R.drawable.btn_back_pressed);

		// 标题
		tbTitle.setTitleText("修改个人资料");

		// 右边文字
		tbTitle.setRightVisible(true);
		tbTitle.setRightText("保存");
		// 点击
		tbTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
			@Override
			public void onClick(View view) {
				// 返回
				finish();
			}
		});
		tbTitle.setOnClickLisenerR(new TitleBarM.OnClickListenerR() {
			@Override
			public void onClick(View view) {
				// 发送请求
				if (verify()) {
					// Each tap that passes verify makes a new dialog and starts another request
					// thread.
					loadingDialog = new LoadingDialog(UserInfoModifyActivity.this);
					loadingDialog.showDialog();
					new Thread(rnModifyUserInfo).start();
				}

			}
		});

		etName = (EditText) findViewById(R.id.et_name);
		etQQ = (EditText) findViewById(R.id.et_qq);
		etTruck = (EditText) findViewById(R.id.et_truck);
		etCompany = (EditText) findViewById(R.id.et_company);
		etAddress = (EditText) findViewById(R.id.et_address);
	}

	@Override
	protected void initData() {
		// 取出参数
		user = (User) getIntent().getSerializableExtra("user");
		// With no "user" extra the fields stay empty, and verify still demands the three required
		// ones before saving.
		if (user != null) {
			etName.setText(user.getName());
			etQQ.setText(user.getQq());
			etTruck.setText(user.getTruckNo());
			etCompany.setText(user.getCompany());
			etAddress.setText(user.getAddress());
		}
	}

	/**
	 * 修改用户资料
	 */
	Runnable rnModifyUserInfo = new Runnable() {
		@Override
		public void run() {
			// The message is sent from finally, so the handler always gets either the service's
			// reply or the failure text set in catch.
			Message msg = new Message();
			try {
				// 调用业务逻辑
				msg.obj = TwentyService.CreateTwentyService().modifyUserInfo(etName.getText().toString().trim(),
						etQQ.getText().toString().trim(), etTruck.getText().toString().trim(),
						etCompany.getText().toString().trim(), etAddress.getText().toString().trim(),
						UserCache.userModel.getUserId());

			} catch (Exception e) {
				LogM.writeE("ModifyUserInfo", e);
				// The handler toasts any text other than "" as the failure.
				msg.obj = "修改失败，请稍后重试！";
			} finally {
				handler.sendMessage(msg);
				loadingDialog.disMissDialog();
			}

		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 修改成功，反之
			if (msg.obj.toString().equals("")) {
				ToastM.showShort(UserInfoModifyActivity.this, "修改成功！");
			} else {
				ToastM.showShort(UserInfoModifyActivity.this, msg.obj.toString());
			}
		}
	};

	/**
	 * 验证昵称、QQ号和车牌号
	 *
	 * @return 是否通过
	 */
	private boolean verify() {
		// Checks run in the order nickname, QQ, plate, and only the first empty one is reported;
		// company and address may stay empty.
		boolean isPass = false;

		// 昵称验证
		if (etName.getText().toString().trim().equals("")) {
			ToastM.showShort(this, "昵称不允许为空!");
			return isPass;
		}
		// qq验证
		else if (etQQ.getText().toString().trim().equals("")) {
			ToastM.showShort(this, "QQ号不允许为空!");
			return isPass;
		}
		// 车牌号验证
		else if (etTruck.getText().toString().trim().equals("")) {
			ToastM.showShort(this, "车牌号不允许为空!");
			return isPass;
		} else {
			isPass = true;
		}

		return isPass;
	}

}
