/*
 * Shows two push-subscription switches, one for the foreground and one for the background, with
 * their states read from shared preferences. initViews finds the views and calls applySettings to
 * set the checkboxes and tip texts. Only then does it attach the change listeners, so restoring
 * the stored state does not fire them. The back button's label comes from the caller's backName
 * extra.
 */
package com.velberia.share_android_2.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;

/**
 * @funcn 设置页面
 */
public class SettingActivity extends AbstractActivity {
	public CheckBox pushCheck, backgroundPushCheck;
	public LinearLayout backgroundLayout;
	public Button backButton;
	public TextView pushTipText, backgroundTipText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initViews();
	}

	/**
	 * 初始化控件
	 * */
	public void initViews() {
		backButton = (Button) findViewById(R.id.bt_back);
		pushTipText = (TextView) findViewById(R.id.tv_subscribe_push_tip);
		pushCheck = (CheckBox) findViewById(R.id.cb_subscribe_push_state);
		backgroundLayout = (LinearLayout) findViewById(R.id.ll_subscribe_push_background);
		backgroundTipText = (TextView) findViewById(R.id.tv_subscribe_push_tip_background);
		backgroundPushCheck = (CheckBox) findViewById(R.id.cb_subscribe_push_state_background);
		
		applySettings();
		
		pushCheck.setOnCheckedChangeListener(new SubscribePushCheckedListener(this));
		backgroundPushCheck.setOnCheckedChangeListener(new SubscribePushBackgroundCheckedListener(this));
	}
	
	/**
	 * @funcn 物理返回键监听
	 * @return 无
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * @funcn 各点击事件处理入口。
	 * @param v	:当前被点击的view。
	 * @return 无
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * @funcn 读取设置选项，并进行选项的展现配置设置
	 */
	private void applySettings() {
		// 返回键字样
		backButton.setText(getIntent().getStringExtra("backName"));
		
		// 前端推送
		boolean pushProperty = sharedPrefs.getBoolean("subscribePush", true);
		// subscribePush defaults to true, so a switch that was never saved shows as on, with the
		// close tip.
		pushCheck.setChecked(pushProperty);
		if (pushProperty){
			pushTipText.setText(getResources().getString(R.string.subscribe_push_close_tip));
			// The background row is only made visible here; when push is off it keeps whatever
			// visibility the layout gives it.
			backgroundLayout.setVisibility(View.VISIBLE);
		} else {
			pushTipText.setText(getResources().getString(R.string.subscribe_push_open_tip));
		}
		
		// 后端推送
		boolean backgroundPushProperty = sharedPrefs.getBoolean("subscribePushBackground", true);
		// Set from its own preference, which also defaults to true, whether or not its row is
		// visible.
		backgroundPushCheck.setChecked(backgroundPushProperty);
		if (backgroundPushProperty){
			backgroundTipText.setText(getResources().getString(R.string.subscribe_push_background_close_tip));
		} else {
			backgroundTipText.setText(getResources().getString(R.string.subscribe_push_background_open_tip));
		}
	}
}
