/*
 * Base push receiver that keeps the two preference files the activities use. Each is loaded from a
 * Context on first request and cached in the instance. getSharedPrefs takes its file name from the
 * SharedActivitys entry of the Activitys file. The callback overrides do nothing except one, which
 * logs its error code and request id.
 */
package com.velberia.share_android_2.backstage.customs.stacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.List;

/**
 * 
 *<p/>
 *类描述: 接收Push消息及相关通知消息的基类
 */
public class AbstractBaiduPushRecever extends FrontiaPushMessageReceiver {
	public SharedPreferences sharedPrefs;
	public SharedPreferences activityPrefs;
	
	public SharedPreferences getSharedPrefs(Context context){
		// Once cached, the same object is returned even if SharedActivitys later changes. A
		// changed file name is seen only by a new receiver instance.
		if(sharedPrefs == null){
			activityPrefs = getActivityPrefs(context);
	    	sharedPrefs = context.getSharedPreferences(activityPrefs.getString("SharedActivitys", ""), Context.MODE_PRIVATE);
		}
    	
    	return sharedPrefs;
	}
	
	/**
	 * 获得保存断面账号信息文件信息
	 * @param context
	 * @return
	 */
	public SharedPreferences getActivityPrefs(Context context){
		if(activityPrefs == null){
			activityPrefs = context.getSharedPreferences("Activitys", Context.MODE_PRIVATE);	
		}
		return activityPrefs;
	}
	
	@Override
	public void a(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
	}

	@Override
	public void a(Context context, String message,
			String customContentString) {
	}

	@Override
	public void a(Context context,
			String title, String description, String customContentString) {
	}

	@Override
	public void a(Context context, int errorCode,
			List firstTags, List secondTags, String requestId) {
	}

	@Override
	public void a(Context context, int errorCode,
			List tags, String requestId) {
	}

	@Override
	public void b(Context context, int errorCode,
			List firstTags, List secondTags, String requestId) {
	}

	@Override
	public void a(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		Log.d(a, responseString);
	}
}
