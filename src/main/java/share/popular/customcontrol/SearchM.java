/*
 * Lays out a search box in code: a 20 dp icon and a borderless, single-line white text field that
 * fills the rest of the row. setBackColor gives the row a rounded colour fill, and getText reads
 * what was typed.
 */
package share.popular.customcontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Search box: a search icon and a one-line text field on a rounded back colour.
 */
public class SearchM extends LinearLayout {

	private ImageView ivSearch;
	private EditText etSearch;

	public SearchM(Context context) {
		this(context, null);
	}

	public SearchM(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(dp(8), 0, dp(8), 0);

		ivSearch = new ImageView(context);
		addView(ivSearch, new LinearLayout.LayoutParams(dp(20), dp(20)));

		etSearch = new EditText(context);
		// Transparent so the rounded back colour of the row shows through the field.
		etSearch.setBackgroundColor(Color.TRANSPARENT);
		etSearch.setSingleLine(true);
		etSearch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		etSearch.setTextColor(Color.WHITE);
		etSearch.setHintTextColor(Color.parseColor("#D4D4D4"));
		etSearch.setPadding(dp(6), 0, 0, 0);
		addView(etSearch, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Back colour of the box, as "#RRGGBB". */
	public void setBackColor(String color) {
		// Each call builds a new drawable with 5 dp corners; Color.parseColor throws
		// IllegalArgumentException for a string it cannot read.
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.parseColor(color));
		gd.setCornerRadius(dp(5));
		setBackgroundDrawable(gd);
	}

	/** Icon (drawable id) in front of the text. */
	public void setSearchImage(int resId) {
		ivSearch.setImageResource(resId);
	}

	public void setHint(String hint) {
		etSearch.setHint(hint);
	}

	/** The text typed in. */
	public String getText() {
		// Returns an empty string, not null, when nothing was typed.
		return etSearch.getText().toString();
	}
}
