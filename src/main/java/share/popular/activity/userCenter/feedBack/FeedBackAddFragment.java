/*
 * Lets the user write feedback and submit it together with the current region. The submit button
 * starts grey and disabled, and a TextWatcher enables it only while the box holds at least one
 * character. A visitor who taps it is sent to the login page instead. Otherwise a blank text is
 * refused, and any other text is sent on a new thread by rnAdd, whose result hlAdd reports on the
 * main thread.
 */
package share.popular.activity.userCenter.feedBack;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velberia.share_android_2.activitys.R;

import org.json.JSONObject;

import share.popular.activity.login.LoginActivity;
import share.popular.business.TwentyService;
import share.popular.business.VerifyCode;
import share.popular.cache.GlobalVariable;
import share.popular.customcontrol.ButtonM;
import share.popular.dialog.LoadingDialog;
import share.popular.tools.LogM;
import share.popular.tools.SharePreferencesM;
import share.popular.tools.ToastM;

/**
 * 意见反馈 提交意见
 * 
 */
public class FeedBackAddFragment extends Fragment {

	private FragmentActivity mActivity;

	private EditText etFeedBack;// 意见反馈
	private ButtonM btnAdd;// 提交按钮

	private LoadingDialog loadingDialog;// 加载进度条

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are looked up later in onActivityCreated through the activity, not through this
		// returned view.
		return inflater.inflate(R.layout.fragment_feedback_add, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActivity = getActivity();

		initView();
	}

	private void initView() {

		// 意见内容
		etFeedBack = (EditText) mActivity.findViewById(R.id.et_feedback);
		etFeedBack.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Length counts spaces, so a text of only spaces enables the button; the click
				// handler catches that case with trim.
				if (s.length() > 0) {
					btnAdd.setBackColor(getResources().getColor(R.color.mainColor));
					btnAdd.setEnabled(true);
				} else {
					btnAdd.setBackColor(getResources().getColor(R.color.textSelected));
					btnAdd.setEnabled(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 提交按钮
		btnAdd = (ButtonM) mActivity.findViewById(R.id.btnm_add);
		btnAdd.setFillet(true);
		// Disabled to match the empty text box until the watcher sees text.
		btnAdd.setEnabled(false);
		btnAdd.setBackColor(getResources().getColor(R.color.textSelected));
		btnAdd.setTextColori(Color.WHITE);
		btnAdd.setTextColorSelected(getResources().getColor(R.color.textSelected));
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The visitor flag defaults to true, so a user for whom it was never saved is
				// treated as a visitor and sent to log in.
				if ((Boolean) SharePreferencesM.get(mActivity, "isVistor", true) == true) {
					ToastM.showShort(mActivity, "请先登录");

					Intent intent = new Intent(mActivity, LoginActivity.class);
					intent.putExtra("visitorLoginSuccess", 1);
					startActivity(intent);
				} else {
					if (etFeedBack.getText().toString().trim().equals("")) {
						ToastM.showShort(mActivity, "请输入反馈意见");
					} else {
						loadingDialog = new LoadingDialog(mActivity);
						loadingDialog.setLoadingText("正在提交，请稍后...");
						loadingDialog.showDialog();
						new Thread(rnAdd).start();
					}
				}
			}
		});
	}

	/**
	 * hlAdd is triggered from finally, whether addFeedBack returned or threw: with 0 when the
	 * server took the feedback, which thanks the user and closes the page, else with 1.
	 */
	private Runnable rnAdd = new Runnable() {

		@Override
		public void run() {
			int what = 1;
			try {
				// 调用业务逻辑. No reply ("" when the network fails) is no JSON and throws.
				JSONObject jo = new JSONObject(TwentyService.CreateTwentyService().addFeedBack(
						etFeedBack.getText().toString().trim(), GlobalVariable.Region));
				// Success needs both state true and an error code that verifyServiceCode maps to
				// an empty string; state true with a non-empty mapped message still reports 1.
				if (jo.getBoolean("state") && VerifyCode.verifyServiceCode(jo.getString("error")).equals(""))
					what = 0;

			} catch (Exception e) {
				LogM.writeE("AddFeedBack", e);
			} finally {
				hlAdd.sendEmptyMessage(what);
				loadingDialog.disMissDialog();
			}

		}
	};

	@SuppressLint("HandlerLeak")
	Handler hlAdd = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A failure keeps the page and its text, so the user can submit again.
			if (msg.what != 0) {
				ToastM.showShort(mActivity, "提交失败，请稍后重试！");
				return;
			}
			ToastM.showShort(mActivity, "感谢你的意见!");

			// Finishing the host activity closes all three feedback tabs, not only this page.
			mActivity.finish();
		}
	};
}
