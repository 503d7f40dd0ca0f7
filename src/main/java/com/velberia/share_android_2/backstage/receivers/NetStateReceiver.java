/*
 * On each broadcast it receives, checks both the mobile and Wi-Fi networks. When neither is
 * connected, it posts a status-bar notification whose tap opens the wireless settings screen.
 * Nothing is posted while either network is connected, or when ActivityStack has no top activity.
 */
package com.velberia.share_android_2.backstage.receivers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.velberia.share_android_2.activitys.R;
import com.velberia.share_android_2.backstage.customs.stacks.ActivityStack;

/**
* 网络changed时，网络状态改变的提示
 */
public class NetStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connManager = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetworkInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetworkInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// 什么网络都没有（设备不支持的网络类型为null）
		if ((mobNetworkInfo == null || !mobNetworkInfo.isConnected())
				&& (wifiNetworkInfo == null || !wifiNetworkInfo.isConnected())) {
			// The top activity supplies the context for the notification service, the
			// PendingIntent and the string resources, so with an empty stack no notice is shown.
			Activity currentActivity = ActivityStack.getInstance().getTopActivity();
			if(currentActivity != null){
				NotificationManager manager =(NotificationManager) currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification  = new Notification();
				notification.icon = android.R.drawable.ic_notification_overlay;
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				Intent goSetNetworkIntent = new Intent(
						Settings.ACTION_WIRELESS_SETTINGS);
				PendingIntent goSetNetworkPendingIntent = PendingIntent
						.getActivity(currentActivity, 0, goSetNetworkIntent, 0);
				notification.setLatestEventInfo(currentActivity, currentActivity.getResources().getString(R.string.net_work_state), currentActivity.getResources().getString(R.string.net_work_notification), goSetNetworkPendingIntent);
				// The fixed id 1 makes a repeated loss replace the earlier notice instead of
				// adding another. FLAG_AUTO_CANCEL removes the notice once it is tapped.
				manager.notify(1, notification);
			}
		}
	}
}
