/*
 * Extends ListMessage with String fields, nine of which share names with MessageExtend's int
 * fields, plus loadPlaceJson, gradeGif and a keyword array. Every String defaults to "" and
 * keywords to a zero-length array, so a list row reads without null checks unless a setter stores
 * null. Setters keep the given reference and run no checks.
 */
package share.popular.bean.vo.message;

public class ListMessageVO extends ListMessage {

	/**
	 * Fixes the Java serialization stream version; changing it makes instances serialized under
	 * the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String loadPlaceJson = "";
	private String busiType = "";
	private String destTime = "";
	private String getPlace = "";
	private String returnPlace = "";
	private String customs = "";
	private String goodsWeight = "";
	private String contype = "";
	private String accoutType = "";
	private String position = "";
	private String gradeGif = "";
	/**
	 * Zero-length array rather than null, so a loop over getKeywords() does nothing when no
	 * keywords were set.
	 */
	private String[] keywords = new String[0];
	
	public String getLoadPlaceJson() { return loadPlaceJson; }
	public void setLoadPlaceJson(String loadPlaceJson) { this.loadPlaceJson = loadPlaceJson; }
	public String getBusiType() { return busiType; }
	public void setBusiType(String busiType) { this.busiType = busiType; }
	public String getDestTime() { return destTime; }
	public void setDestTime(String destTime) { this.destTime = destTime; }
	public String getGetPlace() { return getPlace; }
	public void setGetPlace(String getPlace) { this.getPlace = getPlace; }
	public String getReturnPlace() { return returnPlace; }
	public void setReturnPlace(String returnPlace) { this.returnPlace = returnPlace; }
	public String getCustoms() { return customs; }
	public void setCustoms(String customs) { this.customs = customs; }
	public String getGoodsWeight() { return goodsWeight; }
	public void setGoodsWeight(String goodsWeight) { this.goodsWeight = goodsWeight; }
	public String getContype() { return contype; }
	public void setContype(String contype) { this.contype = contype; }
	public String getAccoutType() { return accoutType; }
	public void setAccoutType(String accoutType) { this.accoutType = accoutType; }
	public String getPosition() { return position; }
	public void setPosition(String position) { this.position = position; }
	public String getGradeGif() { return gradeGif; }
	public void setGradeGif(String gradeGif) { this.gradeGif = gradeGif; }
	public String[] getKeywords() { return keywords; }
	public void setKeywords(String[] keywords) { this.keywords = keywords; }
	
}
