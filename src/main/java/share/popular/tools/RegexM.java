package share.popular.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expression checks.
 */
public class RegexM {

	// mainland mobile number: 11 digits starting with 1
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	// a mobile number, or a fixed line with optional area code, e.g. 0755-12345678
	private static final Pattern TELEPHONE = Pattern
			.compile("1[3-9]\\d{9}|(0\\d{2,3}-?)?\\d{7,8}");

	public static boolean isMobileTelephone(String telephone) {
		return telephone != null && MOBILE.matcher(telephone.trim()).matches();
	}

	/**
	 * The first telephone number found in the text, or "" when there is none.
	 */
	public static String findTelephone(String text) {
		if (text == null) {
			return "";
		}
		Matcher m = TELEPHONE.matcher(text);
		return m.find() ? m.group() : "";
	}
}
