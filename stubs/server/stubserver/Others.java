/*
 * Stand-in for the app's server (not the real one): base data and its sync
 * versions, server config, pile phones, feedback, and the honest lists
 * (credit) with their comments and likes.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Others {

	// ---- initData and serverConfig ----

	static JsonObject initData(Store s, String type) {
		if (type.equals("initData")) {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, String> table : BaseData.TABLES.entrySet()) {
				o.add(table.getValue(), s.data.table(table.getValue()));
			}
			return Reply.ok(o);
		} else if (type.equals("sync")) {
			return Reply.ok(s.data.table("clientDataSyncList"));
		} else if (BaseData.TABLES.containsKey(type)) {
			return Reply.ok(s.data.table(BaseData.TABLES.get(type)));
		}
		return Reply.fail(Reply.FORMAT_ERROR);
	}

	static JsonObject serverConfig(Store s, String type) {
		if (type.equals("list")) {
			return Reply.ok(s.data.table("serverConfig"));
		}
		return Reply.fail(Reply.FORMAT_ERROR);
	}

	// ---- pilePhone ----

	static JsonObject pilePhone(Store s, Params p) {
		int placeId = p.getInt("search.placeId", 0);
		String name = p.get("search.name").trim();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject pile : s.data.rows("pileList")) {
			if ((placeId == 0 || BaseData.num(pile, "placeId") == placeId)
					&& (BaseData.text(pile, "name").contains(name) || BaseData.text(pile, "telephone").contains(name))) {
				found.add(BaseData.clean(pile));
			}
		}
		return Reply.page(found, p.getInt("page", 1), p.getInt("rows", 10));
	}

	// ---- feedBack ----

	static JsonObject feedBack(Store s, Store.User u, String type, Params p) {
		if (type.equals("addSave")) {
			String remark = p.get("search.remark").trim();
			if (remark.length() == 0) {
				return Reply.error(Reply.FORMAT_ERROR);
			}
			Store.Propose propose = new Store.Propose();
			propose.id = s.newId();
			propose.userId = u.id;
			propose.remark = remark;
			propose.region = p.getInt("search.region", u.region);
			propose.time = System.currentTimeMillis();
			s.proposes.add(propose);
			return Reply.ok();
		} else if (type.length() == 0 || type.equals("list")) {
			int userId = p.getInt("search.userId", 0);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (int i = s.proposes.size() - 1; i >= 0; i--) {
				Store.Propose propose = s.proposes.get(i);
				if (userId == 0 || propose.userId == userId) {
					rows.add(proposeJson(s, propose));
				}
			}
			return Reply.page(rows, p.getInt("page", 1), p.getInt("rows", 10));
		}
		return Reply.fail(Reply.FORMAT_ERROR);
	}

	/** A ProposeVO; nobody answers feedback here, so responds stays empty. */
	private static JsonObject proposeJson(Store s, Store.Propose propose) {
		Store.User owner = s.userById(propose.userId);
		JsonObject o = new JsonObject();
		o.addProperty("id", propose.id);
		o.addProperty("userId", propose.userId);
		o.addProperty("remark", propose.remark);
		o.addProperty("region", propose.region);
		o.addProperty("operateTime", Store.time(propose.time));
		o.addProperty("userName", owner == null ? "" : owner.name.length() > 0 ? owner.name : owner.loginId);
		o.addProperty("company", owner == null ? "" : owner.company);
		o.addProperty("respondQuality", 0);
		o.add("responds", new JsonArray());
		o.addProperty("regionName", BaseData.text(s.data.byId("proRegionList", propose.region), "name"));
		return o;
	}

	// ---- credit: honest lists ----

	static JsonObject credit(Store s, Store.User u, String type, Params p) {
		long now = System.currentTimeMillis();
		if (type.equals("list")) {
			int kind = p.getInt("search.S_type", p.getInt("search.type", 0));
			int region = p.getInt("search.region", 0);
			String text = p.get("search.searchContent").trim();
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (int i = s.valuations.size() - 1; i >= 0; i--) {
				Store.Valuation v = s.valuations.get(i);
				if (v.parentId == 0 && (kind == 0 || v.type == kind) && (region == 0 || v.region == region)
						&& (v.name.contains(text) || v.content.contains(text))) {
					rows.add(valuationJson(s, v, u, true));
				}
			}
			return Reply.page(rows, p.getInt("page", 1), p.getInt("rows", 10));
		} else if (type.equals("addSave")) {
			String name = p.get("search.name").trim();
			String content = p.get("search.content").trim();
			int kind = p.getInt("search.type", 0);
			if (name.length() == 0 || content.length() == 0 || kind == 0) {
				return Reply.error(Reply.FORMAT_ERROR);
			}
			Store.Valuation v = valuation(s, u, p, now);
			v.type = kind;
			v.name = name;
			v.content = content;
			v.region = p.getInt("search.region", u.region);
			s.valuations.add(v);
			return Reply.ok();
		} else if (type.equals("addComment")) {
			Store.Valuation parent = find(s, p.getInt("search.parentId", 0));
			String content = p.get("search.content").trim();
			if (parent == null || parent.parentId != 0 || content.length() == 0) {
				return Reply.error(Reply.FORMAT_ERROR);
			}
			Store.Valuation v = valuation(s, u, p, now);
			v.parentId = parent.id;
			v.type = p.getInt("search.type", parent.type);
			v.name = parent.name;
			v.content = content;
			v.region = p.getInt("search.region", parent.region);
			s.valuations.add(v);
			return Reply.ok();
		} else if (type.equals("zan")) {
			Store.Valuation v = find(s, p.getInt("id", 0));
			if (v == null) {
				return Reply.fail(Reply.FORMAT_ERROR);
			}
			v.supporters.add(u.id);
			return Reply.ok();
		} else if (type.equals("comments")) {
			int id = p.getInt("id", 0);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (Store.Valuation v : s.valuations) {
				if (v.parentId == id && id != 0) {
					rows.add(valuationJson(s, v, u, false));
				}
			}
			return Reply.ok(Reply.array(rows));
		}
		return Reply.fail(Reply.FORMAT_ERROR);
	}

	private static Store.Valuation valuation(Store s, Store.User u, Params p, long now) {
		Store.Valuation v = new Store.Valuation();
		v.id = s.newId();
		v.userId = u.id;
		String loginId = p.get("search.userLoginId").trim();
		v.userLoginId = loginId.length() > 0 ? loginId : u.loginId;
		v.time = now;
		return v;
	}

	private static Store.Valuation find(Store s, int id) {
		for (Store.Valuation v : s.valuations) {
			if (v.id == id) {
				return v;
			}
		}
		return null;
	}

	/** A Valuation, or a ValuationVO whose supportState is 1 when the asking user has liked it. */
	private static JsonObject valuationJson(Store s, Store.Valuation v, Store.User u, boolean vo) {
		int comments = 0;
		for (Store.Valuation c : s.valuations) {
			if (c.parentId == v.id) {
				comments++;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", v.id);
		o.addProperty("parentId", v.parentId);
		o.addProperty("type", v.type);
		o.addProperty("userLoginId", v.userLoginId);
		o.addProperty("name", v.name);
		o.addProperty("content", v.content);
		o.addProperty("time", Store.time(v.time));
		o.addProperty("supportNum", v.supporters.size());
		o.addProperty("commentNum", comments);
		o.addProperty("region", v.region);
		if (vo) {
			o.addProperty("supportState", v.supporters.contains(u.id) ? 1 : 0);
		}
		return o;
	}
}
