/*
 * Extends TelephonefareLog with three display strings for type name, login id and recharge man
 * name. Each starts as "" so it reads as empty rather than null until set, and the setters store
 * values unchecked.
 */
package share.popular.bean.vo.telephonefare;

import share.popular.bean.telephonefare.TelephonefareLog;

@SuppressWarnings("serial")
public class TelephonefareLogVO extends TelephonefareLog {

	protected String typeName = "";
	protected String loginId = "";
	protected String rechargeManName = "";
	
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getLoginId() {
		return loginId;
	}
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}
	public String getRechargeManName() {
		return rechargeManName;
	}
	public void setRechargeManName(String rechargeManName) {
		this.rechargeManName = rechargeManName;
	}
}
