/*
 * Holds one user action as plain state: its type id, the user, client and region ids, the operate
 * time and a value, behind unchecked getters and setters.
 */
package share.popular.bean.base;

/**
 * One user action kept in table twenty_log_track until it is uploaded.
 */
public class Track {

	protected int id = Integer.MIN_VALUE;
	/**
	 * typeId is a string, matching the string id of TrackType, not an int like the other ids here.
	 */
	protected String typeId = "";
	protected int userId = 0;
	protected int clientId = 0;
	/**
	 * operateTime is kept as text; nothing here parses or formats it.
	 */
	protected String operateTime = "";
	protected String value = "";
	protected int regionId = 0;

	public Track() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public String getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getRegionId() {
		return regionId;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}
}
