/*
 * Stand-in for the app's server (not the real one): the message board -
 * publish, list with the app's search parameters, detail, same-kind messages,
 * the home page's recommended ones, publish records, subscriptions and their
 * messages, and the search history.
 *
 * Publishing reads the content the way the base data describes it: the message
 * type is the first type of the region (in screen order) whose words (MessageType.word,
 * comma separated) occur in it and whose notWord do not; the load places are the
 * towns, else areas, else cities of the region named in it; the extend columns
 * (getPlace, returnPlace, accoutType, ...) are the first global variable of each
 * global type (GlobalType.columnName) whose regex matches. Publishing the same
 * content again (same user and type) re-publishes the existing message: it moves
 * to the top with a new time. A message is fresh for its type's appendHours; the
 * list shows fresh ones, and with search.otherMessage=1 the older ones. Arranged
 * (complete) messages leave the lists. A subscription (messageOrder) names a load
 * town for a message type; its messages are those of the type loading there, and
 * a new such message is pushed to the subscriber (see StubServer.push).
 */
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velberia.control.cryptography.DES;

public class Messages {

	private static final String[] EXTEND_COLUMNS = { "busiType", "destTime", "getPlace", "returnPlace", "customs",
			"position", "goodsWeight", "accoutType", "contype" };

	// ---- message ----

	static JsonObject message(Store s, Store.User u, String type, Params p) {
		long now = System.currentTimeMillis();
		if (type.equals("list")) {
			return list(s, u, p, now);
		} else if (type.equals("addSave")) {
			return addSave(s, u, p, now);
		} else if (type.equals("detail")) {
			Store.Msg m = s.message(p.getInt("search.id", 0));
			if (m == null) {
				return Reply.fail(Reply.FORMAT_ERROR);
			}
			return Reply.ok(detail(s, m));
		} else if (type.equals("listMatch")) {
			return listMatch(s, p);
		} else if (type.equals("indexRecommend")) {
			int region = p.getInt("search.regionId", 0);
			List<Store.Msg> found = new ArrayList<Store.Msg>();
			for (Store.Msg m : s.messages) {
				if (visible(m) && (region == 0 || m.regionId == region) && fresh(s, m, now)) {
					found.add(m);
				}
			}
			return page(s, found, p, null);
		} else if (type.equals("searchOrderMessage")) {
			int orderType = p.getInt("search.type", 0);
			List<Integer> globalIds = new ArrayList<Integer>();
			for (Store.Order o : s.orders) {
				if (o.userId == u.id && o.type == orderType) {
					globalIds.add(o.globalId);
				}
			}
			List<Store.Msg> found = new ArrayList<Store.Msg>();
			for (Store.Msg m : s.messages) {
				if (visible(m) && m.type == orderType && loadsAt(m, globalIds)) {
					found.add(m);
				}
			}
			return page(s, found, p, null);
		}
		return Reply.fail(Reply.FORMAT_ERROR);
	}

	private static JsonObject list(Store s, Store.User u, Params p, long now) {
		int type = p.getInt("search.type", 0);
		int region = p.getInt("search.regionId", 0);
		boolean other = p.getInt("search.otherMessage", 0) == 1;
		String split = p.get("search.splitContent").trim();
		List<String> tokens = new ArrayList<String>();
		for (String t : split.split("[\\s,，]+")) {
			if (t.length() > 0) {
				tokens.add(t);
			}
		}
		List<int[]> placeFilter = placeFilter(p.get("search.loadPlaceJson"));
		List<Store.Msg> found = new ArrayList<Store.Msg>();
		for (Store.Msg m : s.messages) {
			if (!visible(m) || (type != 0 && m.type != type) || (region != 0 && m.regionId != region)) {
				continue;
			}
			// a text search shows old and fresh alike; the type list splits them in two phases
			if (tokens.isEmpty() && fresh(s, m, now) == other) {
				continue;
			}
			if (!containsAll(m.content, tokens) || !extendMatches(m, p)) {
				continue;
			}
			if (!placeFilter.isEmpty() && !placeMatches(m, placeFilter)) {
				continue;
			}
			found.add(m);
		}
		if (split.length() > 0 && p.getInt("page", 1) <= 1) {
			saveHistory(s, u, split, now);
		}
		return page(s, found, p, tokens);
	}

