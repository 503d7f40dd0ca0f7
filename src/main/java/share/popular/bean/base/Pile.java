/*
 * Holds one named telephone entry tied to a place by placeId, as plain state with getters and
 * setters and no checks.
 */
package share.popular.bean.base;

/**
 * Pile telephone entry.
 */
public class Pile {

	/**
	 * Integer.MIN_VALUE marks an id that was never set.
	 */
	protected int id = Integer.MIN_VALUE;
	protected int placeId = 0;
	protected String name = "";
	protected String telephone = "";

	public Pile() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPlaceId() {
		return placeId;
	}

	public void setPlaceId(int placeId) {
		this.placeId = placeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
