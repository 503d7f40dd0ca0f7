/*
 * Small menu screen with change, delete and back buttons, all handled by one shared
 * ChooseItemClickListener.
 */
package com.velberia.share_android_2.activitys.usualway;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.velberia.share_android_2.activitys.R;

public class ChooseItemDealWayActivity extends Activity{
	Button changeButton,deleteButton,backButton;
	/**
	 * 112 and 111 equal UsualWayActivity's requestChangeCode and requestDeleteCode, which that
	 * activity compares with the result code in onActivityResult; each pair must stay equal.
	 */
	public int requestChangeCode=112;//修改常跑线路请求码
	public int requestDeleteCode=111;//删除常跑线路请求码
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Sets the enter and exit animations for leaving this screen.
		overridePendingTransition(R.anim.anim_in_up_alpha, R.anim.anim_out_down_alpha);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chooseitemdealway);
		
		changeButton=(Button) findViewById(R.id.bt_changeit);
		deleteButton=(Button) findViewById(R.id.bt_deleteit);
		backButton=(Button) findViewById(R.id.bt_back);
		
		ChooseItemClickListener listener=new ChooseItemClickListener(this);
		changeButton.setOnClickListener(listener);
		deleteButton.setOnClickListener(listener);
		backButton.setOnClickListener(listener);
		
	}
}
