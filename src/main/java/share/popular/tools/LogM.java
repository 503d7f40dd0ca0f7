package share.popular.tools;

import android.util.Log;

/**
 * Log helper.
 */
public class LogM {

	/**
	 * Writes an error with its stack trace under the given tag.
	 */
	public static void writeE(String tag, Exception e) {
		Log.e(tag, String.valueOf(e == null ? null : e.getMessage()), e);
	}
}
