package share.popular.tools;

/**
 * Colors for lists of buttons and rows; a list longer than the palette repeats it.
 */
public class ColorM {

	private static final String[] COLORS = { "#FF9600", "#17B4EB", "#4CBF6A",
			"#F25C5C", "#9A6FD6", "#F5B325", "#1ABC9C", "#EB6F9B" };
	// the same colors, darker, for the pressed state
	private static final String[] COLORS_SELECTED = { "#EE8C00", "#1397C6",
			"#3FA159", "#D04E4E", "#815CB5", "#D49A1F", "#169F84", "#C95D84" };

	public static String[] getColorList(int count) {
		return take(COLORS, count);
	}

	public static String[] getColorSelectedList(int count) {
		return take(COLORS_SELECTED, count);
	}

	private static String[] take(String[] palette, int count) {
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			result[i] = palette[i % palette.length];
		}
		return result;
	}
}
