/*
 * Shows a questionnaire invitation whose accept button opens WebViewActivity with the Url extra
 * this page received, and whose back-button label depends on whether the caller came from the user
 * center. Back, the back button and the later button all show a notice dialog whose only button is
 * handled by QuestionnairCloseListener.
 */
package com.velberia.share_android_2.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velberia.share_android_2.backstage.customs.dialog.ConfirmDialog;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.customs.stacks.ActivityStack;

public class QuestionnairActivity extends AbstractActivity{
	private String url = "";
	private Button backButton;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_questionnair);  
        initViews();
        // url is replaced by the extra, which is null when the caller sent no Url.
        url = getIntent().getStringExtra("Url");
    } 
	
	
	public void initViews() {
		backButton = (Button) findViewById(R.id.bt_back);
		// Only a userCenter extra of exactly 1 picks the user-center label; a missing extra reads
		// as 0.
		if(getIntent().getIntExtra("userCenter", 0)==1){//来自个人中心
			backButton.setText(R.string.action_user_center);
		}else{
			backButton.setText(R.string.pinxiang);
		}
	}
	
	@Override
	public void onBackPressed() {
		ConfirmDialog dialog;
		// 物理返回键退出
		dialog = new ConfirmDialog(QuestionnairActivity.this);
		dialog.setMessage("您选择下次再答题拿奖\n下次您可以在\"个人中心\"参与活动\n祝您工作顺利、生活愉快。");
		dialog.setTitle("提示");
		dialog.setPositiveButton("我知道了",
				new QuestionnairCloseListener(this));
		dialog.create().show();
	}

	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
		case R.id.xiaciqiang:
			onBackPressed();
			break;
		case R.id.qiangdajiang:
			Intent intent = new Intent(QuestionnairActivity.this, WebViewActivity.class);
			intent.putExtra("Url", url);
			startActivity(intent);
			// The page is taken off ActivityStack right after WebViewActivity is started.
			ActivityStack.getInstance().removeActivity(QuestionnairActivity.this);
			break;
		default:
			break;
		}
	}
}
