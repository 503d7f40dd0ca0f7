/*
 * Stand-in for the map SDK's view (the map renderer is not rebuilt here): a plain placeholder that
 * shows the centre position as text and draws each marker relative to the centre.
 */
package org.standin.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	/** Pixels per degree used to place markers around the centre. */
	private static final float PIXELS_PER_DEGREE = 10000f;

	private boolean hasCenter = false;
	private double centerLatitude;
	private double centerLongitude;
	private List<double[]> markers = new ArrayList<double[]>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCenter(double latitude, double longitude) {
		centerLatitude = latitude;
		centerLongitude = longitude;
		hasCenter = true;
		invalidate();
	}

	public void addMarker(double latitude, double longitude) {
		markers.add(new double[] { latitude, longitude });
		invalidate();
	}

	public boolean hasCenter() {
		return hasCenter;
	}

	public double getCenterLatitude() {
		return centerLatitude;
	}

	public double getCenterLongitude() {
		return centerLongitude;
	}

	/** Markers as {latitude, longitude} pairs. */
	public List<double[]> getMarkers() {
		return markers;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(Color.rgb(230, 236, 224));
		float cx = w / 2f;
		float cy = h / 2f;
		paint.setColor(Color.GRAY);
		canvas.drawLine(cx, 0, cx, h, paint);
		canvas.drawLine(0, cy, w, cy, paint);

		paint.setTextSize(32);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.DKGRAY);
		String text = hasCenter
				? String.format("%.6f, %.6f", centerLatitude, centerLongitude)
				: "no position";
		canvas.drawText(text, cx, h - 40, paint);

		paint.setColor(Color.RED);
		for (double[] m : markers) {
			float x = cx + (float) ((m[1] - centerLongitude) * PIXELS_PER_DEGREE);
			float y = cy - (float) ((m[0] - centerLatitude) * PIXELS_PER_DEGREE);
			canvas.drawCircle(x, y - 24, 16, paint);
			canvas.drawLine(x, y - 24, x, y, paint);
		}
	}
}
