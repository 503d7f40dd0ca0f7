/*
 * Stand-in for the app's server (not the real one): dispatch of the *.action
 * requests. Every action but login and regist needs a live sessionId (the one
 * login returned, a visitor's included): an unknown or idle one answers error
 * 2000, one whose account has logged in again elsewhere answers 2001. Sessions
 * idle longer than the system property stubserver.sessionMinutes (default 120,
 * 0 = never) expire.
 */
package stubserver;

import com.google.gson.JsonObject;

public class Actions {

	static JsonObject dispatch(Store s, String action, Params p) {
		String type = p.get("actionType");
		if (action.equals("login")) {
			return Accounts.login(s, p);
		}
		if (action.equals("regist")) {
			return Accounts.regist(s, type, p);
		}
		Store.Session session = s.sessions.get(p.get("sessionId"));
		long now = System.currentTimeMillis();
		if (session == null || expired(session, now)) {
			return Reply.error(Reply.SESSION_INVALID);
		}
		if (session.replaced) {
			return Reply.error(Reply.LOGIN_ON_OTHER);
		}
		session.lastUse = now;
		Store.User u = session.user;
		if (action.equals("initData")) {
			return Others.initData(s, type);
		} else if (action.equals("serverConfig")) {
			return Others.serverConfig(s, type);
		} else if (action.equals("machineInfo")) {
			return Accounts.machineInfo(s, u, type, p);
		} else if (action.equals("track")) {
			return Accounts.track(s, u, type, p);
		} else if (action.equals("message")) {
			return Messages.message(s, u, type, p);
		} else if (action.equals("userMessage")) {
			return Messages.userMessage(s, u, type, p);
		} else if (action.equals("queryHistory")) {
			return Messages.queryHistory(s, u, type, p);
		} else if (action.equals("messageOrder")) {
			return Messages.messageOrder(s, u, type, p);
		} else if (action.equals("pilePhone")) {
			return Others.pilePhone(s, p);
		} else if (action.equals("goldLog")) {
			return Accounts.goldLog(s, u, type, p);
		} else if (action.equals("feedBack")) {
			return Others.feedBack(s, u, type, p);
		} else if (action.equals("infoSet")) {
			return Accounts.infoSet(s, u, type, p);
		} else if (action.equals("userPaper")) {
			return Accounts.userPaper(s, u, type, p);
		} else if (action.equals("credit")) {
			return Others.credit(s, u, type, p);
		} else if (action.equals("telephonefareLog")) {
			return Accounts.telephonefareLog(s, u, type, p);
		}
		return null;
	}

	private static boolean expired(Store.Session session, long now) {
		long minutes = 120;
		try {
			minutes = Long.parseLong(System.getProperty("stubserver.sessionMinutes", "120"));
		} catch (NumberFormatException e) {
			// keep the default
		}
		return minutes > 0 && now - session.lastUse > minutes * 60000L;
	}
}
