/*
 * Builds a title bar in code from a left button, a centred single-line title and a right button
 * that starts GONE. Both buttons get white text with a grey pressed colour. Each has a fixed click
 * handler that forwards to whichever OnClickListenerL or OnClickListenerR is stored at click time,
 * so listeners may be set or replaced at any point after construction.
 */
package share.popular.customcontrol;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velberia.share_android_2.activitys.R;

/**
 * Title bar: a left (back) button, the title text in the middle and a right button, hidden until
 * setRightVisible(true). Clicks on the buttons go to OnClickListenerL / OnClickListenerR.
 */
public class TitleBarM extends RelativeLayout {

	/** Click on the left button. */
	public interface OnClickListenerL {
		void onClick(View v);
	}

	/** Click on the right button. */
	public interface OnClickListenerR {
		void onClick(View v);
	}

	private ButtonM btnLeft;
	private TextView tvTitle;
	private ButtonM btnRight;
	/**
	 * Null until set; the button handlers then do nothing on a click.
	 */
	private OnClickListenerL listenerL;
	private OnClickListenerR listenerR;

	public TitleBarM(Context context) {
		this(context, null);
	}

	public TitleBarM(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The main colour is applied only when the layout gave no android:background, so an XML
		// background is not overwritten; when the bar is created from code, attrs is null and the
		// main colour is always used.
		if (attrs == null
				|| attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background") == null) {
			setBackgroundColor(getResources().getColor(R.color.mainColor));
		}
		int padding = dp(8);

		btnLeft = new ButtonM(context);
		btnLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		btnLeft.setTextColori(Color.WHITE);
		btnLeft.setTextColorSelected("#D4D4D4");
		btnLeft.setGravity(Gravity.CENTER);
		// The left button gets 12 dp of padding on its left against 8 dp on its right, plus the 8
		// dp margin from the bar edge.
		btnLeft.setPadding(dp(12), 0, padding, 0);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listenerL != null) {
					listenerL.onClick(v);
				}
			}
		});
		LayoutParams lpLeft = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpLeft.addRule(RelativeLayout.CENTER_VERTICAL);
		lpLeft.leftMargin = padding;
		addView(btnLeft, lpLeft);

		tvTitle = new TextView(context);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setSingleLine(true);
		tvTitle.setGravity(Gravity.CENTER);
		LayoutParams lpTitle = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centred on the whole bar, not between the buttons, so the title stays centred whatever
		// the button widths.
		lpTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(tvTitle, lpTitle);

		btnRight = new ButtonM(context);
		btnRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btnRight.setTextColori(Color.WHITE);
		btnRight.setTextColorSelected("#D4D4D4");
		btnRight.setGravity(Gravity.CENTER);
		btnRight.setPadding(padding, 0, padding, 0);
		// GONE, so the hidden button takes no space until setRightVisible(true).
		btnRight.setVisibility(View.GONE);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listenerR != null) {
					listenerR.onClick(v);
				}
			}
		});
		LayoutParams lpRight = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpRight.addRule(RelativeLayout.CENTER_VERTICAL);
		lpRight.rightMargin = padding;
		addView(btnRight, lpRight);
	}

	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setTitleText(String text) {
		tvTitle.setText(text);
	}

	public void setLeftText(String text) {
		btnLeft.setText(text);
	}

	/** Background image of the left button. */
	public void setLeftBackImage(int resId) {
		btnLeft.setBackGroundImage(resId);
	}

	/** Background image of the left button while pressed. */
	public void setLeftBackImageSeleted(int resId) {
		btnLeft.setBackGroundImageSeleted(resId);
	}

	public void setLeftVisible(boolean visible) {
		btnLeft.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setRightText(String text) {
		btnRight.setText(text);
	}

	public void setRightVisible(boolean visible) {
		btnRight.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setRightEnabled(boolean enabled) {
		// A disabled right button stays visible but does not deliver clicks.
		btnRight.setEnabled(enabled);
	}

	/**
	 * Replaces any earlier left listener; passing null stops forwarding.
	 */
	public void setOnClickLisenerL(OnClickListenerL listener) {
		listenerL = listener;
	}

	public void setOnClickLisenerR(OnClickListenerR listener) {
		listenerR = listener;
	}
}
