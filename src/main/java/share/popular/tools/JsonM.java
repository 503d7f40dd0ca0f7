package share.popular.tools;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Array;

/**
 * JSON to bean and back; fields map by name. classParentFlag tells whether the fields declared in
 * the parent classes of the bean class are read and written too (a VO extending its bean passes
 * true); without it only the class's own fields are.
 */
public class JsonM {

	public static <T> T parseObject(String json, Class<T> clazz) {
		return parseObject(json, clazz, false);
	}

	public static <T> T parseObject(String json, Class<T> clazz, Boolean classParentFlag) {
		return createGson(clazz, classParentFlag).fromJson(json, clazz);
	}

	public static <T> T[] parseArray(String json, Class<T> clazz) {
		return parseArray(json, clazz, false);
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] parseArray(String json, Class<T> clazz, Boolean classParentFlag) {
		Class<?> arrayClass = Array.newInstance(clazz, 0).getClass();
		return (T[]) createGson(clazz, classParentFlag).fromJson(json, arrayClass);
	}

	public static String toJSON(Object obj) {
		return toJSON(obj, false);
	}

	public static String toJSON(Object obj, Boolean classParentFlag) {
		if (obj == null) {
			return "null";
		}
		Class<?> clazz = obj.getClass();
		while (clazz.isArray()) {
			clazz = clazz.getComponentType();
		}
		return createGson(clazz, classParentFlag).toJson(obj);
	}

	private static Gson createGson(final Class<?> clazz, Boolean classParentFlag) {
		GsonBuilder builder = new GsonBuilder();
		if (classParentFlag == null || !classParentFlag) {
			// skip the fields that the bean class inherits
			builder.setExclusionStrategies(new ExclusionStrategy() {
				@Override
				public boolean shouldSkipField(FieldAttributes f) {
					Class<?> declaring = f.getDeclaringClass();
					return declaring != clazz && declaring.isAssignableFrom(clazz);
				}

				@Override
				public boolean shouldSkipClass(Class<?> c) {
					return false;
				}
			});
		}
		return builder.create();
	}
}