	private static JsonObject addSave(Store s, Store.User u, Params p, long now) {
		String content = p.get("search.content").trim();
		int region = p.getInt("search.regionId", u.region);
		int requested = p.getInt("search.type", 0);
		Store.Msg m = new Store.Msg();
		m.userId = u.id;
		m.regionId = region;
		m.content = content;
		m.time = now;
		String code = content.length() == 0 ? "0003" : classify(s.data, m, requested);
		if (!code.equals("1000")) {
			JsonObject o = new JsonObject();
			o.addProperty("value", "");
			return Reply.envelope(true, code, o);
		}
		Store.Msg same = null;
		for (Store.Msg old : s.messages) {
			if (old.userId == u.id && old.type == m.type && old.regionId == m.regionId && old.content.equals(content)) {
				same = old;
			}
		}
		if (same != null) {
			// re-publish: the same message again, now on top
			same.time = now;
			same.state = 0;
			same.actflag = 1;
			s.messages.remove(same);
			s.messages.add(same);
		} else {
			findPlaces(s.data, m);
			findExtend(s.data, m);
			m.id = s.newId();
			s.messages.add(m);
			Accounts.addGold(s, u, 2, now);
			pushSubscribers(s, m);
		}
		return Reply.value(String.valueOf(m.type));
	}

