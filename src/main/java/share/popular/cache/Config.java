package share.popular.cache;

import android.os.Environment;

/**
 * Fixed settings of the app.
 */
public class Config {

	/**
	 * Folder of the app on the sd card (with "images/" and "download/" below it), ending in "/".
	 */
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/sharePopular/";
}
