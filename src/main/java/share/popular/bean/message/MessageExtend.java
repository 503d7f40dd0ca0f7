/*
 * Plain holder of integer message attributes, each with a getter and setter that store the value
 * as given, with no checks or side effects. Every field is protected, so subclasses can read it
 * directly. All fields start at 0 except messageId, which starts at Integer.MIN_VALUE.
 */
package share.popular.bean.message;

public class MessageExtend {

	/**
	 * Nothing in this class increments the counter; setCount simply overwrites it.
	 */
	protected int count = 0;
	/**
	 * Defaults to Integer.MIN_VALUE instead of the 0 used by the other fields, so an id never set
	 * differs from an id set to 0.
	 */
	protected int messageId = Integer.MIN_VALUE;
	protected int busiType = 0;
	protected int destTime = 0;
	protected int getPlace = 0;
	protected int returnPlace = 0;
	protected int customs = 0;
	protected int position = 0;
	protected int goodsWeight = 0;
	protected int accoutType = 0;
	protected int contype = 0;
	
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getMessageId() {
		return messageId;
	}
	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
	public int getBusiType() {
		return busiType;
	}
	public void setBusiType(int busiType) {
		this.busiType = busiType;
	}
	public int getDestTime() {
		return destTime;
	}
	public void setDestTime(int destTime) {
		this.destTime = destTime;
	}
	public int getGetPlace() {
		return getPlace;
	}
	public void setGetPlace(int getPlace) {
		this.getPlace = getPlace;
	}
	public int getReturnPlace() {
		return returnPlace;
	}
	public void setReturnPlace(int returnPlace) {
		this.returnPlace = returnPlace;
	}
	public int getCustoms() {
		return customs;
	}
	public void setCustoms(int customs) {
		this.customs = customs;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public int getGoodsWeight() {
		return goodsWeight;
	}
	public void setGoodsWeight(int goodsWeight) {
		this.goodsWeight = goodsWeight;
	}
	public int getAccoutType() {
		return accoutType;
	}
	public void setAccoutType(int accoutType) {
		this.accoutType = accoutType;
	}
	public int getContype() {
		return contype;
	}
	public void setContype(int contype) {
		this.contype = contype;
	}
}
