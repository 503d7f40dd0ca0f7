/*
 * Holds one name and value pair of server settings, plus an active flag and a remark, as plain
 * state with unchecked getters and setters.
 */
package share.popular.bean.base;

/**
 * Server configuration entry (id 4 = apk download address, id 7 = newest version code).
 */
public class ServerConfig {

	protected int id = Integer.MIN_VALUE;
	protected String name = "";
	/**
	 * The value is kept as a string whatever it holds, so callers that need a number must parse it
	 * themselves.
	 */
	protected String value = "";
	protected int actflag = 0;//1 = active
	protected String remark = "";

	public ServerConfig() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getActflag() {
		return actflag;
	}

	public void setActflag(int actflag) {
		this.actflag = actflag;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
