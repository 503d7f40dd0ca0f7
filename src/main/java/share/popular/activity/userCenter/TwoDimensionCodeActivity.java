/*
 * Shows a static screen titled "扫我安装" whose content comes from its layout alone; the title bar's
 * left button closes it.
 */
package share.popular.activity.userCenter;

import android.os.Bundle;
import android.view.View;

import com.velberia.share_android_2.activitys.R;

import share.popular.activity.BaseActivity;
import share.popular.customcontrol.TitleBarM;

/**
 * 二维码扫描安装界面
 */
public class TwoDimensionCodeActivity extends BaseActivity{
	private TitleBarM tbTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_two_dimension_code);
		// 初始化控件
		init();
		// 加载后台数据
		initData();
	}
	
	@Override
	protected void init() {
		this.tbTitle = (TitleBarM) findViewById(R.id.tbm_Title);
		// 设置标题栏上返回按钮文本
		tbTitle.setLeftText("我的");
		// 设置左侧按钮背景图片
		tbTitle.setLeftBackImage(R.drawable.btn_back);
		// 设置左侧按钮点击背景图片
		tbTitle.setLeftBackImageSeleted(R.drawable.btn_back_pressed);
		// 设置标题栏文本内容
		tbTitle.setTitleText("扫我安装");
		// 设置标题栏左侧按钮点击事件
		tbTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}

	@Override
	protected void initData() {
		
	}
}
