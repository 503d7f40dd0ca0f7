/*
 * Holds one published message row: author, type and region ids, content, operate time, a state and
 * an active flag, as plain state behind unchecked getters and setters.
 */
package share.popular.bean.message;

/**
 * A published message.
 */
public class Message {

	/**
	 * Integer.MIN_VALUE marks an unset id.
	 */
	protected int id = Integer.MIN_VALUE;
	protected int userId = 0;
	protected int type = 0;
	protected int regionId = 0;
	protected String content = "";
	protected String operateTime = "";
	protected int state = 0;//0 = not arranged
	/**
	 * actflag starts at 1 and state at 0, so a new message carries those values until a setter
	 * changes them.
	 */
	protected int actflag = 1;

	public Message() {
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getRegionId() {
		return regionId;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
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

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getActflag() {
		return actflag;
	}

	public void setActflag(int actflag) {
		this.actflag = actflag;
	}
}
