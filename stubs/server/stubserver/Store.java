/*
 * Stand-in for the app's server (not the real one): its state, kept in memory
 * only. A reset (StubServer.reset) starts a fresh Store from the data file.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;

public class Store {

	public static class User {
		int id;
		String loginId = "";
		String password = "";// DES cipher text, as the app sends it at login
		boolean anyPassword;// the visitor account
		String name = "";
		String qq = "";
		String mobileTelephone = "";
		String truckNo = "";
		String company = "";
		String address = "";
		int region;
		int gold;
		String headPhoto = "";
		int paperActflag;// 0 none, 1 uploaded, 2 approved, 3 refused
		int userType;// 0 company, 1 truck owner, 2 motorcade
		int vip;
	}

	public static class Session {
		String id;
		User user;
		long lastUse;
		boolean replaced;// the same account logged in again elsewhere
	}

	public static class SmsCode {
		String code;
		long sent;
		boolean verified;
	}

	public static class Msg {
		int id;
		int userId;
		int type;
		int regionId;
		String content = "";
		long time;
		int state;// 1 = arranged (done) by its publisher
		int actflag = 1;
		int pubSource = 3;// 3 = published from the Android client
		List<int[]> places = new ArrayList<int[]>();// {city, area, town}
		Map<String, Integer> extend = new LinkedHashMap<String, Integer>();// column -> global variable id
		List<String> keywords = new ArrayList<String>();
	}

	public static class Order {
		int id;
		int userId;
		int type;
		int globalId;
		String name = "";
		long time;
	}

	public static class History {
		int id;
		int userId;
		String content = "";
		long time;
	}

	public static class Valuation {
		int id;
		int parentId;
		int type;
		int userId;
		String userLoginId = "";
		String name = "";
		String content = "";
		int region;
		long time;
		Set<Integer> supporters = new HashSet<Integer>();
	}

	public static class Propose {
		int id;
		int userId;
		int region;
		String remark = "";
		long time;
	}

	public static class GoldLog {
		int id;
		int userId;
		int typeId;
		int gold;
		long time;
	}

	public static class Telfare {
		int id;
		int userId;
		int typeId;
		int amount;
		String mobileTelephone = "";
		int actflag = 1;// 1 to claim, 2 claimed (waiting for recharge), 3 recharged
		long time;
	}

	public static class Paper {
		int id;
		int userId;
		String paperName = "";
		String lifePaperName = "";
		String auditRemark = "";
		int actflag;// 0 waiting for audit
		long time;
	}

	final BaseData data;
	final List<User> users = new ArrayList<User>();
	final Map<String, Session> sessions = new HashMap<String, Session>();
	final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();// purpose + ":" + loginId
	final List<Msg> messages = new ArrayList<Msg>();
	final List<Order> orders = new ArrayList<Order>();
	final List<History> histories = new ArrayList<History>();
	final List<Valuation> valuations = new ArrayList<Valuation>();
	final List<Propose> proposes = new ArrayList<Propose>();
	final List<GoldLog> goldLogs = new ArrayList<GoldLog>();
	final List<Telfare> telfares = new ArrayList<Telfare>();
	final List<Paper> papers = new ArrayList<Paper>();
	final List<JsonObject> machineInfos = new ArrayList<JsonObject>();
	final List<JsonObject> tracks = new ArrayList<JsonObject>();
	final Map<String, byte[]> photos = new HashMap<String, byte[]>();// photo host file name -> bytes
	private int nextId = 1000;

	public Store(BaseData data) {
		this.data = data;
		for (JsonObject row : data.rows("_users")) {
			User u = new User();
			u.id = BaseData.num(row, "userId");
			u.loginId = BaseData.text(row, "loginId");
			u.name = BaseData.text(row, "name");
			u.anyPassword = BaseData.flag(row, "anyPassword");
			String plain = BaseData.text(row, "password");
			u.password = plain.length() == 0 ? "" : new com.velberia.control.cryptography.DES().encrypt(plain);
			u.region = 1;
			u.headPhoto = "head_" + u.id + ".png";
			users.add(u);
		}
	}

	int newId() {
		return ++nextId;
	}

	User userByLoginId(String loginId) {
		for (User u : users) {
			if (u.loginId.equals(loginId)) {
				return u;
			}
		}
		return null;
	}

	User userById(int id) {
		for (User u : users) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	Msg message(int id) {
		for (Msg m : messages) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	static String day(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}
}
