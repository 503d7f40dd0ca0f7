/*
 * Stand-in for the app's server (not the real one): accounts - login, register
 * with an SMS code, find password, user info, identity photos, gold, phone
 * credit, and the machine info and track logs the app uploads.
 * Passwords are kept as the DES cipher text the app sends at login; register
 * and reset send them plain, so they are encrypted here with the same DES.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velberia.control.cryptography.DES;

/**
 * Handles the account actions: each handler takes the shared Store and the request Params and
 * answers through Reply. Register and find-password depend on SmsCode entries keyed
 * "purpose:loginId", so sendCode must run before add or findPassSuccess, and findPassSuccess
 * before updatePass. Passwords are stored as DES cipher text. Gold and phone credit records live
 * in Store lists and are counted per calendar day through Store.day.
 */
public class Accounts {

	static final long CODE_INTERVAL = 60 * 1000L;// before another code may be sent
	static final long CODE_VALID = 10 * 60 * 1000L;
	static final long RESET_VALID = 30 * 60 * 1000L;// a checked find-password code allows a reset this long

	private static final Random RANDOM = new Random();

	// ---- login ----

	static JsonObject login(Store s, Params p) {
		String loginId = p.get("loginId").trim();
		String password = p.get("password").trim();
		Store.User u = s.userByLoginId(loginId);
		// An anyPassword account accepts any password, even an empty one, and never marks older
		// sessions replaced, so several live sessions can share it.
		if (u == null || !(u.anyPassword || (password.length() > 0 && password.equalsIgnoreCase(u.password)))) {
			return Reply.error(Reply.USER_ERROR);
		}
		if (!u.anyPassword) {
			// one live session per account: an older one now answers 2001
			for (Store.Session other : s.sessions.values()) {
				if (other.user == u) {
					other.replaced = true;
				}
			}
		}
		Store.Session session = new Store.Session();
		session.id = newSessionId();
		session.user = u;
		session.lastUse = System.currentTimeMillis();
		s.sessions.put(session.id, session);

		JsonObject o = new JsonObject();
		o.addProperty("userId", u.id);
		o.addProperty("loginId", u.loginId);
		o.addProperty("sessionId", session.id);
		o.addProperty("name", u.name);
		o.addProperty("gold", u.gold);
		o.addProperty("headPhoto", u.headPhoto);
		o.addProperty("mobileTelephone", u.mobileTelephone);
		o.addProperty("paperActflag", u.paperActflag);
		return Reply.ok(o);
	}

