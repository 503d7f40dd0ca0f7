package com.velberia.share_android_2.google.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.a.a.n;
import com.velberia.share_android_2.activitys.R;
import com.velberia.share_android_2.google.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the laser scanner
 * animation and result points.
 * 
 */
public final class ViewfinderView extends View {

	private static final int[] scannerAlpha = { 0, 64, 128, 192, 255, 192,
			128, 64 };
	private static final long ANIMATION_DELAY = 100L;

	private final Paint paint;
	private Bitmap resultBitmap;
	private final int maskColor;
	private final int resultColor;
	private final int frameColor;
	private final int laserColor;
	private final int resultPointColor;
	private int scannerAlphaIndex;
	/**
	 * 存放进入视野的点
	 */
	private Collection possibleResultPoints;
	private Collection lastPossibleResultPoints;// 记录了上次视野内残留的所有点
	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		frameColor = resources.getColor(R.color.viewfinder_frame);
		laserColor = resources.getColor(R.color.viewfinder_laser);
		resultPointColor = resources.getColor(R.color.possible_result_points);

		scannerAlphaIndex = 0;
		possibleResultPoints = new HashSet(5);
	}

	public void clearResultBitmap() {
		resultBitmap = null;
		invalidate();
	}

	public void setResultBitmap(Bitmap bitmap) {
		this.resultBitmap = bitmap;
		invalidate();
	}
	/**
	 * 添加一个待绘制的候选点，下次绘制时显示
	 */
	public void addPossibleResultPoint(n point) {
		possibleResultPoints.add(point);
	}
	@Override
	public void onDraw(Canvas canvas) {

		Rect frameRect = CameraManager.getInstance().getFramingRect();
		if (frameRect == null) {
			return;
		}

		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		 canvas.drawRect(0, 0, width, frameRect.top, paint);
		 canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom + 1,
		 paint);
		 canvas.drawRect(frameRect.right + 1, frameRect.top, width,
		 frameRect.bottom + 1, paint);
		 canvas.drawRect(0, frameRect.bottom + 1, width, height, paint);

		if (resultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(255);
			canvas.drawBitmap(resultBitmap, frameRect.left, frameRect.top, paint);
		} else {
			paint.setColor(frameColor);
			// 画扫描框的四条边
			canvas.drawRect(frameRect.left, frameRect.top, frameRect.right + 1,
					frameRect.top + 2, paint);
			canvas.drawRect(frameRect.left, frameRect.top + 2, frameRect.left + 2,
					frameRect.bottom - 1, paint);
			canvas.drawRect(frameRect.right - 1, frameRect.top, frameRect.right + 1,
					frameRect.bottom - 1, paint);
			canvas.drawRect(frameRect.left, frameRect.bottom - 1, frameRect.right + 1,
					frameRect.bottom + 1, paint);

			// Draw a "laser scanner" line through the middle to show decoding is active
			paint.setColor(laserColor);
			paint.setAlpha(scannerAlpha[scannerAlphaIndex]);
			scannerAlphaIndex = (scannerAlphaIndex + 1) % scannerAlpha.length;
			int middle = frameRect.height() / 2 + frameRect.top;
			canvas.drawRect(frameRect.left + 2, middle - 1, frameRect.right - 1,
					middle + 2, paint);

			Collection possibleResultPoints = this.possibleResultPoints;
			Collection lastPossibleResultPoints = this.lastPossibleResultPoints;
			if (possibleResultPoints.isEmpty()) { // 当视野没有圆点时
				this.lastPossibleResultPoints = null;
			} else {
				this.possibleResultPoints = new HashSet(5);
				this.lastPossibleResultPoints = possibleResultPoints;
				paint.setAlpha(255);
				paint.setColor(resultPointColor);
				for (Iterator iterator = possibleResultPoints.iterator(); iterator
						.hasNext();) {
					n point = (n) iterator.next();
					canvas.drawCircle(frameRect.left + point.a(), frameRect.top
							+ point.b(), 6.0F, paint);
				}
			}

			if (lastPossibleResultPoints != null) {
				paint.setAlpha(127);
				paint.setColor(resultPointColor);
				for (Iterator iterator1 = lastPossibleResultPoints.iterator(); iterator1
						.hasNext();) {
					n point = (n) iterator1.next();
					canvas.drawCircle(frameRect.left + point.a(), frameRect.top
							+ point.b(), 3.0F, paint);
				}
			}
			// Request another update at the animation interval, but only
			// repaint the framing rect, not the entire viewfinder mask.
			postInvalidateDelayed(ANIMATION_DELAY, frameRect.left, frameRect.top,
					frameRect.right, frameRect.bottom);
		}
	}


}
