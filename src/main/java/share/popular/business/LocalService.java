/*
 * Lazily created single instance whose methods build a TrackVO stamped with the cached user's id,
 * client id 3 and the current time. Each attaches a TrackType holding the given name and inserts
 * the track through a new LogTrackImpl for the given Context.
 */
package share.popular.business;

import android.content.Context;

import share.popular.bean.base.TrackType;
import share.popular.bean.vo.base.TrackVO;
import share.popular.cache.UserCache;
import share.popular.dataBaseSqlite.base.LogTrackImpl;
import share.popular.tools.DateM;

public class LocalService {

	private static LocalService localSercice = null;
	/**
	 * The null test is repeated inside the class lock, so two threads that both pass the first
	 * test still create only one instance.
	 */
	public static LocalService CreateLocalService() {
		if (localSercice == null) {
			synchronized (LocalService.class) {
				if (localSercice == null) {
					localSercice = new LocalService();
				}
			}
		}
		return localSercice;
	}
	
	public void saveLogTrack(Context context, String typeId, String name,int regionId, Object value) {
		TrackVO track = new TrackVO();
		track.setUserId(UserCache.userModel.getUserId());
		track.setClientId(3);
		track.setOperateTime(DateM.getNow());
		track.setTypeId(typeId);
		// value.toString() throws NullPointerException on a null value; the overload without a
		// value leaves the track's value unset.
		track.setValue(value.toString());
		track.setRegionId(regionId);

		TrackType trackType = new TrackType();
		trackType.setName(name);
		track.setTrackType(trackType);

		LogTrackImpl logTrackImpl = new LogTrackImpl(context);
		logTrackImpl.inseart(track);
	}

	public void saveLogTrack(Context context, String typeId, String name,int regionId) {
		TrackVO track = new TrackVO();
		track.setUserId(UserCache.userModel.getUserId());
		track.setClientId(3);
		track.setOperateTime(DateM.getNow());
		track.setTypeId(typeId);
		track.setRegionId(regionId);

		TrackType trackType = new TrackType();
		trackType.setName(name);
		track.setTrackType(trackType);
		LogTrackImpl logTrackImpl = new LogTrackImpl(context);
		logTrackImpl.inseart(track);
	}
}