	private static String newSessionId() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			sb.append(Integer.toHexString(RANDOM.nextInt(16)));
		}
		return sb.toString();
	}

	// ---- regist: register and find password (no session) ----

	static JsonObject regist(Store s, String type, Params p) {
		String loginId = p.get("user.loginId").trim();
		long now = System.currentTimeMillis();
		Store.User u = s.userByLoginId(loginId);
		if (type.equals("checkLoginId")) {
			if (loginId.length() == 0) {
				return Reply.value("0000");
			}
			return Reply.value(u != null ? "0002" : "1000");
		} else if (type.equals("sendCheckCode")) {
			if (loginId.length() == 0) {
				return Reply.value("0000");
			}
			if (u != null) {
				return Reply.value("0002");
			}
			if (!isMobile(loginId)) {
				return Reply.value("0007");
			}
			return Reply.value(sendCode(s, "regist", loginId, loginId, now));
		} else if (type.equals("add")) {
			String password = p.get("user.password");
			if (loginId.length() == 0) {
				return Reply.value("0000");
			}
			if (password.length() == 0) {
				return Reply.value("0001");
			}
			if (u != null) {
				return Reply.value("0002");
			}
			Store.SmsCode code = s.smsCodes.get("regist:" + loginId);
			// A code counts for ten minutes from sending and is compared after trimming; a wrong
			// code stays stored, so it can be tried again.
			if (code == null || now - code.sent > CODE_VALID || !code.code.equals(p.get("inputCheckCode").trim())) {
				return Reply.value("0004");
			}
			s.smsCodes.remove("regist:" + loginId);
			register(s, loginId, password, p.getInt("user.region", 1), now);
			return Reply.value("1000");
		} else if (type.equals("getMbTel")) {
			if (u == null || u.anyPassword) {
				return Reply.error(Reply.USER_ERROR);
			}
			String tel = u.mobileTelephone.length() >= 11 ? u.mobileTelephone : u.loginId;
			// For example, 13812345678 becomes "138****5678"; a number shorter than seven
			// characters gives only "****".
			String masked = tel.length() >= 7 ? tel.substring(0, 3) + "****" + tel.substring(tel.length() - 4) : "****";
			return Reply.value(masked);
		} else if (type.equals("findPassCode")) {
			if (u == null || u.anyPassword) {
				return Reply.fail(Reply.USER_ERROR);
			}
			String tel = u.mobileTelephone.length() > 0 ? u.mobileTelephone : u.loginId;
			return Reply.value(sendCode(s, "find", loginId, tel, now));
		} else if (type.equals("findPassSuccess")) {
			Store.SmsCode code = s.smsCodes.get("find:" + loginId);
			if (u == null || code == null || now - code.sent > CODE_VALID
					|| !code.code.equals(p.get("inputCheckCode").trim())) {
				return Reply.value("0004");
			}
			code.verified = true;
			// Setting sent to now starts the 30-minute reset window at the check rather than at
			// sending.
			code.sent = now;
			return Reply.value("1000");
		} else if (type.equals("updatePass")) {
			String password = p.get("user.password");
			Store.SmsCode code = s.smsCodes.get("find:" + loginId);
			if (u == null || password.length() == 0 || code == null || !code.verified || now - code.sent > RESET_VALID) {
				return Reply.value("0");
			}
			s.smsCodes.remove("find:" + loginId);
			u.password = new DES().encrypt(password);
			return Reply.value("1");
		}
		return Reply.fail(Reply.FORMAT_ERROR);
	}

	/** Makes a code, "sends" it (log line) and returns the register code for the outcome. */
	private static String sendCode(Store s, String purpose, String loginId, String phone, long now) {
		Store.SmsCode old = s.smsCodes.get(purpose + ":" + loginId);
		// Asking again within 60 seconds answers 0003 and keeps the old code, so the first code
		// stays usable.
		if (old != null && now - old.sent < CODE_INTERVAL) {
			return "0003";
		}
		Store.SmsCode code = new Store.SmsCode();
		code.code = String.format("%06d", RANDOM.nextInt(1000000));
		code.sent = now;
		s.smsCodes.put(purpose + ":" + loginId, code);
		// The code goes only to this server's log; unlike a real SMS service, nothing is delivered
		// to the phone number.
		StubServer.log("SMS to " + phone + ": code " + code.code);
		return "1000";
	}

	static boolean isMobile(String s) {
		return s.matches("1\\d{10}");
	}

	private static void register(Store s, String loginId, String password, int region, long now) {
		Store.User u = new Store.User();
		u.id = s.newId();
		u.loginId = loginId;
		u.password = new DES().encrypt(password);
		u.name = loginId;
		u.mobileTelephone = isMobile(loginId) ? loginId : "";
		u.region = region;
		u.headPhoto = "head_" + u.id + ".png";
		s.users.add(u);
		// phone credit given on register, claimed later from the app
		for (JsonObject t : s.data.rows("_telephonefareTypes")) {
			if (BaseData.flag(t, "onRegister")) {
				Store.Telfare log = new Store.Telfare();
				log.id = s.newId();
				log.userId = u.id;
				log.typeId = BaseData.num(t, "id");
				log.amount = BaseData.num(t, "amount");
				log.time = now;
				s.telfares.add(log);
			}
		}
	}

	// ---- infoSet ----

	static JsonObject infoSet(Store s, Store.User u, String type, Params p) {
		if (type.equals("userInfo")) {
			JsonObject o = new JsonObject();
			o.addProperty("id", u.id);
			o.addProperty("loginId", u.loginId);
			o.addProperty("name", u.name);
			o.addProperty("qq", u.qq);
			o.addProperty("mobileTelephone", u.mobileTelephone);
			o.addProperty("truckNo", u.truckNo);
			o.addProperty("company", u.company);
			o.addProperty("address", u.address);
			return Reply.ok(o);
		} else if (type.equals("resetUserForApp")) {
			if (p.has("search.id") && p.getInt("search.id", -1) != u.id) {
				return Reply.error(Reply.FORMAT_ERROR);
			}
			u.name = p.get("search.name").trim();
			u.qq = p.get("search.qq").trim();
			u.truckNo = p.get("search.truckNo").trim();
			u.company = p.get("search.company").trim();
			u.address = p.get("search.address").trim();
			return Reply.ok();
		}
		return Reply.fail(Reply.FORMAT_ERROR);
	}

	// ---- userPaper: identity photos, served back on the photo host ----

	static JsonObject userPaper(Store s, Store.User u, String type, Params p) {
		if (type.equals("list")) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (int i = s.papers.size() - 1; i >= 0; i--) {
				Store.Paper paper = s.papers.get(i);
				if (paper.userId == u.id) {
					rows.add(paperJson(paper));
				}
			}
			return Reply.ok(Reply.array(rows));
		} else if (type.equals("addSave")) {
			byte[] identity = base64(p.get("paperCode"));
			byte[] life = base64(p.get("lifePaperCode"));
			if (identity == null || life == null) {
				return Reply.error(Reply.FORMAT_ERROR);
			}
			Store.Paper paper = new Store.Paper();
			paper.id = s.newId();
			paper.userId = u.id;
			paper.paperName = "paper_" + u.id + "_" + paper.id + ".jpg";
			paper.lifePaperName = "life_" + u.id + "_" + paper.id + ".jpg";
			paper.time = System.currentTimeMillis();
			s.photos.put(paper.paperName, identity);
			s.photos.put(paper.lifePaperName, life);
			s.papers.add(paper);
			u.paperActflag = 1;
			return Reply.ok(paperJson(paper));
		}
		return Reply.fail(Reply.FORMAT_ERROR);
	}

	private static JsonObject paperJson(Store.Paper paper) {
		JsonObject o = new JsonObject();
		o.addProperty("id", paper.id);
		o.addProperty("userId", paper.userId);
		o.addProperty("paperName", paper.paperName);
		o.addProperty("lifePaperName", paper.lifePaperName);
		o.addProperty("auditRemark", paper.auditRemark);
		o.addProperty("actflag", paper.actflag);
		return o;
	}

	/** Base64 text (line breaks allowed; a '+' turned into a space is put back), or null. */
	private static byte[] base64(String text) {
		String clean = text.replace(' ', '+').replaceAll("[\\r\\n\\t]", "");
		if (clean.length() == 0) {
			return null;
		}
		try {
			byte[] bytes = Base64.getDecoder().decode(clean);
			return bytes.length == 0 ? null : bytes;
		} catch (IllegalArgumentException e) {
			try {
				byte[] bytes = Base64.getUrlDecoder().decode(clean);
				return bytes.length == 0 ? null : bytes;
			} catch (IllegalArgumentException e2) {
				return null;
			}
		}
	}

	// ---- goldLog ----

	static JsonObject goldLog(Store s, Store.User u, String type, Params p) {
		long now = System.currentTimeMillis();
		if (type.equals("goldInfo")) {
			JsonObject o = new JsonObject();
			o.addProperty("daysForWeek", signDaysThisWeek(s, u, now));
			o.addProperty("daysForWeekType", 1);
			o.addProperty("numForMessage", messagesToday(s, u, now));
			o.addProperty("sign", countToday(s, u, 1, now) > 0 ? 1 : 0);
			return Reply.ok(o);
		} else if (type.equals("addSave")) {
			return Reply.value(addGold(s, u, p.getInt("search.typeId", 0), now));
		}
		return Reply.fail(Reply.FORMAT_ERROR);
	}

	/**
	 * Adds the gold of a gold type unless its daily count (GoldType.value, 0 = no limit) is used
	 * up; returns the gold added (0 when none).
	 */
	static int addGold(Store s, Store.User u, int typeId, long now) {
		JsonObject goldType = s.data.byId("goldTypeList", typeId);
		if (goldType == null || BaseData.num(goldType, "actflag") != 1) {
			return 0;
		}
		int limit = BaseData.num(goldType, "value");
		if (limit > 0 && countToday(s, u, typeId, now) >= limit) {
			return 0;
		}
		Store.GoldLog log = new Store.GoldLog();
		log.id = s.newId();
		log.userId = u.id;
		log.typeId = typeId;
		log.gold = BaseData.num(goldType, "gold");
		log.time = now;
		s.goldLogs.add(log);
		u.gold += log.gold;
		return log.gold;
	}

	private static int countToday(Store s, Store.User u, int typeId, long now) {
		int n = 0;
		String today = Store.day(now);
		for (Store.GoldLog log : s.goldLogs) {
			if (log.userId == u.id && log.typeId == typeId && Store.day(log.time).equals(today)) {
				n++;
			}
		}
		return n;
	}

	private static int signDaysThisWeek(Store s, Store.User u, long now) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		String monday = Store.day(c.getTimeInMillis());
		List<String> days = new ArrayList<String>();
		for (Store.GoldLog log : s.goldLogs) {
			String day = Store.day(log.time);
			if (log.userId == u.id && log.typeId == 1 && day.compareTo(monday) >= 0 && !days.contains(day)) {
				days.add(day);
			}
		}
		return days.size();
	}

	private static int messagesToday(Store s, Store.User u, long now) {
		int n = 0;
		String today = Store.day(now);
		for (Store.Msg m : s.messages) {
			if (m.userId == u.id && Store.day(m.time).equals(today)) {
				n++;
			}
		}
		return n;
	}

	// ---- telephonefareLog: phone credit ----

	static JsonObject telephonefareLog(Store s, Store.User u, String type, Params p) {
		if (type.equals("unGainList")) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (Store.Telfare log : s.telfares) {
				if (log.userId == u.id && log.actflag == 1) {
					rows.add(telfareJson(s, log, false));
				}
			}
			return Reply.ok(Reply.array(rows));
		} else if (type.equals("gain")) {
			int id = p.getInt("search.id", 0);
			String phone = p.get("search.mobileTelephone").trim();
			for (Store.Telfare log : s.telfares) {
				if (log.id == id && log.userId == u.id && log.actflag == 1 && isMobile(phone)) {
					log.actflag = 2;
					log.mobileTelephone = phone;
					log.time = System.currentTimeMillis();
					return Reply.ok();
				}
			}
			return Reply.fail(Reply.FORMAT_ERROR);
		} else if (type.length() == 0 || type.equals("list")) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (int i = s.telfares.size() - 1; i >= 0; i--) {
				Store.Telfare log = s.telfares.get(i);
				if (log.userId == u.id) {
					rows.add(telfareJson(s, log, true));
				}
			}
			return Reply.ok(Reply.array(rows));
		}
		return Reply.fail(Reply.FORMAT_ERROR);
	}

	private static JsonObject telfareJson(Store s, Store.Telfare log, boolean vo) {
		JsonObject o = new JsonObject();
		o.addProperty("id", log.id);
		o.addProperty("userId", log.userId);
		o.addProperty("typeId", log.typeId);
		o.addProperty("amount", log.amount);
		o.addProperty("mobileTelephone", log.mobileTelephone);
		o.addProperty("rechargeMan", 0);
		o.addProperty("actflag", log.actflag);
		o.addProperty("operateTime", Store.time(log.time));
		if (vo) {
			String typeName = "";
			for (JsonObject t : s.data.rows("_telephonefareTypes")) {
				if (BaseData.num(t, "id") == log.typeId) {
					typeName = BaseData.text(t, "name");
				}
			}
			Store.User owner = s.userById(log.userId);
			o.addProperty("typeName", typeName);
			o.addProperty("loginId", owner == null ? "" : owner.loginId);
			o.addProperty("rechargeManName", "");
		}
		return o;
	}

	// ---- machineInfo and track: logs kept as sent ----

	static JsonObject machineInfo(Store s, Store.User u, String type, Params p) {
		if (!type.equals("addSave")) {
			return Reply.fail(Reply.FORMAT_ERROR);
		}
		JsonObject o = new JsonObject();
		o.addProperty("userId", u.id);
		o.addProperty("resolutionRatio", p.get("search.resolutionRatio"));
		o.addProperty("windowsType", p.get("search.windowsType"));
		o.addProperty("version", p.get("search.version"));
		o.addProperty("mac", p.get("search.mac"));
		o.addProperty("operateTime", Store.time(System.currentTimeMillis()));
		s.machineInfos.add(o);
		return Reply.value(s.machineInfos.size());
	}

	static JsonObject track(Store s, Store.User u, String type, Params p) {
		if (!type.equals("addSaveBatch")) {
			return Reply.fail(Reply.FORMAT_ERROR);
		}
		JsonElement batch;
		try {
			batch = JsonParser.parseString(p.get("batchInfo"));
		} catch (Exception e) {
			return Reply.error(Reply.FORMAT_ERROR);
		}
		if (!batch.isJsonArray()) {
			return Reply.error(Reply.FORMAT_ERROR);
		}
		JsonArray array = batch.getAsJsonArray();
		for (JsonElement e : array) {
			if (e.isJsonObject()) {
				JsonObject t = e.getAsJsonObject().deepCopy();
				t.addProperty("sessionUserId", u.id);
				s.tracks.add(t);
			}
		}
		return Reply.value(array.size());
	}
}
