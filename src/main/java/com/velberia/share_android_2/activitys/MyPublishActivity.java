/*
 * Runs a publish query for the stored login user and keeps the screen's state in public fields.
 * onCreate sets the layout, looks up the views, shows the progress dialog and starts a
 * PublishLoadThread. loadPublishResult calls PublishService.queryPublish with the stored id and
 * the decrypted password and keeps the outcome in publishResult. PublishService, MyPublishHandler
 * and PublishLoadThread are each built with this activity, so they can reach its fields. onDestroy
 * raises stopped and removes the tasks' queued posts from uiHandler before dropping it, and
 * onResume relabels the back button when the caller passed from=addPublish.
 */
package com.velberia.share_android_2.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velberia.share_android_2.backstage.customs.adapter.MyPublishAdapter;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.handler.mypublish.MyPublishHandler;
import com.velberia.share_android_2.backstage.thread.mypublish.PublishLoadThread;
import com.velberia.share_android_2.backstage.thread.mypublish.PublishReloadThread;
import com.velberia.share_android_2.core.bean.message.PublishRequest;
import com.velberia.share_android_2.core.bean.message.PublishResult;
import com.velberia.share_android_2.core.service.message.PublishService;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 我的发布
 */
public class MyPublishActivity extends AbstractActivity implements View.OnClickListener {
	
	/** 返回按钮 **/
	public Button backButton;
	/** 查询结果显示 **/
	public TextView resultText;
	/** 发布列表 **/
	public ListView publishList;

	/** 数据处理服务 **/
	public PublishService publishHandler = new PublishService(this);
	/** UI处理handler **/
	public MyPublishHandler uiHandler = new MyPublishHandler(this);

	/** 发布请求信息 **/
	public PublishRequest publishRequest;
	/** 发布返回信息 **/
	public PublishResult publishResult;

	/** 发布列表适配器 **/
	public MyPublishAdapter publishAdapter;

	/** 当前显示页 **/
	public int pageIndex = 0;

	/** 后台查询线程 **/
	public PublishLoadThread loadTask;
	/** 后台加载线程 **/
	public PublishReloadThread reloadTask;

	/**
	 * Must run after setContentView, because findViewById only finds views in the content already
	 * set; onCreate calls it in that order.
	 */
	public void initViews() {
		resultText = (TextView) findViewById(R.id.tv_my_publish_result);
		publishList = (ListView) findViewById(R.id.lv_share_message_my_publish);
		backButton = (Button) findViewById(R.id.bt_back);
	}

	/**
	 * 获得我的发布信息
	 * 
	 * @throws ParserConfigurationException
	 * @throws IOException
	 * @throws SAXException
	 */
	public void loadPublishResult() throws IOException, ParserConfigurationException, SAXException {
		// Sends the stored login id and the stored password after des.decrypt; either falls
		// back to an empty string when nothing is stored, and the query still runs.
		publishResult = publishHandler.queryPublish(sharedPrefs.getString("loginUserId", ""), 
				des.decrypt(sharedPrefs.getString("loginPassword", "")));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// 关闭当前Activity，与打开当前Activity时图片过渡动作对应
		overridePendingTransition(R.anim.anim_in_lefttoright_alpha, R.anim.anim_out_lefttoright_alpha);
	}

	/**
	 * 页面点击事件处理方法
	 */
	@Override
	public void onClick(View v) {
		// Only bt_back is handled; a click from any other view id falls through with no action.
		switch (v.getId()) {
		// 返回
		case R.id.bt_back:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置对应的页面显示Layout
		setContentView(R.layout.activity_my_publish);
		// 显示进度
		progressDialog.show(this);
		// 初始化页面显示的子视图
		initViews();
		
		// stopped is cleared just before the load thread starts and raised again in onDestroy, so
		// the flag marks whether this screen's background work is meant to go on.
		stopped = false;
		loadTask = new PublishLoadThread(this);
		loadTask.start();
	}
	
	@Override
	protected void onDestroy() {
		// 标记后台任务停止
		stopped = true;
		// 释放任务空间
		if (loadTask != null) {
			// removeCallbacks drops any posts of this task still queued on uiHandler, so it has to
			// run while uiHandler is still set, before it is nulled below.
			uiHandler.removeCallbacks(loadTask);
			loadTask = null;
		}
		if (reloadTask != null) {
			uiHandler.removeCallbacks(reloadTask);
			loadTask = null;
		}
		if (uiHandler != null) {
			uiHandler = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 获得上一个Activity传递的参数
		String from = getIntent().getStringExtra("from");
		// getStringExtra returns null when the extra is absent, so the null check must come before
		// equals; only the exact value addPublish changes the label.
		if (from != null && from.equals("addPublish")) {
			backButton.setText(R.string.pinxiang);
		}
	}
}
