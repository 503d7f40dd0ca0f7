/*
 * Holds one message as a list row: its id, plain and marked-up content, operate time, contact
 * details, company, and flags for certification, vip, source and user type. It is plain
 * Serializable state behind unchecked getters and setters. Every string starts empty, so getters
 * return "" until a setter passes null.
 */
package share.popular.bean.vo.message;

import java.io.Serializable;

/**
 * A message as shown in the message lists.
 */
public class ListMessage implements Serializable {

	/**
	 * The fixed serialVersionUID keeps serialized rows readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * messageId defaults to 0, not Integer.MIN_VALUE as the entity ids do, so 0 here is also the
	 * unset value.
	 */
	protected int messageId = 0;
	protected String content = "";
	/**
	 * contentFormat is a String here while MessageType.contentFormat is an int; the two share a
	 * name but hold different kinds of value.
	 */
	protected String contentFormat = "";//content with html markup
	protected String operateTime = "";
	protected String contact = "";
	protected String contactTel = "";
	protected String contactQQ = "";
	protected String company = "";
	protected String companyAddress = "";
	protected int certification = 0;
	protected int vip = 0;
	protected int pubSource = 0;//1 = from QQ
	protected int userType = 0;

	public ListMessage() {
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentFormat() {
		return contentFormat;
	}

	public void setContentFormat(String contentFormat) {
		this.contentFormat = contentFormat;
	}

	public String getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getContactTel() {
		return contactTel;
	}

	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}

	public String getContactQQ() {
		return contactQQ;
	}

	public void setContactQQ(String contactQQ) {
		this.contactQQ = contactQQ;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCompanyAddress() {
		return companyAddress;
	}

	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}

	public int getCertification() {
		return certification;
	}

	public void setCertification(int certification) {
		this.certification = certification;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public int getPubSource() {
		return pubSource;
	}

	public void setPubSource(int pubSource) {
		this.pubSource = pubSource;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}
}
