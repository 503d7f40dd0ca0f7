package share.popular.bean.base;

/**
 * Type of a track; the id is the track's typeId.
 */
public class TrackType {

	protected String id = "";
	protected String name = "";

	public TrackType() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
