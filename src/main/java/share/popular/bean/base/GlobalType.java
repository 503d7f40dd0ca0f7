/*
 * Holds one record of the global-variable group table as a mutable bean, and every field starts
 * with a default. String setters drop null, so a string field changed only through them is never
 * null; int setters store any value unchecked.
 */
package share.popular.bean.base;

/**

* @ClassName: GlobalType

* @Description:全局变量分组表

*/
public class GlobalType {
	
	/**
	 * Public constant naming the backing table; nothing in this class reads it.
	 */
	public static final String TABLE_NAME = "twenty_base_global_type";//Table name
	
	protected int count = 0;
	/**
	 * Starts at Integer.MIN_VALUE instead of 0, so an object whose id was never set can be told
	 * apart from one with id 0.
	 */
	protected int id = Integer.MIN_VALUE;//全局变量分组ID
	protected int appId = 1;//App ID
	protected String name = "";//名称
	protected String code = "";//编码
	protected String busiRemark = "";//业务备注
	protected int busiOrderby = 1;//业务排序
	protected int busiActflag = 0;//业务启用标志
	protected String searchRemark = "";//搜索备注
	protected int searchOrderby = 1;//搜索排序
	protected int searchActflag = 0;//搜索启用标志
	protected int actflag = 1;//启用标志：1=启用
	/**
	 * Its comment gives a range of 0 to 100, but setPercent stores whatever it is given, so
	 * callers must keep the value in range.
	 */
	protected int percent = 0;//总金额百分比:0~100
	protected int needActflag = 0;//是否需要值标志:0=不需要
	protected int contentShow = 0;
	protected String columnName = "";//TABLE字段名
	
	public GlobalType(){}
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * A null argument leaves the previous name in place instead of clearing it; the other string
	 * setters behave the same way.
	 */
	public void setName(String name) 
	{
		if(name != null)	this.name = name;
	}
	
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) 
	{
		if(code != null)	this.code = code;
	}
	
	public String getBusiRemark() {
		return busiRemark;
	}
	
	public void setBusiRemark(String busiRemark) 
	{
		if(busiRemark != null)	this.busiRemark = busiRemark;
	}
	
	public int getBusiOrderby() {
		return busiOrderby;
	}
	
	/**
	 * Order values are plain ints with a default of 1; nothing here checks for duplicates or sorts
	 * by them.
	 */
	public void setBusiOrderby(int busiOrderby) 
	{
		this.busiOrderby = busiOrderby;
	}

	public int getBusiActflag() {
		return busiActflag;
	}

	public void setBusiActflag(int busiActflag) {
		this.busiActflag = busiActflag;
	}

	public String getSearchRemark() {
		return searchRemark;
	}
	
	public void setSearchRemark(String searchRemark) 
	{
		if(searchRemark != null)	this.searchRemark = searchRemark;
	}
	
	public int getSearchOrderby() {
		return searchOrderby;
	}
	
	public void setSearchOrderby(int searchOrderby) 
	{
		this.searchOrderby = searchOrderby;
	}

	public int getSearchActflag() {
		return searchActflag;
	}

	public void setSearchActflag(int searchActflag) {
		this.searchActflag = searchActflag;
	}

	public int getActflag() {
		return actflag;
	}

	public void setActflag(int actflag) {
		this.actflag = actflag;
	}
	
	public int getPercent() {
		return percent;
	}
	
	public void setPercent(int percent) {
		this.percent = percent;
	}

	public int getNeedActflag() {
		return needActflag;
	}
	
	public void setNeedActflag(int needActflag) {
		this.needActflag = needActflag;
	}

	public int getContentShow() {
		return contentShow;
	}

	public void setContentShow(int contentShow) {
		this.contentShow = contentShow;
	}

	public String getColumnName() {
		return columnName;
	}
	
	/**
	 * A null column name is ignored, which keeps the last value or the initial empty string.
	 */
	public void setColumnName(String columnName) 
	{
		if(columnName != null)	this.columnName = columnName;
	}
}
