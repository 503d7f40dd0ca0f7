/*
 * Holds one user feedback entry as plain Serializable state behind unchecked getters and setters.
 */
package share.popular.bean.feedback;

import java.io.Serializable;

/**
 * Feedback of a user.
 */
public class Propose implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored or sent instances readable after compatible field
	 * changes; changing a field's type or removing one can still break reading old data.
	 */
	private static final long serialVersionUID = 1L;

	protected int id = Integer.MIN_VALUE;
	protected int userId = 0;
	protected String remark = "";
	protected int region = 0;
	protected String operateTime = "";

	public Propose() {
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getRegion() {
		return region;
	}

	public void setRegion(int region) {
		this.region = region;
	}

	public String getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}
}
