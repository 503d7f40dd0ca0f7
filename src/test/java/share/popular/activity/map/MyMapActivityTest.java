/*
 * Gives Robolectric's shadow LocationManager a GPS fix before MyMapActivity starts, and checks
 * that the map view is centred on it with a single marker.
 */
package share.popular.activity.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.standin.map.MapView;

import com.velberia.share_android_2.activitys.R;

@RunWith(RobolectricTestRunner.class)
public class MyMapActivityTest {

	@Test
	public void mapOpensAtTheDevicePosition() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.5800);
		here.setLongitude(114.2700);
		here.setTime(System.currentTimeMillis());
		// The provider is enabled and the last known location set before the activity is built, so
		// the position is already there during setup.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		MyMapActivity map = Robolectric.buildActivity(MyMapActivity.class).setup().get();
		MapView mv = (MapView) map.findViewById(R.id.mv_map);
		// A tolerance of 1e-9 means the coordinates must reach the map unchanged.
		assertEquals(22.5800, mv.getCenterLatitude(), 1e-9);
		assertEquals(114.2700, mv.getCenterLongitude(), 1e-9);
		// Exactly one marker, for the device's position.
		assertEquals(1, mv.getMarkers().size());
	}
}
