package share.popular.tools;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.List;

/**
 * Facts about the running program.
 */
public class ProgramM {

	// application context kept from the last call that handed one in
	private static Context appContext = null;

	/**
	 * The application meta-data value of that key, or null when there is none.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		remember(context);
		String value = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null) {
				value = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogM.writeE("GetMetaValue", e);
		}
		return value;
	}

	/**
	 * True when the program's process runs in the background (no activity of it in front).
	 */
	public static boolean isBackgoundRunning(Context context) {
		remember(context);
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}

	/**
	 * Class name of the activity at the top of the running task, or "" when it is not known. Uses
	 * the context handed to isBackgoundRunning or getMetaValue before.
	 */
	public static String getActivityClassName() {
		if (appContext == null) {
			return "";
		}
		ActivityManager am = (ActivityManager) appContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.size() == 0 || tasks.get(0).topActivity == null) {
			return "";
		}
		return tasks.get(0).topActivity.getClassName();
	}

	private static void remember(Context context) {
		if (context != null) {
			appContext = context.getApplicationContext() != null ? context
					.getApplicationContext() : context;
		}
	}
}
