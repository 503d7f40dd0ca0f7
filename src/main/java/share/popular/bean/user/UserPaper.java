/*
 * Holds one user's identification photo names, the audit remark and an audit flag, as plain state
 * behind unchecked getters and setters.
 */
package share.popular.bean.user;

/**
 * Identification photos of a user.
 */
public class UserPaper {

	/**
	 * Integer.MIN_VALUE marks an unset id.
	 */
	protected int id = Integer.MIN_VALUE;
	protected int userId = 0;
	/**
	 * paperName and lifePaperName are kept as plain strings; nothing here checks that they name a
	 * file.
	 */
	protected String paperName = "";
	protected String lifePaperName = "";
	protected String auditRemark = "";
	protected int actflag = 0;

	public UserPaper() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getPaperName() {
		return paperName;
	}

	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}

	public String getLifePaperName() {
		return lifePaperName;
	}

	public void setLifePaperName(String lifePaperName) {
		this.lifePaperName = lifePaperName;
	}

	public String getAuditRemark() {
		return auditRemark;
	}

	public void setAuditRemark(String auditRemark) {
		this.auditRemark = auditRemark;
	}

	public int getActflag() {
		return actflag;
	}

	public void setActflag(int actflag) {
		this.actflag = actflag;
	}
}
