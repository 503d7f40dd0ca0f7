/*
 * Extends Propose with display fields. User name, company and region name default to empty strings
 * and responds to an empty array, so readers can use them without null checks until a setter
 * stores null.
 */
package share.popular.bean.vo.feedback;

import share.popular.bean.feedback.Propose;
import share.popular.bean.feedback.RespondPropose;

@SuppressWarnings("serial")
public class ProposeVO extends Propose {

	protected String userName = "";
	protected String company = "";
	protected int respondQuality = 0;
	/**
	 * Zero-length array, so a loop over getResponds() runs zero times for a proposal with no
	 * responses.
	 */
	protected RespondPropose[] responds = new  RespondPropose[0];
	protected String regionName="";
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public int getRespondQuality() {
		return respondQuality;
	}
	public void setRespondQuality(int respondQuality) {
		this.respondQuality = respondQuality;
	}
	public RespondPropose[] getResponds() {
		return responds;
	}
	public void setResponds(RespondPropose[] responds) {
		this.responds = responds;
	}

	public String getRegionName() { return regionName; }

	public void setRegionName(String regionName) { this.regionName = regionName; }
}
