/*
 * Holds one product row linked to a client and a region by their ids, as plain state with
 * unchecked getters and setters.
 */
package share.popular.bean.base;

/**
 * Product of a region (table twenty_pro_product).
 */
public class ProProduct {

	protected int id = Integer.MIN_VALUE;
	protected int clientId = 0;
	protected int regionId = 0;
	protected String name = "";
	/**
	 * orderby and actflag both start at 1, unlike the other numeric fields, so a new product
	 * carries those values unless a setter changes them.
	 */
	protected int orderby = 1;
	protected int actflag = 1;

	public ProProduct() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public int getRegionId() {
		return regionId;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOrderby() {
		return orderby;
	}

	public void setOrderby(int orderby) {
		this.orderby = orderby;
	}

	public int getActflag() {
		return actflag;
	}

	public void setActflag(int actflag) {
		this.actflag = actflag;
	}
}
