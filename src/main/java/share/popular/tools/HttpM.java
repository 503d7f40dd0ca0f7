/*
 * Sends GET and form-POST requests over HttpURLConnection and returns the response body decoded as
 * UTF-8. Both doGet and doPost escape the URL through encodeUrl, set the same timeouts, read the
 * body through read, and disconnect in finally. Any exception is logged and turned into "", so
 * callers cannot tell a failed request from a successful empty body. httpClientPost only builds
 * the encoded form text and hands it to doPost.
 */
package share.popular.tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Plain HTTP requests; each returns the response body as a UTF-8 string, or "" when the request
 * fails.
 */
public class HttpM {

	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	public static String doGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("GET");
			return read(conn.getInputStream());
		} catch (Exception e) {
			LogM.writeE("HttpGet", e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Posts param (already in "a=1&b=2" form) as the request body.
	 */
	public static String doPost(String url, String param) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + CHARSET);
			byte[] body = (param == null ? "" : param).getBytes(CHARSET);
			// Content-Length is the UTF-8 byte count, not the character count, and it must be set
			// before getOutputStream is called.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.flush();
			out.close();
			return read(conn.getInputStream());
		} catch (Exception e) {
			LogM.writeE("HttpPost", e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Posts the pairs as a form, each name and value URL-encoded.
	 */
	public static String httpClientPost(String url, List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (NameValuePair pair : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A pair with a null value is still sent, as "name=" with an empty value.
				sb.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=');
				if (pair.getValue() != null) {
					sb.append(URLEncoder.encode(pair.getValue(), CHARSET));
				}
			}
		} catch (Exception e) {
			LogM.writeE("HttpPost", e);
			return "";
		}
		return doPost(url, sb.toString());
	}

	private static String read(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			// The whole body is buffered before decoding, so a multi-byte UTF-8 character split
			// across two reads still decodes correctly.
			return new String(bos.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}

	/**
	 * Percent-encodes (as UTF-8) the characters a URL cannot carry as they are: spaces, controls,
	 * non-ASCII and a few others. Everything else, including existing escapes, is left alone.
	 */
	private static String encodeUrl(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Characters not in this set are copied as they are, so an existing "%20" stays as it
			// is, while a raw space becomes "%20" and "é" becomes "%C3%A9".
			if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
				int end = i + 1;
				// A high surrogate is encoded together with the next char, so a character outside
				// the BMP becomes its four UTF-8 bytes rather than two broken halves.
				if (Character.isHighSurrogate(c) && end < url.length()) {
					end++;
				}
				for (byte b : url.substring(i, end).getBytes(CHARSET)) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
				// This moves i to the last char consumed, so the loop's i++ skips the low
				// surrogate that was already encoded.
				i = end - 1;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
