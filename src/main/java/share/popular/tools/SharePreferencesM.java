package share.popular.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores simple values in the app's shared preferences file.
 */
public class SharePreferencesM {

	private static final String FILE_NAME = "share_data";

	/**
	 * Saves a String, Integer or Boolean; any other object is saved as its toString().
	 */
	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, String.valueOf(value));
		}
		editor.commit();
	}

	/**
	 * Reads the value stored under key as the type of defaultValue, or defaultValue when the key is
	 * not stored.
	 */
	public static Object get(Context context, String key, Object defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		if (defaultValue instanceof String) {
			return sp.getString(key, (String) defaultValue);
		} else if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		}
		return null;
	}
}
