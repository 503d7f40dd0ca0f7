/*
 * Holds the editable user profile as plain Serializable state: login id, name, contact numbers,
 * truck number, company and address, behind unchecked getters and setters.
 */
package share.popular.bean.user;

import java.io.Serializable;

/**
 * User information shown and modified in the user centre.
 */
public class User implements Serializable {

	/**
	 * The fixed serialVersionUID keeps serialized profiles readable after compatible field
	 * changes; removing a field or changing its type can still break reading old data.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Integer.MIN_VALUE marks an id never set; unlike ClientUser.userId, 0 is not the empty value
	 * here.
	 */
	protected int id = Integer.MIN_VALUE;
	protected String loginId = "";
	protected String name = "";
	protected String qq = "";
	protected String mobileTelephone = "";
	protected String truckNo = "";
	protected String company = "";
	protected String address = "";

	public User() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getMobileTelephone() {
		return mobileTelephone;
	}

	public void setMobileTelephone(String mobileTelephone) {
		this.mobileTelephone = mobileTelephone;
	}

	public String getTruckNo() {
		return truckNo;
	}

	public void setTruckNo(String truckNo) {
		this.truckNo = truckNo;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
