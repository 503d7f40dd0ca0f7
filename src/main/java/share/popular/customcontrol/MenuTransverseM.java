/*
 * Builds a horizontal, clickable menu row in code: a 28 dp icon, a single-line text that takes the
 * remaining width, and a trailing image that stays GONE until setNewVisible(true). setBackColor
 * and setBackColorSelected each rebuild a pressed/normal background drawable from whichever
 * colours have been set. Clicks are passed straight to this class's own OnClickListener.
 */
package share.popular.customcontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velberia.share_android_2.activitys.R;

/**
 * Menu row: an icon on the left, the text, and a "new" image on the right (hidden until
 * setNewVisible(true)). The row shows the back colour, and the selected back colour while pressed.
 */
public class MenuTransverseM extends LinearLayout {

	/** Click on the row; v is the row itself. */
	public interface OnClickListener {
		void onClick(View v);
	}

	private static final int[] STATE_PRESSED = new int[] { android.R.attr.state_pressed };
	private static final int[] STATE_NORMAL = new int[] {};

	private ImageView ivIcon;
	private TextView tvText;
	private ImageView ivNew;

	/**
	 * Boxed so that null can mean not set yet; drawBack falls back to transparent for the normal
	 * colour and to the normal colour for the pressed one.
	 */
	private Integer backColor;
	private Integer backColorSelected;

	public MenuTransverseM(Context context) {
		this(context, null);
	}

	public MenuTransverseM(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		setPadding(dp(15), 0, dp(15), 0);

		ivIcon = new ImageView(context);
		addView(ivIcon, new LinearLayout.LayoutParams(dp(28), dp(28)));

		tvText = new TextView(context);
		tvText.setTextColor(getResources().getColor(R.color.text));
		tvText.setSingleLine(true);
		// Width 0 with weight 1 lets the text fill the space between the icon and the new image,
		// so the new image stays at the right edge.
		LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		lpText.leftMargin = dp(12);
		addView(tvText, lpText);

		ivNew = new ImageView(context);
		ivNew.setVisibility(View.GONE);
		addView(ivNew, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Rounds to whole pixels, e.g. 15 dp at density 1.5 gives 22.5 + 0.5 = 23.
	 */
	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Icon (drawable id) on the left. */
	public void setBackground(int resId) {
		// A zero id is ignored, so the icon set before stays.
		if (resId != 0) {
			ivIcon.setImageResource(resId);
		}
	}

	public void setBackColor(int color) {
		backColor = color;
		drawBack();
	}

	/** Back colour while pressed. */
	public void setBackColorSelected(int color) {
		backColorSelected = color;
		drawBack();
	}

	public void setText(String text) {
		tvText.setText(text);
	}

	/** Text size in sp. */
	public void setTextSize(float size) {
		tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public void setNewImage(int resId) {
		ivNew.setImageResource(resId);
	}

	public void setNewVisible(boolean visible) {
		ivNew.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setOnClickListener(final OnClickListener listener) {
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	private void drawBack() {
		int normal = backColor != null ? backColor : Color.TRANSPARENT;
		int selected = backColorSelected != null ? backColorSelected : normal;
		StateListDrawable drawable = new StateListDrawable();
		// The pressed entry must be added first, because a StateListDrawable uses the first
		// matching entry and the empty normal state matches everything. For example, with only
		// setBackColor(white) called, both states draw white.
		drawable.addState(STATE_PRESSED, new ColorDrawable(selected));
		drawable.addState(STATE_NORMAL, new ColorDrawable(normal));
		setBackgroundDrawable(drawable);
	}
}
