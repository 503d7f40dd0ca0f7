/*
 * Holds one reply to a feedback entry, linked to it by proposeId, as plain Serializable state with
 * unchecked getters and setters.
 */
package share.popular.bean.feedback;

import java.io.Serializable;

/**
 * Reply to a feedback.
 */
public class RespondPropose implements Serializable {

	private static final long serialVersionUID = 1L;

	protected int id = Integer.MIN_VALUE;
	/**
	 * proposeId holds the id of the Propose being answered; it is 0 by default, and no check here
	 * rejects that.
	 */
	protected int proposeId = 0;
	protected String content = "";
	protected String operateTime = "";

	public RespondPropose() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProposeId() {
		return proposeId;
	}

	public void setProposeId(int proposeId) {
		this.proposeId = proposeId;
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
