package share.popular.customcontrol;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Text view with a normal and a selected (pressed) text colour. setColor lets another view's
 * touch action switch this one too.
 */
public class TextViewM extends TextView {

	private static final int[] STATE_PRESSED = new int[] { android.R.attr.state_pressed };
	private static final int[] STATE_NORMAL = new int[] {};

	private int textColor;
	private Integer textColorSelected;

	public TextViewM(Context context) {
		this(context, null);
	}

	public TextViewM(Context context, AttributeSet attrs) {
		super(context, attrs);
		textColor = getCurrentTextColor();
	}

	/** Text colour in the normal state. */
	public void setTextColori(int color) {
		textColor = color;
		drawText();
	}

	/** Text colour while pressed. */
	public void setTextColorSeleted(int color) {
		textColorSelected = color;
		drawText();
	}

	public void setTextColorSeleted(String color) {
		setTextColorSeleted(Color.parseColor(color));
	}

	/** Draws the colour for a touch action: selected on down, normal on up or cancel. */
	public void setColor(int action) {
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			setTextColor(selectedColor());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			drawText();
			break;
		default:
			break;
		}
	}

	private int selectedColor() {
		return textColorSelected != null ? textColorSelected : textColor;
	}

	private void drawText() {
		setTextColor(new ColorStateList(new int[][] { STATE_PRESSED, STATE_NORMAL },
				new int[] { selectedColor(), textColor }));
	}
}
