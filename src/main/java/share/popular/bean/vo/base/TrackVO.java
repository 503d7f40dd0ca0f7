/*
 * Extends Track with a TrackType, created empty so getTrackType returns non-null until
 * setTrackType(null) is called.
 */
package share.popular.bean.vo.base;

import share.popular.bean.base.Track;
import share.popular.bean.base.TrackType;

public class TrackVO extends Track {
	private TrackType trackType = new TrackType();

	public TrackType getTrackType() { return trackType; }

	public void setTrackType(TrackType trackType) { this.trackType = trackType; }
}
