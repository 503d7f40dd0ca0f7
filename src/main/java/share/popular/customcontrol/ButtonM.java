package share.popular.customcontrol;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button configured from code: text colour and pressed text colour, back colour and pressed back
 * colour (optionally rounded, or an oval), or a background image and pressed image.
 */
public class ButtonM extends Button {

	private static final int[] STATE_PRESSED = new int[] { android.R.attr.state_pressed };
	private static final int[] STATE_NORMAL = new int[] {};

	private int textColor = Color.BLACK;
	private Integer textColorSelected;
	private Integer backColor;
	private Integer backColorSelected;
	private int backImage;
	private int backImageSelected;
	private boolean fillet = false;
	private float radius;
	private int shape = GradientDrawable.RECTANGLE;

	public ButtonM(Context context) {
		this(context, null);
	}

	public ButtonM(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 5 * getResources().getDisplayMetrics().density;
		textColor = getCurrentTextColor();
		// no background from the layout: draw only the text until a colour or image is set
		if (attrs == null
				|| attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background") == null) {
			setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/** Text colour in the normal state. */
	public void setTextColori(int color) {
		textColor = color;
		drawText();
	}

	/** Text colour in the normal state, as "#RRGGBB". */
	public void setTextColors(String color) {
		setTextColori(Color.parseColor(color));
	}

	/** Text colour while pressed. */
	public void setTextColorSelected(int color) {
		textColorSelected = color;
		drawText();
	}

	public void setTextColorSelected(String color) {
		setTextColorSelected(Color.parseColor(color));
	}

	/** Back colour in the normal state. */
	public void setBackColor(int color) {
		backColor = color;
		drawBack();
	}

	public void setBackColor(String color) {
		setBackColor(Color.parseColor(color));
	}

	/** Back colour while pressed. */
	public void setBackColorSelected(int color) {
		backColorSelected = color;
		drawBack();
	}

	public void setBackColorSelected(String color) {
		setBackColorSelected(Color.parseColor(color));
	}

	/** Background image (drawable id) in the normal state; it replaces the back colour. */
	public void setBackGroundImage(int resId) {
		backImage = resId;
		drawBack();
	}

	/** Background image while pressed. */
	public void setBackGroundImageSeleted(int resId) {
		backImageSelected = resId;
		drawBack();
	}

	/** Rounded corners for the back colour. */
	public void setFillet(boolean fillet) {
		this.fillet = fillet;
		drawBack();
	}

	/** Corner radius in dp, used when fillet is on. */
	public void setRadius(float radius) {
		this.radius = radius * getResources().getDisplayMetrics().density;
		drawBack();
	}

	/** Shape of the back colour: 0 rectangle, 1 oval. */
	public void setShape(int shape) {
		this.shape = shape;
		drawBack();
	}

	private void drawText() {
		int selected = textColorSelected != null ? textColorSelected : textColor;
		setTextColor(new ColorStateList(new int[][] { STATE_PRESSED, STATE_NORMAL },
				new int[] { selected, textColor }));
	}

	private void drawBack() {
		StateListDrawable drawable = new StateListDrawable();
		if (backImage != 0) {
			int selected = backImageSelected != 0 ? backImageSelected : backImage;
			drawable.addState(STATE_PRESSED, getResources().getDrawable(selected));
			drawable.addState(STATE_NORMAL, getResources().getDrawable(backImage));
		} else if (backColor != null) {
			int selected = backColorSelected != null ? backColorSelected : backColor;
			drawable.addState(STATE_PRESSED, colorShape(selected));
			drawable.addState(STATE_NORMAL, colorShape(backColor));
		} else {
			return;
		}
		setBackgroundDrawable(drawable);
	}

	private Drawable colorShape(int color) {
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(shape);
		gd.setColor(color);
		if (fillet && shape == GradientDrawable.RECTANGLE) {
			gd.setCornerRadius(radius);
		}
		return gd;
	}
}
