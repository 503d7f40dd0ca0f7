/*
 * Holds one region row as plain strings plus an id, read and written through unchecked getters and
 * setters. Every string starts empty, so getters return "" rather than null unless a setter passes
 * null.
 */
package share.popular.bean.base;

/**
 * Open region (site) of the product (table twenty_pro_region).
 */
public class ProRegion {

	/**
	 * Integer.MIN_VALUE marks a region whose id was never set, distinct from any real id including
	 * 0.
	 */
	protected int id = Integer.MIN_VALUE;
	protected String workspace = "";
	protected String name = "";
	protected String place = "";//city name the region is matched by
	protected String url = "";
	protected String telephone = "";//service telephone
	protected String remark = "";

	public ProRegion() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getWorkspace() {
		return workspace;
	}

	public void setWorkspace(String workspace) {
		this.workspace = workspace;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
