package share.popular.tools;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * Device position.
 */
public class PositionM {

	/**
	 * Name of the city of the last known location (e.g. "深圳市"), found through the platform
	 * Geocoder; null when no location or no address is known.
	 */
	public static String getCityName(Context context) throws Exception {
		Location location = getLastLocation(context);
		if (location == null) {
			return null;
		}
		Geocoder geocoder = new Geocoder(context, Locale.CHINA);
		List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
				location.getLongitude(), 1);
		if (addresses == null || addresses.size() == 0) {
			return null;
		}
		return addresses.get(0).getLocality();
	}

	/**
	 * The newest last known location over the enabled providers of the platform location
	 * service; null when none is known.
	 */
	public static Location getLastLocation(Context context) {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		for (String provider : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(provider);
			if (l != null && (location == null || l.getTime() > location.getTime())) {
				location = l;
			}
		}
		return location;
	}
}
