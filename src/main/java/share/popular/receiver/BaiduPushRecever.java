/*
 * Handles callbacks from the push SDK. A successful bind stores the app, user and channel ids in
 * shared preferences and tags the device with a fixed tag plus the cached user's id, and a
 * successful unbind clears them. Pass-through messages are dropped for visitors; otherwise they
 * are DES-decrypted, parsed as JSON and routed by msgTag. Tag 0 with order type 1, 2 or 8 bumps a
 * per-type counter, then either posts a status-bar notification or, when one of the two message
 * activities is in front, sends an ACTION_MESSAGE_SUBSCRIBE broadcast. Listing tags deletes every
 * tag returned.
 */
package share.popular.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.velberia.control.cryptography.DES;
import com.velberia.control.util.StringManage;
import com.velberia.share_android_2.activitys.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import share.popular.activity.message.MessageOrderActivity;
import share.popular.cache.UserCache;
import share.popular.tools.ProgramM;
import share.popular.tools.SharePreferencesM;

public class BaiduPushRecever extends FrontiaPushMessageReceiver {

	/**
	 * 调用PushManager.startWork后，sdk将对push
	 * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		// A non-zero errorCode means the bind failed, so the previously stored ids are left
		// untouched.
		if (errorCode == 0) {
			SharePreferencesM.put(context, "push_appid", appid);
			SharePreferencesM.put(context, "push_userId", userId);
			SharePreferencesM.put(context, "push_channelId", channelId);

			// 设置Tag
			if (UserCache.userModel != null) {
				List<String> userTags = new ArrayList<String>();
				userTags.add("kingsoft_push");
				userTags.add(UserCache.userModel.getUserId() + "");
				// The result comes back asynchronously through onSetTags, which does nothing with
				// it.
				PushManager.setTags(context, userTags);
			}
		}
	}

	/**
	 * 接受透传消息 通过onMessage返回。
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {

		// 游客不接受消息
		boolean isVistor = (Boolean) SharePreferencesM.get(context,
				"isVistor", true);
		// The flag defaults to true when the key was never written, so every message is dropped
		// until something stores false.
		if (isVistor) {
			return;
		}

		DES des = new DES();
		String bdMessage = des.decrypt(message);
		// A decrypted result that StringManage.isEmpty treats as empty is dropped without any log.
		if (!StringManage.isEmpty(bdMessage)) {
			try {
				JSONObject msgJson = new JSONObject(bdMessage);

				// A missing or JSON-null msgTag drops the message, while a non-integer msgTag
				// throws JSONException, which is only logged.
				if (!msgJson.isNull("msgTag")) {
					int msgTag = msgJson.getInt("msgTag");

					switch (msgTag) {

					// 接单者：接到订阅通知
					case 0:
						receverNewSubscribe(context, msgTag, msgJson);
						break;

					// Every msgTag other than 0 is ignored.
					default:
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 接单者：接到订阅通知
	 * 
	 * @param context
	 * @param msgTag
	 * @param msgJson
	 */
	@SuppressWarnings("deprecation")
	private void receverNewSubscribe(Context context, int msgTag,
			JSONObject msgJson) {

		try {
			// A missing or non-integer type throws JSONException, caught below, so nothing is
			// counted or shown.
			int type = msgJson.getInt("type");

			if (type == 1 || type == 2 || type == 8) {

				// 订阅消息计数
				int count = (Integer) SharePreferencesM.get(context,
						"messageOrder" + type, 0);
				// Pre-increment stores the new value: the first message of type 2 stores 1 under
				// messageOrder2, and a stored 3 becomes 4. The count rises even when no
				// notification or broadcast follows.
				SharePreferencesM.put(context, "messageOrder" + type,
						++count);

				if (ProgramM.isBackgoundRunning(context)) {// 程序运行在后台

					// 通知栏消息
					NotificationManager mNotificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = new Notification(
							R.drawable.icon_main, "有新的订阅派单信息，请查看！",
							System.currentTimeMillis());
					notification.flags = Notification.FLAG_AUTO_CANCEL; // 提示消息会自动清除
					notification.defaults = Notification.DEFAULT_ALL;

					Intent intent = new Intent(context,
							MessageOrderActivity.class);
					intent.putExtra("orderType", type);

					// 是否是通知栏消息
					intent.putExtra("isPush", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Request code 0 with FLAG_UPDATE_CURRENT makes every such notification share
					// one PendingIntent whose extras are replaced by the newest orderType.
					PendingIntent pendingIntent = PendingIntent.getActivity(
							context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

					notification.setLatestEventInfo(context, "有新的订阅派单信息，请查看！",
							"点击查看最新订阅派单信息", pendingIntent);
					// Fixed id 2 makes each new subscription notification replace the previous one
					// instead of stacking.
					mNotificationManager.notify(2, notification);

				} else {// 程序运行在前台

					// Matched by fully qualified name string, so moving or renaming either
					// activity class sends this case to the notification branch.
					String className = ProgramM.getActivityClassName();
					if (className
							.equals("share.popular.activity.message.MessageOrderActivity")) {// 发送广播
						// Both activity branches send the same broadcast carrying msgTag and
						// orderType; the counter has already been incremented by this point.
						Intent intent = new Intent("ACTION_MESSAGE_SUBSCRIBE");
						intent.putExtra("msgTag", msgTag);
						intent.putExtra("orderType", type);
						context.sendBroadcast(intent);

					} else if (className
							.equals("share.popular.activity.message.MessageActivity")) {// 发送广播
						Intent intent = new Intent("ACTION_MESSAGE_SUBSCRIBE");
						intent.putExtra("msgTag", msgTag);
						intent.putExtra("orderType", type);
						context.sendBroadcast(intent);

					} else {// 通知栏消息
						NotificationManager mNotificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						Notification notification = new Notification(
								R.drawable.icon_main, "有新的订阅派单信息，请查看！",
								System.currentTimeMillis());
						notification.flags = Notification.FLAG_AUTO_CANCEL; // 提示消息会自动清除
						notification.defaults = Notification.DEFAULT_ALL;

						// 是否是通知栏消息
						Intent intent = new Intent(context,
								MessageOrderActivity.class);
						intent.putExtra("orderType", type);
						intent.putExtra("isPush", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent pendingIntent = PendingIntent
								.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

						notification.setLatestEventInfo(context,
								"有新的订阅派单信息，请查看！", "点击查看最新订阅派单信息",
								pendingIntent);
						mNotificationManager.notify(2, notification);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param successTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> successTags, List<String> failTags, String requestId) {

	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param successTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> successTags, List<String> failTags, String requestId) {

	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {

		// A null or empty list leaves nothing to delete; the delete result arrives in onDelTags,
		// which ignores it.
		if (tags != null && tags.size() > 0) {

			PushManager.delTags(context, tags);
		}
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		// Keys are reset to empty strings rather than removed, and userTag is cleared too although
		// this class never writes it.
		if (errorCode == 0) {
			SharePreferencesM.put(context, "push_appid", "");
			SharePreferencesM.put(context, "push_userId", "");
			SharePreferencesM.put(context, "push_channelId", "");
			SharePreferencesM.put(context, "userTag", "");
		}
	}

	/**
	 * 点击推送通知时触发
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送通知标题
	 * @param description
	 *            推送消息描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {

	}
}
