/*
 * Plain data holder for one sync row, with a getter and a setter per field. Each instance pairs a
 * table name with a version id for one client.
 */
package share.popular.bean.base;

/**
 * Data version of one base table (table twenty_sys_manager_client_data_sync).
 */
public class ClientDataSync {

	/**
	 * id starts at Integer.MIN_VALUE until set, unlike clientId, which starts at 0.
	 */
	protected int id = Integer.MIN_VALUE;
	protected int clientId = 0;
	protected String tname = "";//table name
	/**
	 * The version is kept as a String, not a number.
	 */
	protected String versionId = "";
	protected String remark = "";

	public ClientDataSync() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
