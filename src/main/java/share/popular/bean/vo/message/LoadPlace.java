/*
 * Int holder for one load place linked to a message through messageId, with city, area and town
 * values. The three-argument constructor fills only loadCity, loadArea and loadTown. It leaves
 * count and messageId at 0 and id at Integer.MIN_VALUE until their setters run.
 */
package share.popular.bean.vo.message;

public class LoadPlace {

	protected int count = 0;
	/**
	 * Starts at Integer.MIN_VALUE, unlike messageId, which starts at 0.
	 */
	protected int id = Integer.MIN_VALUE;
	protected int messageId = 0;
	protected int loadCity = 0;
	protected int loadArea = 0;
	protected int loadTown = 0;
	
	public LoadPlace() {
		
	}
	
	public LoadPlace(int loadCity, int loadArea, int loadTown) {
		this.loadCity = loadCity;
		this.loadArea = loadArea;
		this.loadTown = loadTown;
	}
	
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
	public int getMessageId() {
		return messageId;
	}
	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
	public int getLoadCity() {
		return loadCity;
	}
	public void setLoadCity(int loadCity) {
		this.loadCity = loadCity;
	}
	public int getLoadArea() {
		return loadArea;
	}
	public void setLoadArea(int loadArea) {
		this.loadArea = loadArea;
	}
	public int getLoadTown() {
		return loadTown;
	}
	public void setLoadTown(int loadTown) {
		this.loadTown = loadTown;
	}
}
