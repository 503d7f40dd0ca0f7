/*
 * Converts dp to pixels by scaling with screen density, rounding half up for positive values.
 */
package share.popular.tools;

import android.content.Context;

/**
 * Unit conversion.
 */
public class DensityM {

	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
