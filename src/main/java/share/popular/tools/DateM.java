package share.popular.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helper.
 */
public class DateM {

	/**
	 * The current time as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getNow() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
