/*
 * Stand-in for the Baidu push library (com.baidu.frontia.api, not available): the receiver base
 * the app extends. It turns the broadcasts below into the app's callbacks:
 *  - action com.baidu.android.pushservice.action.MESSAGE, extras "message" and "custom_content"
 *    -> onMessage;
 *  - action com.baidu.android.pushservice.action.RECEIVE, extra "method" ("method_bind",
 *    "method_unbind", "method_set_tags", "method_del_tags", "method_listtags"), int extra
 *    "error_msg" and the extras "appid", "user_id", "channel_id", "request_id", "success_tags",
 *    "fail_tags", "tags" (string array lists) -> onBind / onUnbind / onSetTags / onDelTags /
 *    onListTags;
 *  - action com.baidu.android.pushservice.action.notification.CLICK, extras "title",
 *    "description", "custom_content" -> onNotificationClicked.
 * com.baidu.android.pushservice.PushManager sends the RECEIVE broadcasts, and a MESSAGE broadcast
 * for each push the stand-in server sends to one of the app's tags.
 */
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	public abstract void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("custom_content"));
		} else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra("title"),
					intent.getStringExtra("description"), intent.getStringExtra("custom_content"));
		} else if (ACTION_RECEIVE.equals(action)) {
			String method = intent.getStringExtra("method");
			int errorCode = intent.getIntExtra("error_msg", 0);
			String requestId = intent.getStringExtra("request_id");
			if ("method_bind".equals(method)) {
				onBind(context, errorCode, intent.getStringExtra("appid"), intent.getStringExtra("user_id"),
						intent.getStringExtra("channel_id"), requestId);
			} else if ("method_unbind".equals(method)) {
				onUnbind(context, errorCode, requestId);
			} else if ("method_set_tags".equals(method)) {
				onSetTags(context, errorCode, list(intent, "success_tags"), list(intent, "fail_tags"), requestId);
			} else if ("method_del_tags".equals(method)) {
				onDelTags(context, errorCode, list(intent, "success_tags"), list(intent, "fail_tags"), requestId);
			} else if ("method_listtags".equals(method)) {
				onListTags(context, errorCode, list(intent, "tags"), requestId);
			}
		}
	}

	private static List<String> list(Intent intent, String name) {
		ArrayList<String> list = intent.getStringArrayListExtra(name);
		return list != null ? list : new ArrayList<String>();
	}
}