	/** Whether one of the message's load towns is among the ids (a subscription's globalId is a load town). */
	private static boolean loadsAt(Store.Msg m, List<Integer> townIds) {
		for (int[] place : m.places) {
			if (place[2] != 0 && townIds.contains(place[2])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pushes the new message's type once to each user subscribed to that type at one of its load
	 * towns, as BaiduPushRecever.onMessage reads it, to the user's tag (its id).
	 */
	private static void pushSubscribers(Store s, Store.Msg m) {
		String text = new DES().encrypt("{\"msgTag\":0,\"type\":" + m.type + "}");
		List<Integer> pushed = new ArrayList<Integer>();
		for (Store.Order o : s.orders) {
			if (o.type == m.type && !pushed.contains(o.userId) && loadsAt(m, Collections.singletonList(o.globalId))) {
				pushed.add(o.userId);
				StubServer.push(String.valueOf(o.userId), text);
			}
		}
	}

	private static JsonObject listMatch(Store s, Params p) {
		Store.Msg source = s.message(p.getInt("search.id", 0));
		if (source == null) {
			return Reply.fail(Reply.FORMAT_ERROR);
		}
		Integer getPlace = source.extend.get("getPlace");
		List<Store.Msg> found = new ArrayList<Store.Msg>();
		for (Store.Msg m : s.messages) {
			if (m == source || !visible(m) || m.type != source.type || m.regionId != source.regionId) {
				continue;
			}
			boolean same = source.places.isEmpty() && getPlace == null;
			if (!source.places.isEmpty() && placeMatches(m, source.places)) {
				same = true;
			}
			if (getPlace != null && getPlace.equals(m.extend.get("getPlace"))) {
				same = true;
			}
			if (same) {
				found.add(m);
			}
		}
		return page(s, found, p, null);
	}

	// ---- userMessage: the user's publish records ----

	static JsonObject userMessage(Store s, Store.User u, String type, Params p) {
		if (type.equals("complete")) {
			Store.Msg m = s.message(p.getInt("id", 0));
			if (m == null || m.userId != u.id) {
				return Reply.fail(Reply.FORMAT_ERROR);
			}
			m.state = 1;
			return Reply.ok();
		} else if (type.length() == 0 || type.equals("list")) {
			long begin = time(p.get("search.beginTime"), false);
			long end = time(p.get("search.endTime"), true);
			int msgType = p.getInt("search.type", 0);
			int region = p.getInt("search.region", 0);
			List<Store.Msg> found = new ArrayList<Store.Msg>();
			for (Store.Msg m : s.messages) {
				if (m.userId == u.id && (msgType == 0 || m.type == msgType) && (region == 0 || m.regionId == region)
						&& (begin < 0 || m.time >= begin) && (end < 0 || m.time <= end)) {
					found.add(m);
				}
			}
			sort(found);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (Store.Msg m : found) {
				rows.add(record(m));
			}
			return Reply.page(rows, p.getInt("page", 1), p.getInt("rows", 10));
		}
		return Reply.fail(Reply.FORMAT_ERROR);
	}

	/** "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" as millis (a bare end date means its last moment); -1 if none. */
	private static long time(String text, boolean end) {
		text = text.trim();
		if (text.length() == 0) {
			return -1;
		}
		try {
			if (text.length() <= 10) {
				long day = new SimpleDateFormat("yyyy-MM-dd").parse(text).getTime();
				return end ? day + 24 * 3600 * 1000L - 1 : day;
			}
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}

	// ---- messageOrder: subscriptions ----

	static JsonObject messageOrder(Store s, Store.User u, String type, Params p) {
		int orderType = p.getInt("type", 0);
		if (type.equals("list")) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (Store.Order o : s.orders) {
				if (o.userId == u.id && (orderType == 0 || o.type == orderType)) {
					rows.add(orderJson(o));
				}
			}
			return Reply.ok(Reply.array(rows));
		} else if (type.equals("addSave")) {
			List<Store.Order> added = parseOrders(s, p.get("messageOrderString"));
			if (added == null) {
				return Reply.error(Reply.FORMAT_ERROR);
			}
			long now = System.currentTimeMillis();
			List<Integer> types = new ArrayList<Integer>();
			for (Store.Order o : added) {
				if (!types.contains(o.type)) {
					types.add(o.type);
				}
			}
			for (Iterator<Store.Order> it = s.orders.iterator(); it.hasNext();) {
				Store.Order o = it.next();
				if (o.userId == u.id && types.contains(o.type)) {
					it.remove();
				}
			}
			for (Store.Order o : added) {
				o.id = s.newId();
				o.userId = u.id;
				o.time = now;
				s.orders.add(o);
			}
			return Reply.value(added.size());
		} else if (type.equals("delete")) {
			for (Iterator<Store.Order> it = s.orders.iterator(); it.hasNext();) {
				Store.Order o = it.next();
				if (o.userId == u.id && (orderType == 0 || o.type == orderType)) {
					it.remove();
				}
			}
			return Reply.ok();
		}
		return Reply.fail(Reply.FORMAT_ERROR);
	}

	/**
	 * The subscriptions in messageOrderString: a JSON array of MessageOrder objects (type, globalId
	 * = a load town id, name), or text entries "type:globalId" (also "type_globalId"), separated by
	 * ',' or ';'. Null when it cannot be read.
	 */
	static List<Store.Order> parseOrders(Store s, String text) {
		List<Store.Order> result = new ArrayList<Store.Order>();
		text = text.trim();
		if (text.length() == 0) {
			return result;
		}
		try {
			if (text.startsWith("[") || text.startsWith("{")) {
				JsonElement e = JsonParser.parseString(text);
				JsonArray array = new JsonArray();
				if (e.isJsonArray()) {
					array = e.getAsJsonArray();
				} else {
					array.add(e);
				}
				for (JsonElement item : array) {
					JsonObject o = item.getAsJsonObject();
					Store.Order order = order(s, BaseData.num(o, "type"), BaseData.num(o, "globalId"));
					if (BaseData.text(o, "name").length() > 0) {
						order.name = BaseData.text(o, "name");
					}
					result.add(order);
				}
			} else {
				for (String entry : text.split("[,;]")) {
					String[] parts = entry.trim().split("[:_]");
					if (parts.length == 2) {
						result.add(order(s, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())));
					} else if (entry.trim().length() > 0) {
						return null;
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		for (Store.Order o : result) {
			if (o.type == 0 || o.globalId == 0) {
				return null;
			}
		}
		return result;
	}

	private static Store.Order order(Store s, int type, int globalId) {
		Store.Order o = new Store.Order();
		o.type = type;
		o.globalId = globalId;
		o.name = BaseData.text(s.data.byId("townList", globalId), "name");
		return o;
	}

	private static JsonObject orderJson(Store.Order o) {
		JsonObject j = new JsonObject();
		j.addProperty("id", o.id);
		j.addProperty("userId", o.userId);
		j.addProperty("type", o.type);
		j.addProperty("globalId", o.globalId);
		j.addProperty("name", o.name);
		j.addProperty("operateTime", Store.time(o.time));
		return j;
	}

	// ---- queryHistory ----

	static JsonObject queryHistory(Store s, Store.User u, String type, Params p) {
		if (type.equals("historyAll")) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (int i = s.histories.size() - 1; i >= 0 && rows.size() < 20; i--) {
				Store.History h = s.histories.get(i);
				if (h.userId == u.id) {
					JsonObject o = new JsonObject();
					o.addProperty("id", h.id);
					o.addProperty("userId", h.userId);
					o.addProperty("content", h.content);
					o.addProperty("operateTime", Store.time(h.time));
					rows.add(o);
				}
			}
			return Reply.ok(Reply.array(rows));
		} else if (type.equals("delete")) {
			for (Iterator<Store.History> it = s.histories.iterator(); it.hasNext();) {
				if (it.next().userId == u.id) {
					it.remove();
				}
			}
			return Reply.ok();
		}
		return Reply.fail(Reply.FORMAT_ERROR);
	}

	private static void saveHistory(Store s, Store.User u, String content, long now) {
		for (Iterator<Store.History> it = s.histories.iterator(); it.hasNext();) {
			Store.History h = it.next();
			if (h.userId == u.id && h.content.equals(content)) {
				it.remove();
			}
		}
		Store.History h = new Store.History();
		h.id = s.newId();
		h.userId = u.id;
		h.content = content;
		h.time = now;
		s.histories.add(h);
	}

	// ---- reading a published content ----

	/** Sets the message type; returns 1000, or the publish code 0002/0003 when the content does not fit. */
	static String classify(BaseData data, Store.Msg m, int requested) {
		List<JsonObject> matching = new ArrayList<JsonObject>();
		List<String> words = new ArrayList<String>();
		JsonObject requestedType = null;
		for (JsonObject t : data.messageTypes(m.regionId)) {
			if (BaseData.num(t, "id") == requested) {
				requestedType = t;
			}
			String word = matchWord(m.content, BaseData.text(t, "word"), BaseData.text(t, "notWord"));
			if (word != null) {
				matching.add(t);
				words.add(word);
			}
		}
		JsonObject chosen;
		if (requested != 0) {
			if (requestedType == null) {
				return "0003";
			}
			if (!matching.contains(requestedType)) {
				return matching.isEmpty() ? "0003" : "0002";
			}
			chosen = requestedType;
		} else {
			if (matching.isEmpty()) {
				return "0003";
			}
			chosen = matching.get(0);
		}
		m.type = BaseData.num(chosen, "id");
		m.keywords.add(words.get(matching.indexOf(chosen)));
		return "1000";
	}

	/** The first word of the list found in the content, or null (also when a not-word is found). */
	private static String matchWord(String content, String wordList, String notWordList) {
		for (String not : notWordList.split("[,，|\\s]+")) {
			if (not.length() > 0 && content.contains(not)) {
				return null;
			}
		}
		for (String word : wordList.split("[,，|\\s]+")) {
			if (word.length() > 0 && content.contains(word)) {
				return word;
			}
		}
		return null;
	}

	/** Load places named in the content, in the order they appear (at most 3). */
	static void findPlaces(BaseData data, Store.Msg m) {
		List<Object[]> hits = new ArrayList<Object[]>();// {index, int[] place, name}
		List<JsonObject> cities = new ArrayList<JsonObject>();
		for (JsonObject c : data.rows("cityList")) {
			if (BaseData.num(c, "regionId") == m.regionId) {
				cities.add(c);
			}
		}
		for (JsonObject c : cities) {
			for (JsonObject a : data.rows("areaList")) {
				if (BaseData.num(a, "cityId") != BaseData.num(c, "id")) {
					continue;
				}
				for (JsonObject t : data.rows("townList")) {
					if (BaseData.num(t, "areaId") == BaseData.num(a, "id")) {
						hit(hits, m.content, new int[] { BaseData.num(c, "id"), BaseData.num(a, "id"),
								BaseData.num(t, "id") }, BaseData.text(t, "otherName"), BaseData.text(t, "name"));
					}
				}
			}
		}
		if (hits.isEmpty()) {
			for (JsonObject c : cities) {
				for (JsonObject a : data.rows("areaList")) {
					if (BaseData.num(a, "cityId") == BaseData.num(c, "id")) {
						String name = BaseData.text(a, "name");
						hit(hits, m.content, new int[] { BaseData.num(c, "id"), BaseData.num(a, "id"), 0 }, name,
								name.replaceAll("(片区|区)$", ""));
					}
				}
			}
		}
		if (hits.isEmpty()) {
			for (JsonObject c : cities) {
				String name = BaseData.text(c, "name");
				hit(hits, m.content, new int[] { BaseData.num(c, "id"), 0, 0 }, name, name.replaceAll("市$", ""));
			}
		}
		Collections.sort(hits, new Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				return (Integer) a[0] - (Integer) b[0];
			}
		});
		for (Object[] h : hits) {
			int[] place = (int[]) h[1];
			boolean seen = false;
			for (int[] p : m.places) {
				seen |= p[0] == place[0] && p[1] == place[1] && p[2] == place[2];
			}
			if (!seen && m.places.size() < 3) {
				m.places.add(place);
				m.keywords.add((String) h[2]);
			}
		}
	}

	/** Records the first of the names found in the content (names of one character are skipped). */
	private static void hit(List<Object[]> hits, String content, int[] place, String... names) {
		for (String name : names) {
			if (name.length() >= 2 && content.contains(name)) {
				hits.add(new Object[] { content.indexOf(name), place, name });
				return;
			}
		}
	}

	/** Fills the extend columns from the global variables found in the content. */
	static void findExtend(BaseData data, Store.Msg m) {
		JsonObject type = data.byId("messageTypeList", m.type);
		if (BaseData.num(type, "messageExtend") != 1) {
			return;
		}
		for (JsonObject gt : data.globalTypesFor(m.type)) {
			String column = BaseData.text(gt, "columnName");
			if (m.extend.containsKey(column)) {
				continue;
			}
			for (JsonObject gv : data.globalVariables(BaseData.num(gt, "id"))) {
				String found = null;
				String regex = BaseData.text(gv, "regex");
				if (regex.length() > 0) {
					try {
						Matcher matcher = Pattern.compile(regex).matcher(m.content);
						if (matcher.find()) {
							found = matcher.group();
						}
					} catch (Exception e) {
						// a bad pattern in the data file matches nothing
					}
				} else if (m.content.contains(BaseData.text(gv, "name"))) {
					found = BaseData.text(gv, "name");
				}
				if (found != null && found.length() > 0) {
					m.extend.put(column, BaseData.num(gv, "id"));
					m.keywords.add(found);
					break;
				}
			}
		}
	}

	// ---- filters ----

	static boolean visible(Store.Msg m) {
		return m.state == 0 && m.actflag == 1;
	}

	/** Within its type's appendHours (0 = always fresh). */
	static boolean fresh(Store s, Store.Msg m, long now) {
		int hours = BaseData.num(s.data.byId("messageTypeList", m.type), "appendHours");
		return hours <= 0 || now - m.time < hours * 3600 * 1000L;
	}

	private static boolean containsAll(String content, List<String> tokens) {
		for (String t : tokens) {
			if (!content.contains(t)) {
				return false;
			}
		}
		return true;
	}

	/** search.extend.<column>=<global variable id> must equal the message's column (0 = any). */
	private static boolean extendMatches(Store.Msg m, Params p) {
		for (Map.Entry<String, String> e : p.all().entrySet()) {
			if (!e.getKey().startsWith("search.extend.")) {
				continue;
			}
			int want;
			try {
				want = Integer.parseInt(e.getValue().trim());
			} catch (NumberFormatException ex) {
				continue;
			}
			Integer have = m.extend.get(e.getKey().substring("search.extend.".length()));
			if (want != 0 && (have == null || have != want)) {
				return false;
			}
		}
		return true;
	}

	/** The LoadPlace entries of search.loadPlaceJson as {city, area, town}; empty ones left out. */
	private static List<int[]> placeFilter(String json) {
		List<int[]> result = new ArrayList<int[]>();
		if (json.trim().length() == 0) {
			return result;
		}
		try {
			JsonElement e = JsonParser.parseString(json);
			JsonArray array = new JsonArray();
			if (e.isJsonArray()) {
				array = e.getAsJsonArray();
			} else if (e.isJsonObject()) {
				array.add(e);
			}
			for (JsonElement item : array) {
				if (!item.isJsonObject()) {
					continue;
				}
				JsonObject o = item.getAsJsonObject();
				int[] f = { BaseData.num(o, "loadCity"), BaseData.num(o, "loadArea"), BaseData.num(o, "loadTown") };
				if (f[0] != 0 || f[1] != 0 || f[2] != 0) {
					result.add(f);
				}
			}
		} catch (Exception e) {
			// unreadable: no place filter
		}
		return result;
	}

	/** A filter town must be a message town; else the area; else the city. */
	private static boolean placeMatches(Store.Msg m, List<int[]> filters) {
		for (int[] f : filters) {
			for (int[] place : m.places) {
				if (f[2] != 0 ? place[2] == f[2] : f[1] != 0 ? place[1] == f[1] : place[0] == f[0]) {
					return true;
				}
			}
		}
		return false;
	}

	// ---- replies ----

	/** Newest first. */
	private static void sort(List<Store.Msg> list) {
		Collections.sort(list, new Comparator<Store.Msg>() {
			public int compare(Store.Msg a, Store.Msg b) {
				if (a.time != b.time) {
					return a.time > b.time ? -1 : 1;
				}
				return b.id - a.id;
			}
		});
	}

	private static JsonObject page(Store s, List<Store.Msg> found, Params p, List<String> marks) {
		sort(found);
		int page = Math.max(1, p.getInt("page", 1));
		int rows = p.getInt("rows", 10);
		if (rows < 1) {
			rows = 10;
		}
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (int i = 0; i < found.size(); i++) {
			// only the rows of the page are built; the rest just count
			boolean inPage = i >= (page - 1) * rows && i < page * rows;
			all.add(inPage ? row(s, found.get(i), marks) : null);
		}
		return Reply.page(all, page, rows);
	}

	/** A ListMessage. */
	static JsonObject row(Store s, Store.Msg m, List<String> marks) {
		Store.User u = s.userById(m.userId);
		if (u == null) {
			u = new Store.User();
		}
		List<String> words = new ArrayList<String>(m.keywords);
		if (marks != null) {
			words.addAll(marks);
		}
		JsonObject o = new JsonObject();
		o.addProperty("messageId", m.id);
		o.addProperty("content", m.content);
		boolean format = BaseData.num(s.data.byId("messageTypeList", m.type), "contentFormat") == 1;
		o.addProperty("contentFormat", format ? highlight(m.content, words) : escape(m.content));
		o.addProperty("operateTime", Store.time(m.time));
		o.addProperty("contact", u.name.length() > 0 ? u.name : u.loginId);
		o.addProperty("contactTel", u.mobileTelephone.length() > 0 ? u.mobileTelephone : u.loginId);
		o.addProperty("contactQQ", u.qq);
		o.addProperty("company", u.company);
		o.addProperty("companyAddress", u.address);
		o.addProperty("certification", u.paperActflag == 2 ? 1 : 0);
		o.addProperty("vip", u.vip);
		o.addProperty("pubSource", m.pubSource);
		o.addProperty("userType", u.userType);
		return o;
	}

	/** A ListMessageVO: the row plus load places, extend names, grade and keywords. */
	static JsonObject detail(Store s, Store.Msg m) {
		JsonObject o = row(s, m, null);
		JsonArray places = new JsonArray();
		for (int[] place : m.places) {
			JsonObject lp = new JsonObject();
			lp.addProperty("messageId", m.id);
			lp.addProperty("loadCity", place[0]);
			lp.addProperty("loadArea", place[1]);
			lp.addProperty("loadTown", place[2]);
			places.add(lp);
		}
		o.addProperty("loadPlaceJson", places.toString());
		for (String column : EXTEND_COLUMNS) {
			Integer id = m.extend.get(column);
			o.addProperty(column, id == null ? "" : BaseData.text(s.data.byId("globalVariablesList", id), "name"));
		}
		Store.User u = s.userById(m.userId);
		int level = 1 + Math.min(4, (u == null ? 0 : u.gold) / 20);
		o.addProperty("gradeGif", "red_" + level + ".gif");
		JsonArray keywords = new JsonArray();
		for (String k : m.keywords) {
			keywords.add(k);
		}
		o.add("keywords", keywords);
		return o;
	}

	/** A MessageVO (publish record) with its MessageExtend. */
	private static JsonObject record(Store.Msg m) {
		JsonObject o = new JsonObject();
		o.addProperty("id", m.id);
		o.addProperty("userId", m.userId);
		o.addProperty("type", m.type);
		o.addProperty("regionId", m.regionId);
		o.addProperty("content", m.content);
		o.addProperty("operateTime", Store.time(m.time));
		o.addProperty("state", m.state);
		o.addProperty("actflag", m.actflag);
		JsonObject extend = new JsonObject();
		extend.addProperty("messageId", m.id);
		for (String column : EXTEND_COLUMNS) {
			Integer id = m.extend.get(column);
			extend.addProperty(column, id == null ? 0 : id);
		}
		o.add("extend", extend);
		return o;
	}

	/** The content as HTML with the words marked. */
	static String highlight(String content, List<String> words) {
		List<String> sorted = new ArrayList<String>();
		for (String w : words) {
			if (w != null && w.length() > 0 && !sorted.contains(w)) {
				sorted.add(w);
			}
		}
		if (sorted.isEmpty()) {
			return escape(content);
		}
		Collections.sort(sorted, new Comparator<String>() {
			public int compare(String a, String b) {
				return b.length() - a.length();
			}
		});
		StringBuilder regex = new StringBuilder();
		for (String w : sorted) {
			regex.append(regex.length() == 0 ? "" : "|").append(Pattern.quote(w));
		}
		Matcher matcher = Pattern.compile(regex.toString()).matcher(content);
		StringBuilder sb = new StringBuilder();
		int last = 0;
		while (matcher.find()) {
			sb.append(escape(content.substring(last, matcher.start())));
			sb.append("<font color=\"#FF6600\">").append(escape(matcher.group())).append("</font>");
			last = matcher.end();
		}
		sb.append(escape(content.substring(last)));
		return sb.toString();
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
