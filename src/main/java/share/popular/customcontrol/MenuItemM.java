package share.popular.customcontrol;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Item of the bottom menu: an icon over a text. The selected item shows the selected icon and
 * the selected text colour; a click selects the item and then reports it to OnClickListenerM.
 * The new / more / nums badges sit on the icon's top right corner and stay hidden.
 */
public class MenuItemM extends LinearLayout {

	/** Click on the item; v is the item itself. */
	public interface OnClickListenerM {
		void onClick(View v);
	}

	private ImageView ivIcon;
	private ImageView ivNew;
	private ImageView ivMore;
	private ImageView ivNums;
	private TextView tvText;

	private int textColor = Color.GRAY;
	private int textColorSelected = Color.GRAY;
	private int background;
	private int backgroundSelected;
	private boolean selectedState = false;

	public MenuItemM(Context context) {
		this(context, null);
	}

	public MenuItemM(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		setClickable(true);

		FrameLayout flIcon = new FrameLayout(context);
		ivIcon = new ImageView(context);
		flIcon.addView(ivIcon, new FrameLayout.LayoutParams(dp(26), dp(26), Gravity.CENTER));
		ivNew = badge(context, flIcon);
		ivMore = badge(context, flIcon);
		ivNums = badge(context, flIcon);
		addView(flIcon, new LinearLayout.LayoutParams(dp(40), dp(30)));

		tvText = new TextView(context);
		tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tvText.setGravity(Gravity.CENTER);
		addView(tvText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		drawState(false);
	}

	private ImageView badge(Context context, FrameLayout parent) {
		ImageView iv = new ImageView(context);
		iv.setVisibility(View.GONE);
		parent.addView(iv, new FrameLayout.LayoutParams(dp(14), dp(14), Gravity.TOP | Gravity.RIGHT));
		return iv;
	}

	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setText(String text) {
		tvText.setText(text);
	}

	/** Text colour of the unselected item, as "#RRGGBB". */
	public void setTextColor(String color) {
		textColor = Color.parseColor(color);
		drawState(selectedState);
	}

	/** Text colour of the selected item. */
	public void setTextColorSelected(int color) {
		textColorSelected = color;
		drawState(selectedState);
	}

	/** Icon (drawable id) of the unselected item. */
	public void setBackground(int resId) {
		background = resId;
		drawState(selectedState);
	}

	/** Icon (drawable id) of the selected item. */
	public void setBackgroundSelected(int resId) {
		backgroundSelected = resId;
		drawState(selectedState);
	}

	public void setNewImage(int resId) {
		ivNew.setImageResource(resId);
	}

	public void setMoreImage(int resId) {
		ivMore.setImageResource(resId);
	}

	public void setNumsImage(int resId) {
		ivNums.setImageResource(resId);
	}

	/** Draws the item selected or not. */
	public void setSelectedState(boolean selected) {
		selectedState = selected;
		drawState(selected);
	}

	public void setOnClickListener(final OnClickListenerM listener) {
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedState(true);
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	private void drawState(boolean selected) {
		tvText.setTextColor(selected ? textColorSelected : textColor);
		int resId = selected && backgroundSelected != 0 ? backgroundSelected : background;
		if (resId != 0) {
			ivIcon.setImageResource(resId);
		}
	}
}
