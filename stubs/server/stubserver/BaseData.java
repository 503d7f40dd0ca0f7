/*
 * Stand-in for the app's server (not the real one): the base data, read from
 * basedata.json. It is looked for at the path in the system property
 * stubserver.data, then as the class path resource stubserver/basedata.json,
 * then at stubs/server/stubserver/basedata.json under the working directory.
 */
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class BaseData {

	/** Table name of the app's local database -> list name in the data file and in InitDataVO. */
	static final Map<String, String> TABLES = new LinkedHashMap<String, String>();
	static {
		TABLES.put("twenty_base_city", "cityList");
		TABLES.put("twenty_base_area", "areaList");
		TABLES.put("twenty_base_town", "townList");
		TABLES.put("twenty_base_town_round", "townRoundList");
		TABLES.put("twenty_base_global_type", "globalTypeList");
		TABLES.put("twenty_base_global_variables", "globalVariablesList");
		TABLES.put("twenty_pro_region", "proRegionList");
		TABLES.put("twenty_pro_product", "proProductList");
		TABLES.put("twenty_func_menu", "menuList");
		TABLES.put("twenty_gold_type", "goldTypeList");
		TABLES.put("twenty_sys_manager_client_data_sync", "clientDataSyncList");
		TABLES.put("twenty_base_message_type", "messageTypeList");
	}

	private final JsonObject root;

	public BaseData() {
		root = load();
	}

	private static JsonObject load() {
		InputStream in = null;
		try {
			String path = System.getProperty("stubserver.data");
			if (path != null && path.length() > 0) {
				in = new FileInputStream(path);
			} else {
				in = BaseData.class.getResourceAsStream("/stubserver/basedata.json");
				if (in == null) {
					in = new FileInputStream(new File("stubs/server/stubserver/basedata.json"));
				}
			}
			Reader reader = new InputStreamReader(in, "UTF-8");
			return JsonParser.parseReader(reader).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server: cannot read basedata.json", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// nothing to do
				}
			}
		}
	}

	/** The records of a list, as stored (including the stand-in's own "_" keys). */
	public List<JsonObject> rows(String list) {
		List<JsonObject> result = new ArrayList<JsonObject>();
		JsonElement e = root.get(list);
		if (e != null && e.isJsonArray()) {
			for (JsonElement item : e.getAsJsonArray()) {
				result.add(item.getAsJsonObject());
			}
		}
		return result;
	}

	/** The records of a list as the app receives them: the "_" keys left out. */
	public JsonArray table(String list) {
		JsonArray result = new JsonArray();
		for (JsonObject row : rows(list)) {
			result.add(clean(row));
		}
		return result;
	}

	static JsonObject clean(JsonObject row) {
		JsonObject copy = new JsonObject();
		for (Map.Entry<String, JsonElement> entry : row.entrySet()) {
			if (!entry.getKey().startsWith("_")) {
				copy.add(entry.getKey(), entry.getValue().deepCopy());
			}
		}
		return copy;
	}

	/** The record of a list with the given id, or null. */
	public JsonObject byId(String list, int id) {
		for (JsonObject row : rows(list)) {
			if (num(row, "id") == id) {
				return row;
			}
		}
		return null;
	}

	/** Message types of a region, in screen order. */
	public List<JsonObject> messageTypes(int regionId) {
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonObject row : rows("messageTypeList")) {
			if (regionId == 0 || num(row, "regionId") == regionId) {
				result.add(row);
			}
		}
		java.util.Collections.sort(result, new java.util.Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return num(a, "screenOrderby") - num(b, "screenOrderby");
			}
		});
		return result;
	}

	/** Global types that apply to a message type (no "_types" list means all types). */
	public List<JsonObject> globalTypesFor(int messageType) {
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonObject row : rows("globalTypeList")) {
			if (num(row, "actflag") != 1 || text(row, "columnName").length() == 0) {
				continue;
			}
			JsonElement types = row.get("_types");
			boolean applies = types == null;
			if (types != null) {
				for (JsonElement t : types.getAsJsonArray()) {
					if (t.getAsInt() == messageType) {
						applies = true;
					}
				}
			}
			if (applies) {
				result.add(row);
			}
		}
		return result;
	}

	/** Active global variables of a global type, in order. */
	public List<JsonObject> globalVariables(int typeId) {
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonObject row : rows("globalVariablesList")) {
			if (num(row, "typeId") == typeId && num(row, "actflag") == 1) {
				result.add(row);
			}
		}
		java.util.Collections.sort(result, new java.util.Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return num(a, "orderby") - num(b, "orderby");
			}
		});
		return result;
	}

	static int num(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		if (e == null || e.isJsonNull()) {
			return 0;
		}
		try {
			return e.getAsInt();
		} catch (Exception ex) {
			return 0;
		}
	}

	static String text(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static boolean flag(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e != null && e.isJsonPrimitive() && e.getAsBoolean();
	}
}
