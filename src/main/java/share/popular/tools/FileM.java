package share.popular.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * File helper.
 */
public class FileM {

	/**
	 * True when a file exists at the path.
	 */
	public static boolean IsExists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * Downloads url into filePath + fileName (filePath ends with "/"), creating the folder, and
	 * returns the file. A download cut short of the length the server gives throws, and its part is
	 * deleted, so that no later check takes it for the whole file.
	 */
	public static File downLoadFile(String url, String filePath, String fileName)
			throws Exception {
		File dir = new File(filePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(filePath + fileName);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		InputStream in = null;
		OutputStream out = null;
		boolean whole = false;
		try {
			in = conn.getInputStream();
			out = new FileOutputStream(file, false);
			byte[] buffer = new byte[4096];
			int len;
			long read = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				read += len;
			}
			out.flush();
			if (conn.getContentLength() >= 0 && read != conn.getContentLength()) {
				throw new IOException("download cut at " + read + " of " + conn.getContentLength() + " bytes");
			}
			whole = true;
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			conn.disconnect();
			if (!whole) {
				file.delete();
			}
		}
		return file;
	}
}
