/*
 * Holds one town row: its area link, names and code, ordering and active flags, plus a regex with
 * its own order and active flag. All of it is plain state behind unchecked getters and setters.
 */
package share.popular.bean.base;

/**
 * Town of an area (table twenty_base_town).
 */
public class Town {

	/**
	 * Integer.MIN_VALUE marks an unset id.
	 */
	protected int id = Integer.MIN_VALUE;
	protected int areaId = 0;
	protected String name = "";
	protected String otherName = "";
	protected String code = "";
	/**
	 * orderby and actflag start at 1, while regexOrderby and regexActflag start at 0, so a new
	 * town has different defaults for the town fields than for its regex fields.
	 */
	protected int orderby = 1;
	protected int actflag = 1;
	protected String regex = "";
	protected int regexOrderby = 0;
	protected int regexActflag = 0;

	public Town() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOtherName() {
		return otherName;
	}

	public void setOtherName(String otherName) {
		this.otherName = otherName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getOrderby() {
		return orderby;
	}

	public void setOrderby(int orderby) {
		this.orderby = orderby;
	}

	public int getActflag() {
		return actflag;
	}

	public void setActflag(int actflag) {
		this.actflag = actflag;
	}

	public String getRegex() {
		return regex;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	public int getRegexOrderby() {
		return regexOrderby;
	}

	public void setRegexOrderby(int regexOrderby) {
		this.regexOrderby = regexOrderby;
	}

	public int getRegexActflag() {
		return regexActflag;
	}

	public void setRegexActflag(int regexActflag) {
		this.regexActflag = regexActflag;
	}
}
