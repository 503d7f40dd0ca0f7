/*
 * Stand-in for the app's server (not the real one): request parameters.
 * The app sends parameters both as a query string and as a form body, and not
 * every value is URL-encoded. So the text is split only at an '&' that starts a
 * new "name=" pair, a valid %XX run is decoded as UTF-8, a '+' is a space as in
 * any form, and anything else (a lone '%') is kept as it is.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class Params {

	private static final Pattern PAIR_START = Pattern.compile("&(?=[A-Za-z_][A-Za-z0-9_.]*=)");

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	/** Adds the pairs of a query string or a form body; later names replace earlier ones. */
	public void addAll(String text) {
		if (text == null || text.length() == 0) {
			return;
		}
		String[] pairs = PAIR_START.split(text.startsWith("&") ? text.substring(1) : text);
		for (String pair : pairs) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			values.put(decode(name.replace('+', ' ')), decode(value.replace('+', ' ')));
		}
	}

	public boolean has(String name) {
		return values.containsKey(name);
	}

	/** The value, or "" when absent. */
	public String get(String name) {
		String v = values.get(name);
		return v == null ? "" : v;
	}

	/** The value of the first name present, or "". */
	public String first(String... names) {
		for (String name : names) {
			if (values.containsKey(name)) {
				return values.get(name);
			}
		}
		return "";
	}

	/** The value as an int, or def when absent or not a number. */
	public int getInt(String name, int def) {
		try {
			return Integer.parseInt(get(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public Map<String, String> all() {
		return values;
	}

	/** Decodes valid %XX runs as UTF-8; everything else stays as it is. */
	static String decode(String s) {
		if (s.indexOf('%') < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c == '%' && isHex(s, i + 1) && isHex(s, i + 2)) {
				bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 3;
				continue;
			}
			flush(bytes, sb);
			sb.append(c);
			i++;
		}
		flush(bytes, sb);
		return sb.toString();
	}

	private static boolean isHex(String s, int i) {
		return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
	}

	private static void flush(ByteArrayOutputStream bytes, StringBuilder sb) {
		if (bytes.size() > 0) {
			try {
				sb.append(new String(bytes.toByteArray(), "UTF-8"));
			} catch (Exception e) {
				// UTF-8 is always there
			}
			bytes.reset();
		}
	}
}
