/*
 * Holds one phone credit reward row of a user as plain Serializable state: type, amount, mobile
 * number, rechargeMan, actflag status and operate time, behind unchecked getters and setters.
 */
package share.popular.bean.telephonefare;

import java.io.Serializable;

/**
 * Phone credit reward of a user (actflag 1 = to gain, 2 = gained, 3 = recharged).
 */
public class TelephonefareLog implements Serializable {

	/**
	 * The fixed serialVersionUID keeps serialized instances readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	protected int id = Integer.MIN_VALUE;
	protected int userId = 0;
	protected int typeId = 0;
	/**
	 * amount is a plain int with no unit or range check here.
	 */
	protected int amount = 0;
	protected String mobileTelephone = "";
	protected int rechargeMan = 0;
	/**
	 * actflag starts at 1, the first state in the class comment, so a new log is in that state
	 * until set.
	 */
	protected int actflag = 1;
	protected String operateTime = "";

	public TelephonefareLog() {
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

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getMobileTelephone() {
		return mobileTelephone;
	}

	public void setMobileTelephone(String mobileTelephone) {
		this.mobileTelephone = mobileTelephone;
	}

	public int getRechargeMan() {
		return rechargeMan;
	}

	public void setRechargeMan(int rechargeMan) {
		this.rechargeMan = rechargeMan;
	}

	public int getActflag() {
		return actflag;
	}

	public void setActflag(int actflag) {
		this.actflag = actflag;
	}

	public String getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}
}
