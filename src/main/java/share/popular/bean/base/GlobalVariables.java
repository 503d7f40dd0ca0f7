/*
 * Holds one record of the global-variable definition table as a mutable bean with a default on
 * every field. As in GlobalType, string setters ignore null, and int setters accept any value
 * without a range check.
 */
package share.popular.bean.base;

/**

* @ClassName: GlobalVariables

* @Description:全局变量定义表

*/
public class GlobalVariables {
	
	public static final String TABLE_NAME = "twenty_base_global_variables";//Table name
	
	protected int count = 0;
	/**
	 * Integer.MIN_VALUE marks an id that was never assigned, distinct from a real id of 0.
	 */
	protected int id = Integer.MIN_VALUE;//全局变量ID
	/**
	 * Defaults to 0, unlike the MIN_VALUE default used for ids, so an unset group link reads as 0.
	 */
	protected int typeId = 0;//全局变量分组ID
	protected String name = "";//名称
	protected String code = "";//编码
	protected String busiRemark = "";//业务备注
	protected String searchRemark = "";//搜索备注
	protected int typeBind = 0;//类型数据绑定本表ID
	protected int orderby = 1;//页面用户显示排序
	protected int actflag = 1;//启用标志：1=启用
	protected String regex = "";//数据校验正则表达式
	/**
	 * Per its comment, 0 is the highest priority and 1 means after conversion, so numeric order
	 * does not match priority order.
	 */
	protected int regexOrderby = 0;//数据校验优先级：1=转换后/0=最高/其他：大于0的其他值
	protected int showActflag = 1;//页面用户显示启用标志：1=启用
	protected int shareFlag = 1;//数据转入互助城市首页标志：1=转入
	
	public GlobalVariables(){}
	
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

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getName() {
		return name;
	}
	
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
	
	public String getSearchRemark() {
		return searchRemark;
	}
	
	public void setSearchRemark(String searchRemark) 
	{
		if(searchRemark != null)	this.searchRemark = searchRemark;
	}

	public int getTypeBind() {
		return typeBind;
	}

	public void setTypeBind(int typeBind) {
		this.typeBind = typeBind;
	}

	public int getOrderby() {
		return orderby;
	}
	
	public void setOrderby(int orderby) 
	{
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
	
	/**
	 * Ignoring null keeps regex a string, at least the empty default, so getRegex never returns a
	 * null that came through this setter.
	 */
	public void setRegex(String regex) 
	{
		if(regex != null)	this.regex = regex;
	}
	
	public int getRegexOrderby() {
		return regexOrderby;
	}
	
	public void setRegexOrderby(int regexOrderby) 
	{
		this.regexOrderby = regexOrderby;
	}
	
	public int getShowActflag() {
		return showActflag;
	}
	
	public void setShowActflag(int showActflag) 
	{
		this.showActflag = showActflag;
	}
	
	public int getShareFlag() {
		return shareFlag;
	}
	
	/**
	 * Accepts any int; only the value 1 has a meaning given in the field comment.
	 */
	public void setShareFlag(int shareFlag) 
	{
		this.shareFlag = shareFlag;
	}
}
