package share.popular.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image helper.
 */
public class ImageM {

	// photos are scaled down to about this size for display and upload
	private static final int SMALL_WIDTH = 480;
	private static final int SMALL_HEIGHT = 800;

	/**
	 * The image at the url, or null when it cannot be decoded.
	 */
	public static Bitmap getHttpBitmap(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setDoInput(true);
		InputStream in = conn.getInputStream();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
			conn.disconnect();
		}
	}

	/**
	 * The image file at the path at full size, or null when it cannot be decoded.
	 */
	public static Bitmap getLocalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * The image file at the path decoded at a reduced size (sampled down to about 480x800), or
	 * null when it cannot be decoded.
	 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, SMALL_WIDTH, SMALL_HEIGHT);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The reduced image at the path as JPEG in Base64 (no line breaks), or null when the file
	 * cannot be decoded.
	 */
	public static String img2Base64(String path) {
		Bitmap bitmap = getSmallBitmap(path);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Writes the bitmap to dirPath + fileName (PNG for a .png name, JPEG otherwise), creating
	 * the folder. A null bitmap writes nothing; a write error is only logged.
	 */
	public static void saveLocalImage(Bitmap bitmap, String dirPath, String fileName) {
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			out = new FileOutputStream(new File(dir, fileName));
			if (fileName.toLowerCase().endsWith(".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			out.flush();
		} catch (Exception e) {
			LogM.writeE("SaveLocalImage", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					LogM.writeE("SaveLocalImage", e);
				}
			}
		}
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize < 1 ? 1 : inSampleSize;
	}
}
