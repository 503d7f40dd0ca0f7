/*
 * The screen wires itself up in two steps after the layout is set: init gets the title bar and the
 * map view, then initData asks PositionM for the last known location. That location is applied to
 * the map in one go.
 */
package share.popular.activity.map;

import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.velberia.share_android_2.activitys.R;

import org.standin.map.MapView;

import share.popular.activity.BaseActivity;
import share.popular.customcontrol.TitleBarM;
import share.popular.tools.PositionM;
import share.popular.tools.ToastM;

/**
 * Map (opened from MoreFragment's menu 409): the map centred at the device position, with a
 * marker there.
 */
public class MyMapActivity extends BaseActivity {

	private TitleBarM tbTitle;
	private MapView mvMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_map);
		init();
		initData();
	}

	@Override
	protected void init() {
		// The left title button finishes the activity, so the user goes back to the screen below.
		tbTitle = (TitleBarM) findViewById(R.id.tbm_Title);
		tbTitle.setLeftText("更多");
		tbTitle.setLeftBackImage(R.drawable.btn_back);
		tbTitle.setLeftBackImageSeleted(R.drawable.btn_back_pressed);
		tbTitle.setTitleText("地图");
		tbTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {

			@Override
			public void onClick(View v) {
				MyMapActivity.this.finish();
			}
		});

		mvMap = (MapView) findViewById(R.id.mv_map);
	}

	@Override
	protected void initData() {
		Location location = PositionM.getLastLocation(this);
		// With no known location the user sees a toast and the map keeps its own default view,
		// with no marker.
		if (location == null) {
			ToastM.showShort(this, "无法获取当前位置");
			return;
		}
		// Centring and marking use the same latitude and longitude, so the marker sits at the
		// middle of the map.
		mvMap.setCenter(location.getLatitude(), location.getLongitude());
		mvMap.addMarker(location.getLatitude(), location.getLongitude());
	}
}
