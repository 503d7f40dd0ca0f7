/*
 * Shows the user center screen with the bottom menu and two new-item markers, driven by string
 * flags in shared preferences. onResume shows each marker while its flag reads the Yes string, and
 * Yes is also the default when the key is missing. onClick writes No into a flag when its screen
 * is opened. onClick also handles exit, SMS sharing, account switching and navigation to the other
 * personal screens, and records analytics events for the first three. The slide-in transition is
 * applied after every click.
 */
package com.velberia.share_android_2.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velberia.share_android_2.activitys.creditlist.CreditListActivity;
import com.velberia.share_android_2.activitys.userinforaudit.UserInforAuditActivity;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractMenuActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人中心Activity
 */
public class UserCenterActivity extends AbstractMenuActivity implements
		View.OnClickListener {
	/**
	 * Shown while the hasNew and userInforNew flags, respectively, read Yes; onResume sets their
	 * visibility.
	 */
	public ImageView creditNewMessageIcon, collectNewMessageIcon;
	
	/**
	 * 初始化组件
	 */
	public void initViews() {
		creditNewMessageIcon = (ImageView) findViewById(R.id.iv_credit_new_message); // 信用额度最新信息图标
		collectNewMessageIcon = (ImageView) findViewById(R.id.iv_collect_new_message); // 收藏最新信息图标
		
	}

	@Override
	public void onClick(View v) {
		// The base class sees every click first; the switch below handles this screen's ids, and
		// an id it does not list reaches only the transition call at the end.
		super.onClick(v);
		switch (v.getId()) {
		// 点击安全退出
		case R.id.action_exit:
			MobclickAgent.onEvent(this, "安全退出");
			com.velberia.share_android_2.backstage.customs.dialog.CustomDialogBuilder builder = new com.velberia.share_android_2.backstage.customs.dialog.CustomDialogBuilder(
					this);
			builder.setMessage(R.string.exit_system_message);
			builder.setTitle(R.string.exit_system_title);
			builder.setPositiveButton(R.string.exit_system_positive,
					new UserCenterExitConfirmListener(this));
			builder.setNegativeButton(R.string.exit_system_negative,
					new UserCenterExitCancelListener(this));
			builder.create().show();
			break;

		// 点击短信分享
		case R.id.action_share:
			MobclickAgent.onEvent(this, "短信分享");
			// Opens an SMS composer with no recipient and the share text as the body.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", getResources().getString(R.string.action_share_sms));
			startActivity(intent);
			break;

		// 点击切换账号
		case R.id.action_change_account:
			MobclickAgent.onEvent(this, "切换账号");
			// Switching account resets paging to page 1 and clears loginRePass before opening
			// LoginActivity; this activity is then removed through the stack manager.
			prefsEditor = sharedPrefs.edit();
			prefsEditor.putInt("currentPager", 1); // 开启新账号，重置分页信息
			prefsEditor.putBoolean("loginRePass", false);
			prefsEditor.commit();
			intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			getStackManager().popActivity(this);
			break;

		// 我发布的
		case R.id.iv_menu_my_publish:
			intent = new Intent(this, MyPublishActivity.class);
			startActivity(intent);
			break;

		// 点击我的收藏
		case R.id.iv_menu_my_collection:
			intent = new Intent();
			intent.setClass(this, MyCollectionActivity.class);
			startActivity(intent);
			break;

		// 点击信用额度
		case R.id.bt_credit_list:
			// Opening the credit list marks its news as read, so the next onResume hides the
			// credit marker.
			prefsEditor = sharedPrefs.edit(); // 清除信用额度新消息标记
			prefsEditor.putString(getResources().getString(R.string.hasNew),
					getResources().getString(R.string.No));
			prefsEditor.commit();
			intent = new Intent(this, CreditListActivity.class);
			startActivity(intent);
			break;

		case R.id.bt_setting:
			intent = new Intent(this, SettingActivity.class);
			intent.putExtra("backName", getResources().getString(R.string.action_user_center));
			startActivity(intent);
			break;

		case R.id.bt_user_infor:
			// The same applies to user info: userInforNew becomes No, which hides the second
			// marker on the next resume.
			prefsEditor = sharedPrefs.edit();
			prefsEditor.putString("userInforNew", getResources().getString(R.string.No));
			prefsEditor.commit();
			intent = new Intent(this, UserInforActivity.class);
			startActivity(intent);
			break;
			
		// 拨打电话
		case R.id.tv_adapter_pile_makecall:
			// ACTION_CALL places the call at once, unlike ACTION_DIAL below, which opens the
			// dialer with the number filled in.
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "000-00000000"));
			startActivity(intent);
			break;
			
		// 点击反馈
		case R.id.tv_user_center_feedback:
			intent = new Intent(this, FeedBackActivity.class);
			startActivity(intent);
			break;

		// 点击呼叫客服
		case R.id.tv_user_center_service_tel:
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "000-00000000"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;

		// 扫码安装
		case R.id.tv_user_center_scantoinstall:
			intent = new Intent(this, ScanMeToInstallActivity.class);
			startActivity(intent);
			break;

		// 最新认证
		case R.id.tv_user_center_upload:
			intent = new Intent(this, UserInforAuditActivity.class);
			startActivity(intent);
			break;
		}
		// Runs after every click, including ids the switch does not handle.
		overridePendingTransition(R.anim.anim_in_righttoleft_alpha,
				R.anim.anim_out_righttoleft_alpha);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		setupBottomMenu(USER_CENTER_ACTIVITY);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();	
		// 判断最新状态图标显示
		// 信用额度最新状态图标显示
		if (sharedPrefs.getString(
				getResources().getString(R.string.hasNew),
				getResources().getString(R.string.Yes)).equals(
				getResources().getString(R.string.Yes))) { 
			// Missing flags default to Yes, so on a fresh install both markers show until their
			// screens have been opened.
			creditNewMessageIcon.setVisibility(View.VISIBLE);
		} else
			creditNewMessageIcon.setVisibility(View.GONE);
		// 收藏最新状态图标显示	
		if (sharedPrefs.getString("userInforNew", getResources().getString(R.string.Yes))
						.equals(getResources().getString(R.string.Yes))) {
			collectNewMessageIcon.setVisibility(View.VISIBLE);
		} else
			collectNewMessageIcon.setVisibility(View.GONE);
		// When both flags already read No, hasNew is written as No and the bottom menu is set up
		// again, so the menu is rebuilt after both flags are cleared.
		if ((sharedPrefs.getString(getResources().getString(R.string.hasNew), 
				getResources().getString(R.string.Yes))).equals(getResources()
				.getString(R.string.No))
				&& (sharedPrefs.getString("userInforNew", getResources()
						.getString(R.string.Yes))).equals(getResources()
						.getString(R.string.No))) {
			prefsEditor = sharedPrefs.edit();
			prefsEditor.putString(
					getResources().getString(R.string.hasNew),
					getResources().getString(R.string.No));
			prefsEditor.commit();

			setupBottomMenu(USER_CENTER_ACTIVITY);
		}
	}
}
