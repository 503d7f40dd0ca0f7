package share.popular.business;

import android.content.Context;

import share.popular.bean.base.TrackType;
import share.popular.bean.vo.base.TrackVO;
import share.popular.cache.UserCache;
import share.popular.dataBaseSqlite.base.LogTrackImpl;
import share.popular.tools.DateM;

/**
 * Only reach this through CreateLocalService(), which keeps a single shared instance.
 */
public class LocalService {

	private static LocalService localSercice = null;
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
	
	/**
	 * Needs UserCache.userModel to be set, and value must be non-null because toString() is called
	 * on it.
	 */
	public void saveLogTrack(Context context, String typeId, String name,int regionId, Object value) {
		TrackVO logType = new TrackVO();
		logType.setUserId(UserCache.userModel.getUserId());
		logType.setClientId(3);
		logType.setOperateTime(DateM.getNow());
		logType.setTypeId(typeId);
		logType.setValue(value.toString());
		logType.setRegionId(regionId);

		TrackType trackType = new TrackType();
		trackType.setName(name);
		logType.setTrackType(trackType);

		LogTrackImpl logTrackImpl = new LogTrackImpl(context);
		logTrackImpl.inseart(logType);
	}

	/**
	 * Same as the overload above but leaves the track value unset.
	 */
	public void saveLogTrack(Context context, String typeId, String name,int regionId) {
		TrackVO logType = new TrackVO();
		logType.setUserId(UserCache.userModel.getUserId());
		logType.setClientId(3);
		logType.setOperateTime(DateM.getNow());
		logType.setTypeId(typeId);
		logType.setRegionId(regionId);

		TrackType trackType = new TrackType();
		trackType.setName(name);
		logType.setTrackType(trackType);
		LogTrackImpl logTrackImpl = new LogTrackImpl(context);
		logTrackImpl.inseart(logType);
	}
}
