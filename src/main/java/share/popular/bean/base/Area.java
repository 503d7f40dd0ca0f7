/*
 * Plain data holder for one area row: each field has a getter and a setter, and no other logic.
 * The defaults are what a fresh instance reports until its setters are called.
 */
package share.popular.bean.base;

/**
 * Area of a city (table twenty_base_area).
 */
public class Area {

	/**
	 * id starts at Integer.MIN_VALUE, not 0, so an id that was never set does not look like a real
	 * 0.
	 */
	protected int id = Integer.MIN_VALUE;
	protected int cityId = 0;
	protected String name = "";
	protected String code = "";
	/**
	 * orderby and actflag default to 1, while cityId and regexOrderby default to 0 and the strings
	 * to empty.
	 */
	protected int orderby = 1;
	protected int actflag = 1;
	protected String regex = "";
	protected int regexOrderby = 0;

	public Area() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
}
