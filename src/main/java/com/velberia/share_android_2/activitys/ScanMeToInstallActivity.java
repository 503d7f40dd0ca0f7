/*
 * Displays a static install page; the back button and the back key both close it with a
 * left-to-right slide.
 */
package com.velberia.share_android_2.activitys;

import android.os.Bundle;
import android.view.View;

import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;

/**
 * @funcn 安装页面
 */
public class ScanMeToInstallActivity extends com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanme_toinstall);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:// 返回
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * @funcn 物理返回键监听
	 * @return 无
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Requested after super.onBackPressed so it replaces the default exit transition.
		overridePendingTransition(R.anim.anim_in_lefttoright_alpha, R.anim.anim_out_lefttoright_alpha);
	}
	
}
