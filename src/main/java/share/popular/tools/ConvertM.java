package share.popular.tools;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns database rows into beans.
 */
public class ConvertM {

	/**
	 * One bean per remaining cursor row. A column fills the bean field (declared in the class or
	 * a parent class) of the same name written in camel case, e.g. parent_id fills parentId;
	 * columns without such a field, NULL values and fields other than String and int are
	 * skipped. The cursor is left open. On an
	 * error the beans read so far are returned.
	 */
	public static <T> List<T> parseList(Cursor cursor, Class<T> clazz) {
		List<T> result = new ArrayList<T>();
		try {
			String[] columns = cursor.getColumnNames();
			Field[] fields = new Field[columns.length];
			for (int i = 0; i < columns.length; i++) {
				fields[i] = findField(clazz, columns[i]);
			}
			while (cursor.moveToNext()) {
				T model = clazz.newInstance();
				for (int i = 0; i < columns.length; i++) {
					if (fields[i] == null || cursor.isNull(i)) {
						continue;
					}
					setValue(model, fields[i], cursor, i);
				}
				result.add(model);
			}
		} catch (Exception e) {
			LogM.writeE("parseList", e);
		}
		return result;
	}

	private static Field findField(Class<?> clazz, String column) {
		String name = toCamel(column);
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.getName().equalsIgnoreCase(name)
						&& !java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					return field;
				}
			}
		}
		return null;
	}

	private static String toCamel(String column) {
		StringBuilder sb = new StringBuilder();
		boolean upper = false;
		for (char ch : column.toCharArray()) {
			if (ch == '_') {
				upper = true;
			} else {
				sb.append(upper ? Character.toUpperCase(ch) : ch);
				upper = false;
			}
		}
		return sb.toString();
	}

	private static void setValue(Object model, Field field, Cursor cursor, int i)
			throws IllegalAccessException {
		Class<?> type = field.getType();
		if (type == String.class) {
			field.set(model, cursor.getString(i));
		} else if (type == int.class || type == Integer.class) {
			field.set(model, cursor.getInt(i));
		}
	}
}
