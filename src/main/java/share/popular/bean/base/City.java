/*
 * Plain data holder for one city row, with a getter and a setter per field and no logic.
 * MessageOrderModifyActivity lists cities by name and uses getId both to pick a city's towns and
 * to highlight the picked row.
 */
package share.popular.bean.base;

/**
 * City of a region (table twenty_base_city).
 */
public class City {

	/**
	 * id starts at Integer.MIN_VALUE until set, so an unset city matches no town's cityId of 0.
	 */
	protected int id = Integer.MIN_VALUE;
	protected int regionId = 0;
	protected String name = "";
	protected String code = "";
	/**
	 * orderby and actflag default to 1, while regionId and regexOrderby default to 0.
	 */
	protected int orderby = 1;
	protected int actflag = 1;
	protected String regex = "";
	protected int regexOrderby = 0;

	public City() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRegionId() {
		return regionId;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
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
