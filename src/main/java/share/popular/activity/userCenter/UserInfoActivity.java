/*
 * Shows the user's profile. initData shows a loading dialog and starts rnGetUserInfo on a worker
 * thread, which stores the result in user and always posts message 0. The handler then copies the
 * fields into the text views on the main thread. The right title button opens
 * UserInfoModifyActivity and passes the loaded user in the bundle under the key "user".
 */
package share.popular.activity.userCenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.velberia.share_android_2.activitys.R;

import share.popular.activity.BaseActivity;
import share.popular.bean.user.User;
import share.popular.business.TwentyService;
import share.popular.customcontrol.TitleBarM;
import share.popular.dialog.LoadingDialog;
import share.popular.tools.LogM;

public class UserInfoActivity extends BaseActivity {
	private TextView tvName;
	private TextView tvQQ;
	private TextView tvTelephone;
	private TextView tvTruck;
	private TextView tvCompany;
	private TextView tvAddress;
	/**
	 * Null until the fetch returns, and still null if it throws. A tap on "修改" before then puts
	 * null in the bundle.
	 */
	private User user;
	private LoadingDialog loadingDialog;
	private TitleBarM tbTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		init();
		initData();
	}

	/**
	 * 初始化页面控件
	 */
	@Override
	protected void init() {
		this.tbTitle = (TitleBarM) findViewById(R.id.tbm_Title);
		tbTitle.setLeftText("我的");
		tbTitle.setLeftBackImage(R.drawable.btn_back);
		tbTitle.setLeftBackImageSeleted(R.drawable.btn_back_pressed);
		tbTitle.setTitleText("个人资料");
		tbTitle.setRightVisible(true);
		tbTitle.setRightText("修改");
		tbTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		tbTitle.setOnClickLisenerR(new TitleBarM.OnClickListenerR() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this,
						UserInfoModifyActivity.class);
				Bundle bundle = new Bundle();
				// The user is passed as a Serializable extra, so the modify screen gets its own
				// copy of the object rather than this field.
				bundle.putSerializable("user", user);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
		this.tvName = (TextView) findViewById(R.id.tv_name);
		this.tvQQ = (TextView) findViewById(R.id.tv_qq);
		this.tvTelephone = (TextView) findViewById(R.id.tv_telephone);
		this.tvTruck = (TextView) findViewById(R.id.tv_truck);
		this.tvCompany = (TextView) findViewById(R.id.tv_company);
		this.tvAddress = (TextView) findViewById(R.id.tv_address);

	}

	/**
	 * 加载后台数据
	 */
	@Override
	protected void initData() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.showDialog();
		new Thread(rnGetUserInfo).start();
	}

	/**
	 * 获取用户信息
	 */
	Runnable rnGetUserInfo = new Runnable() {
		public void run() {
			try {
				// Runs off the main thread, so only the field is set here; the views are filled in
				// the handler.
				user = TwentyService.CreateTwentyService().getUserInfo();
			} catch (Exception e) {
				LogM.writeE("GetUserInfo", e);
				return;
			} finally {
				// finally runs even after the catch returns, so the dialog always closes and the
				// handler is always reached.
				loadingDialog.disMissDialog();
				handler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * 消息处理器
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// When the fetch failed, user is null and the views keep their layout text.
			if (user != null) {
				tvName.setText(user.getName());
				tvQQ.setText(user.getQq());
				tvTelephone.setText(user.getMobileTelephone());
				tvTruck.setText(user.getTruckNo());
				tvCompany.setText(user.getCompany());
				tvAddress.setText(user.getAddress());
			}
		}
	};
}
