package share.popular.tools;

import android.os.Handler;
import android.widget.BaseAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Searches lists of beans by field value. Values are compared by their text, so an int field
 * matches an Integer or a String of the same digits.
 */
public class ListM {

	/**
	 * Puts a page of rows into a list that a list view shows, on the handler's (main) thread where
	 * the view reads it: the first page replaces the list, a later one is appended, and the adapter
	 * that shows the list (null while none does) is told in the same step. Null rows throw here, on
	 * the calling thread.
	 */
	public static <T> void postPage(Handler handler, final List<T> list, T[] rows, final boolean firstPage,
			final BaseAdapter adapter) {
		final List<T> page = Arrays.asList(rows);
		handler.post(new Runnable() {
			public void run() {
				if (firstPage) {
					list.clear();
				}
				list.addAll(page);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * True only when the list is null; an empty list is not null.
	 */
	public static boolean isNull(List<?> list) {
		return list == null;
	}

	/**
	 * True when the list is null or holds no element.
	 */
	public static boolean isNullOrNoData(List<?> list) {
		return list == null || list.size() == 0;
	}

	/**
	 * First element whose field equals the value, or null.
	 */
	public static Object find(List<?> list, FieldInfo fieldInfo) {
		return find(list, fieldInfo, false);
	}

	/**
	 * First element whose field matches the value, or null. With isLike the field's text only has
	 * to contain the value's text (a null value matches nothing).
	 */
	public static Object find(List<?> list, FieldInfo fieldInfo, boolean isLike) {
		if (list == null) {
			return null;
		}
		for (Object item : list) {
			if (match(item, fieldInfo, isLike)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * First element whose fields equal all the given values, or null.
	 */
	public static Object find(List<?> list, List<FieldInfo> fieldInfos) {
		if (list == null) {
			return null;
		}
		for (Object item : list) {
			boolean all = true;
			for (FieldInfo fieldInfo : fieldInfos) {
				if (!match(item, fieldInfo, false)) {
					all = false;
					break;
				}
			}
			if (all) {
				return item;
			}
		}
		return null;
	}

	/**
	 * All elements from position index on whose field equals the value, in list order; an empty
	 * list when none (or when the list is null).
	 */
	public static <T> List<T> findAll(List<T> list, FieldInfo fieldInfo, int index) {
		List<T> result = new ArrayList<T>();
		if (list == null) {
			return result;
		}
		for (int i = index; i < list.size(); i++) {
			T item = list.get(i);
			if (match(item, fieldInfo, false)) {
				result.add(item);
			}
		}
		return result;
	}

	private static boolean match(Object item, FieldInfo fieldInfo, boolean isLike) {
		if (item == null) {
			return false;
		}
		Object fieldValue = getFieldValue(item, fieldInfo.getName());
		Object value = fieldInfo.getValue();
		if (isLike) {
			return fieldValue != null && value != null
					&& String.valueOf(fieldValue).contains(String.valueOf(value));
		}
		if (fieldValue == null || value == null) {
			return fieldValue == value;
		}
		return String.valueOf(fieldValue).equals(String.valueOf(value));
	}

	/**
	 * Reads the named field, declared in the bean's class or any parent class.
	 */
	private static Object getFieldValue(Object item, String name) {
		Class<?> c = item.getClass();
		while (c != null && c != Object.class) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(item);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			} catch (IllegalAccessException e) {
				return null;
			}
		}
		return null;
	}
}
