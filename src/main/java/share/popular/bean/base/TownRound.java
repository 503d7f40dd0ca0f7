/*
 * Holds one pair of town ids with the distance and duration between them, as plain state; it has
 * no id of its own.
 */
package share.popular.bean.base;

/**
 * Distance and duration between two towns (table twenty_base_town_round).
 */
public class TownRound {

	protected int townId = 0;
	protected int otherTownId = 0;
	/**
	 * Distance and duration are kept as strings, with no unit or parsing applied here.
	 */
	protected String distance = "";
	protected String duration = "";

	public TownRound() {
	}

	public int getTownId() {
		return townId;
	}

	public void setTownId(int townId) {
		this.townId = townId;
	}

	public int getOtherTownId() {
		return otherTownId;
	}

	public void setOtherTownId(int otherTownId) {
		this.otherTownId = otherTownId;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
