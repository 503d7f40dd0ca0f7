/*
 * Handles push-service callbacks. A successful bind saves the app, user and channel ids and starts
 * a login with the stored account, and a successful unbind blanks them. Messages are
 * DES-decrypted, parsed as JSON and routed by msgTag: 0 is a subscription notice, and 1 stores
 * splash-picture details and broadcasts an update. Subscription notices are deduplicated by msgId,
 * counted, and then either broadcast to an open subscription screen or shown as a notification.
 * Ids are kept through getSharedPrefs, while the count and picture data go through
 * getActivityPrefs.
 */
package com.velberia.share_android_2.backstage.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.a.a.c;
import com.velberia.control.Console;
import com.velberia.control.cryptography.DES;
import com.velberia.control.util.StringManage;
import com.velberia.share_android_2.activitys.R;
import com.velberia.share_android_2.backstage.customs.notifications.BackgroundNotification;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractBaiduPushRecever;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractMenuActivity;
import com.velberia.share_android_2.backstage.tasks.login.LoginThread;
import com.velberia.share_android_2.common.utils.AppStateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * classInfo: 百度push广播接收器
 * 
 */
public class PushMessageReceiver extends AbstractBaiduPushRecever {

	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		if (errorCode == 0) {
			// 绑定成功
			SharedPreferences preferences = getSharedPrefs(context);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("push_appid", appid);
			editor.putString("push_userId", userId);
			editor.putString("push_channelId", channelId);
			editor.commit();
			// The stored userTag, or an empty string if none was saved, becomes the only element
			// of the list passed to c.a.
			String userTag = getSharedPrefs(context).getString("userTag", "");
			List<String> tags = new ArrayList<String>();
			tags.add(userTag);
			c.a(context, tags);

            String loginUserName = getSharedPrefs(context).getString("loginUserId", "");
			// The saved password is DES-decrypted, and the new channelId and userId are passed to
			// LoginThread with the credentials.
			String password = new DES().decrypt(
					getSharedPrefs(context).getString("loginPassword", ""));
			new LoginThread(context, loginUserName, password, channelId, userId).start();
		}
	}

	@Override
	public void onListTags(Context context, int errorCode, List tags,
			List tags2, String requestId) {
		// The same action is broadcast in both branches, so receivers tell the outcome apart only
		// by the msgTag extra: 1000 when errorCode is 0, and 0 otherwise.
		Intent intent = new Intent(context.getResources().getString(R.string.action_change_acount_success));
		if(errorCode == 0){
			intent.putExtra("msgTag", 1000);
			context.sendBroadcast(intent);
		}else{
			intent.putExtra("msgTag", 0);
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void onMessage(Context context, String message,
						  String customContentString) {
		// An empty decryption result drops the message. A JSONException is only printed, so a
		// malformed message is dropped as well.
		String messageString = new DES().decrypt(message);

		if (!StringManage.isEmpty(messageString)) {
			try {
				JSONObject messageJson = new JSONObject(messageString);
				// -1 marks an absent msgTag. It matches no case, so such a message is ignored.
				int msgTag = -1;
				if (!messageJson.isNull("msgTag")) {
					msgTag = messageJson.getInt("msgTag");
				}
				switch (msgTag) {
				case 0: // 订阅消息，只处理当天的
					// msgDate must equal today's date as produced by Console.FS_DATE, so a late
					// delivery is discarded. A missing msgDate throws JSONException, which the
					// catch below absorbs.
					if(messageJson.getString("msgDate").equals(Console.FS_DATE.getNow())){
						handleSubscribeMessage(context, msgTag, messageJson);
					}
					break;
				case 1: // 闪屏广告
					handlePictureMessage(context, messageJson);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSetTags(Context context, int errorCode,
			List successTags, List failTags, String requestId) {
	}

	@Override
	public void onDelTags(Context context, int errorCode,
						  List sucessTags, String requestId) {
		c.b(context, sucessTags);
	}

	@Override
	public void onNotificationArrived(Context context, String title,
									  String description, String customContentString) {
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		// Blanks every value written on bind, and also userTag.
		if (errorCode == 0) {
			// 解绑定成功
			SharedPreferences preferences = getSharedPrefs(context);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("push_appid", "");
			editor.putString("push_userId", "");
			editor.putString("push_channelId", "");
			editor.putString("userTag", "");
			editor.commit();
		}
	}

	/**
	 * 处理闪屏等文件类
	 * 
	 * @param messageJson
	 * @throws JSONException
	 */
	public void handlePictureMessage(Context context, JSONObject messageJson)
			throws JSONException {
		String picName = "";
		String picUrl = "";
		String picDeadline = "";
		// Absent fields are saved as empty strings, so earlier picture details are overwritten
		// rather than kept.
		if (!messageJson.isNull("picName")) {
			picName = messageJson.getString("picName");
		}
		if (!messageJson.isNull("picUrl")) {
			picUrl = messageJson.getString("picUrl");
		}
		if (!messageJson.isNull("picDeadline")) {
			picDeadline = messageJson.getString("picDeadline");
		}
		SharedPreferences.Editor editor = getActivityPrefs(context).edit();
		editor.putString("picName", picName);
		editor.putString("picUrl", picUrl);
		editor.putString("picDeadline", picDeadline);
		editor.commit();

		// The broadcast is sent after commit, so a listener reading the picture preferences sees
		// the new values.
		String actionName = context.getResources().getString(R.string.action_update_setup_pictrue);
		Intent intent = new Intent(actionName);
		context.sendBroadcast(intent);
	}

	/**
	 * 处理订阅推送消息
	 * 
	 * @param msgTag
	 * @param messageJson
	 * @throws JSONException
	 */
	private void handleSubscribeMessage(Context context, int msgTag,
			JSONObject messageJson) throws JSONException {

		// subscribePush defaults to true when never set. When it is false, the notice is neither
		// recorded nor counted.
		if (getSharedPrefs(context).getBoolean(
				"subscribePush", true)) {
			// 已收到过的消息id不再处理
			if (!messageJson.isNull("msgId")) {
				String msgId = messageJson.getString("msgId");
				String mesList = getSharedPrefs(context).getString(
						"message_subScribe_ids", "");
				// mesList is a comma-terminated id list. With "a1,b2," stored, msgId "c3" leaves
				// the string unchanged when removed, so it is new and the list becomes
				// "a1,b2,c3,". The match is by substring. A message without msgId skips this check
				// and is always counted.
				if (StringManage.isEmpty(mesList)
						|| mesList.replace(msgId, "").equals(mesList)) {
					String mesId = mesList + msgId + ",";
					SharedPreferences.Editor editor = getSharedPrefs(context).edit();
					editor.putString("message_subScribe_ids", mesId);
					editor.commit();
				} else {
					return;
				}
			}

			// The count grows by one per accepted notice and is not reset here. For example, a
			// stored 2 becomes 3, and the notice text starts with "3".
			int nowCount = getActivityPrefs(context).getInt(
					"message_subScribe_count", 0);
			nowCount++;
			SharedPreferences.Editor editor = getActivityPrefs(context).edit();
			editor.putInt("message_subScribe_count", nowCount);
			editor.commit();
			// 如果是因为不可见才推送，则点击推送的创建程序，进入消息订阅界面，否则发送广播，提示消息
			if (!AppStateUtils.isRunningInBackground(context)) {
				if (AppStateUtils.getTopActivityName().equals(AbstractMenuActivity.TOP_PAGE_PATH)) {
					// 此时在主页面，则刷新消息订阅
					Intent action = new Intent(
							context.getString(R.string.action_message_subscribe));
					action.putExtra("msgTag", msgTag);
					context.sendBroadcast(action);
				} else if (AppStateUtils.getTopActivityName().equals(context.getResources()
						.getString(R.string.subscribe_mysubscribemsgactivity_path))) {
					// 此时在消息推送详情页面，则刷新消息订阅
					Intent action = new Intent(
							context.getString(R.string.action_message_subscribe));
					action.putExtra("msgTag", msgTag);
					context.sendBroadcast(action);
				} else {
					// The notification is shown only while subscribePushBackground, which defaults
					// to true, is set.
					if (getSharedPrefs(context).getBoolean(
							"subscribePushBackground", true)) {
						String message = nowCount
								+ context
										.getString(R.string.subscribe_message_count);
						BackgroundNotification bNoti = new BackgroundNotification();
						bNoti.showNotification(2, message, message, context
								.getString(R.string.subscribe_click_to_message));
					}
				}
			} else { // 在后台推送
				if (getSharedPrefs(context).getBoolean(
						"subscribePushBackground", true)) {
					String message = nowCount
							+ context.getString(R.string.subscribe_message_count);
					BackgroundNotification bNoti = new BackgroundNotification();
					bNoti.showNotification(2, message, message, context
							.getString(R.string.subscribe_click_to_message));
				}
			}
		}
	}
}
