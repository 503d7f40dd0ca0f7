package share.popular.tools;

import java.io.File;
import java.io.FileOutputStream;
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
	 * returns the file.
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
		try {
			in = conn.getInputStream();
			out = new FileOutputStream(file, false);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			conn.disconnect();
		}
		return file;
	}
}
