/*
 * Holds one subscription row of a user to messages of a type, as plain state with unchecked
 * getters and setters.
 */
package share.popular.bean.message;

/**
 * A subscription of the user to messages of one type.
 */
public class MessageOrder {

	/**
	 * Integer.MIN_VALUE marks an unset id.
	 */
	protected int id = Integer.MIN_VALUE;
	protected int userId = 0;
	protected int type = 0;
	protected int globalId = 0;//subscribed value (GlobalVariables id)
	/**
	 * name is kept alongside globalId as given; nothing here derives one from the other, so both
	 * must be set.
	 */
	protected String name = "";
	protected String operateTime = "";

	public MessageOrder() {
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

	public int getGlobalId() {
		return globalId;
	}

	public void setGlobalId(int globalId) {
		this.globalId = globalId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}
}
