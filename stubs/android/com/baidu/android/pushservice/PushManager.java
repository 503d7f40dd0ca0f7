/*
 * Stand-in for the Baidu push library (com.baidu.android.pushservice, not available): the
 * PushManager members the app calls. There is no push server; each call answers at once with a
 * successful RECEIVE broadcast to the app's own package, which its FrontiaPushMessageReceiver
 * (the stand-in in com.baidu.frontia.api) turns into onBind / onUnbind / onSetTags / onDelTags.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {

	private static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

	/** Binds to push; answered by onBind with ids made from the api key and the package. */
	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = receive(context, "method_bind");
		intent.putExtra("appid", String.valueOf(apiKey));
		intent.putExtra("user_id", String.valueOf(Math.abs((apiKey + context.getPackageName()).hashCode())));
		intent.putExtra("channel_id", String.valueOf(Math.abs(context.getPackageName().hashCode())));
		context.sendBroadcast(intent);
	}

	/** Unbinds; answered by onUnbind. */
	public static void stopWork(Context context) {
		context.sendBroadcast(receive(context, "method_unbind"));
	}

	/** Sets tags; answered by onSetTags with all tags set. */
	public static void setTags(Context context, List<String> tags) {
		Intent intent = receive(context, "method_set_tags");
		intent.putStringArrayListExtra("success_tags", new ArrayList<String>(tags));
		intent.putStringArrayListExtra("fail_tags", new ArrayList<String>());
		context.sendBroadcast(intent);
	}

	/** Deletes tags; answered by onDelTags with all tags deleted. */
	public static void delTags(Context context, List<String> tags) {
		Intent intent = receive(context, "method_del_tags");
		intent.putStringArrayListExtra("success_tags", new ArrayList<String>(tags));
		intent.putStringArrayListExtra("fail_tags", new ArrayList<String>());
		context.sendBroadcast(intent);
	}

	private static Intent receive(Context context, String method) {
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", method);
		intent.putExtra("error_msg", 0);
		intent.putExtra("request_id", UUID.randomUUID().toString());
		return intent;
	}
}
