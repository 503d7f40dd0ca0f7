package share.popular.tools;

import java.lang.reflect.Field;

/**
 * Resource ids by name.
 */
public class ResourceM {

	/**
	 * The id held by the static field of that name in the given R class (e.g. R.drawable.class),
	 * or 0 when there is no such field.
	 */
	public static int getReSourceId(String name, Class<?> c) {
		try {
			Field field = c.getField(name);
			return field.getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
