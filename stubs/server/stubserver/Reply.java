/*
 * Stand-in for the app's server (not the real one): the reply envelope the
 * app parses, {"state":..,"error":..,"result":..}. "1000" is success; the other
 * codes are those VerifyCode maps (2000 session expired, 2001 logged in
 * elsewhere, 2002 bad request, 0001 wrong login) or the register and publish
 * codes read from result.value.
 */
package stubserver;

import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class Reply {

	static final String SUCCESS = "1000";
	static final String SESSION_INVALID = "2000";
	static final String LOGIN_ON_OTHER = "2001";
	static final String FORMAT_ERROR = "2002";
	static final String USER_ERROR = "0001";

	static JsonObject envelope(boolean state, String error, JsonElement result) {
		JsonObject o = new JsonObject();
		o.addProperty("state", state);
		o.addProperty("error", error);
		o.add("result", result == null ? new JsonPrimitive("") : result);
		return o;
	}

	/** Success with a result. */
	static JsonObject ok(JsonElement result) {
		return envelope(true, SUCCESS, result);
	}

	/** Success with no result. */
	static JsonObject ok() {
		return envelope(true, SUCCESS, null);
	}

	/** Success whose result is {"value":..}. */
	static JsonObject value(String value) {
		JsonObject o = new JsonObject();
		o.addProperty("value", value);
		return ok(o);
	}

	static JsonObject value(int value) {
		JsonObject o = new JsonObject();
		o.addProperty("value", value);
		return ok(o);
	}

	/** Answered, with an error code the app maps (state true). */
	static JsonObject error(String code) {
		return envelope(true, code, null);
	}

	/** Not done (state false); callers read nothing else then. */
	static JsonObject fail(String code) {
		return envelope(false, code, null);
	}

	/** A page of rows: {"total":N,"rows":[..]}; page counts from 1. */
	static JsonObject page(List<JsonObject> all, int page, int rows) {
		if (page < 1) {
			page = 1;
		}
		if (rows < 1) {
			rows = 10;
		}
		JsonArray array = new JsonArray();
		int from = (page - 1) * rows;
		for (int i = from; i < all.size() && i < from + rows; i++) {
			array.add(all.get(i));
		}
		JsonObject o = new JsonObject();
		o.addProperty("total", all.size());
		o.add("rows", array);
		return ok(o);
	}

	static JsonArray array(List<JsonObject> rows) {
		JsonArray array = new JsonArray();
		for (JsonObject row : rows) {
			array.add(row);
		}
		return array;
	}
}
