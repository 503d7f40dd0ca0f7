package share.popular.customcontrol;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image view with a normal and a selected (pressed) background image. setColor lets another
 * view's touch action switch this one too.
 */
public class ImageViewM extends ImageView {

	private static final int[] STATE_PRESSED = new int[] { android.R.attr.state_pressed };
	private static final int[] STATE_NORMAL = new int[] {};

	private int backImage;
	private int backImageSelected;

	public ImageViewM(Context context) {
		this(context, null);
	}

	public ImageViewM(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Background image (drawable id) in the normal state. */
	public void setBackImage(int resId) {
		backImage = resId;
		drawBack();
	}

	/** Background image while pressed. */
	public void setBackImageSeleted(int resId) {
		backImageSelected = resId;
		drawBack();
	}

	/** Draws the image for a touch action: selected on down, normal on up or cancel. */
	public void setColor(int action) {
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			int resId = backImageSelected != 0 ? backImageSelected : backImage;
			if (resId != 0) {
				setBackgroundResource(resId);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			drawBack();
			break;
		default:
			break;
		}
	}

	private void drawBack() {
		if (backImage == 0) {
			return;
		}
		int selected = backImageSelected != 0 ? backImageSelected : backImage;
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(STATE_PRESSED, getResources().getDrawable(selected));
		drawable.addState(STATE_NORMAL, getResources().getDrawable(backImage));
		setBackgroundDrawable(drawable);
	}
}
