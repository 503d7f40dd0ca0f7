/*
 * Stand-in for the Baidu push library (com.baidu.android.pushservice, not available): the
 * PushManager members the app calls. There is no push cloud; each call answers at once with a
 * successful RECEIVE broadcast to the app's own package, which its FrontiaPushMessageReceiver
 * (the stand-in in com.baidu.frontia.api) turns into onBind / onUnbind / onSetTags / onDelTags.
 * startWork binds the app to the stand-in server in the same JVM (StubServer.pushes): a push the
 * server sends to a tag the app has set reaches it as a MESSAGE broadcast, hence onMessage.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import stubserver.StubServer;

public class PushManager {

	private static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	private static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

	/** The bound app and the tags it has set. */
	private static volatile Context bound;
	private static final Set<String> TAGS = Collections.synchronizedSet(new HashSet<String>());

	/** Binds to push; answered by onBind with ids made from the api key and the package. */
	public static void startWork(Context context, int loginType, String apiKey) {
		Context app = context.getApplicationContext();
		if (app != bound) {
			TAGS.clear();
			bound = app;
		}
		StubServer.pushes = PushManager::deliver;
		Intent intent = receive(context, "method_bind");
		intent.putExtra("appid", String.valueOf(apiKey));
		intent.putExtra("user_id", String.valueOf(Math.abs((apiKey + context.getPackageName()).hashCode())));
		intent.putExtra("channel_id", String.valueOf(Math.abs(context.getPackageName().hashCode())));
		context.sendBroadcast(intent);
	}

	/** Unbinds; answered by onUnbind. */
	public static void stopWork(Context context) {
		bound = null;
		TAGS.clear();
		context.sendBroadcast(receive(context, "method_unbind"));
	}

	/** Sets tags; answered by onSetTags with all tags set. */
	public static void setTags(Context context, List<String> tags) {
		TAGS.addAll(tags);
		Intent intent = receive(context, "method_set_tags");
		intent.putStringArrayListExtra("success_tags", new ArrayList<String>(tags));
		intent.putStringArrayListExtra("fail_tags", new ArrayList<String>());
		context.sendBroadcast(intent);
	}

	/** Deletes tags; answered by onDelTags with all tags deleted. */
	public static void delTags(Context context, List<String> tags) {
		TAGS.removeAll(tags);
		Intent intent = receive(context, "method_del_tags");
		intent.putStringArrayListExtra("success_tags", new ArrayList<String>(tags));
		intent.putStringArrayListExtra("fail_tags", new ArrayList<String>());
		context.sendBroadcast(intent);
	}

	/** A push from the server: a MESSAGE broadcast to the bound app, when it has set the tag. */
	private static void deliver(String tag, String message) {
		Context app = bound;
		if (app != null && TAGS.contains(tag)) {
			app.sendBroadcast(new Intent(ACTION_MESSAGE).setPackage(app.getPackageName()).putExtra("message", message));
		}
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
