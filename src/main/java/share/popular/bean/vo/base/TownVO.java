/*
 * Extends Town with the ids and names of its city, area and town, so one object carries a town row
 * plus the names shown with it.
 */
package share.popular.bean.vo.base;

import share.popular.bean.base.Town;

/**
 * Town with its area and city, as read by TownImpl.searchTownVOListByRegion.
 */
public class TownVO extends Town {

	protected int cityId = 0;
	/**
	 * townId and townName are separate from the inherited id and name; nothing here keeps the two
	 * pairs equal, so whoever fills the object sets both.
	 */
	protected int townId = 0;
	protected String cityName = "";
	protected String areaName = "";
	protected String townName = "";

	public TownVO() {
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public int getTownId() {
		return townId;
	}

	public void setTownId(int townId) {
		this.townId = townId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getTownName() {
		return townName;
	}

	public void setTownName(String townName) {
		this.townName = townName;
	}
}
