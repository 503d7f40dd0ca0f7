/*
 * Holds one search of a user, the searched text and its operate time, as plain state behind
 * unchecked getters and setters.
 */
package share.popular.bean.message;

/**
 * One search of the user.
 */
public class QueryHistory {

	/**
	 * Integer.MIN_VALUE marks an id never set, distinct from 0.
	 */
	protected int id = Integer.MIN_VALUE;
	protected int userId = 0;
	protected String content = "";
	protected String operateTime = "";

	public QueryHistory() {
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}
}
