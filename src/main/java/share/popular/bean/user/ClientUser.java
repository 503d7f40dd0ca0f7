/*
 * Holds the result of a login as plain state behind unchecked getters and setters: session,
 * display data, gold and paper status. A failed login is told apart by userId staying 0, with
 * loginId then carrying the error text instead of a login id.
 */
package share.popular.bean.user;

/**
 * The logged-in user returned by login; userId 0 means not logged in.
 */
public class ClientUser {

	/**
	 * Starts at 0, not Integer.MIN_VALUE as ids elsewhere, since 0 is the not-logged-in value.
	 */
	protected int userId = 0;
	protected String loginId = "";//on a failed login: the error text
	protected String sessionId = "";
	protected String name = "";
	/**
	 * gold is a plain counter with no bound check here.
	 */
	protected int gold = 0;
	protected String headPhoto = "";
	protected String mobileTelephone = "";
	protected int paperActflag = 0;//0 = no papers, 2 = approved, 3 = refused

	public ClientUser() {
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public String getHeadPhoto() {
		return headPhoto;
	}

	public void setHeadPhoto(String headPhoto) {
		this.headPhoto = headPhoto;
	}

	public String getMobileTelephone() {
		return mobileTelephone;
	}

	public void setMobileTelephone(String mobileTelephone) {
		this.mobileTelephone = mobileTelephone;
	}

	public int getPaperActflag() {
		return paperActflag;
	}

	public void setPaperActflag(int paperActflag) {
		this.paperActflag = paperActflag;
	}
}
