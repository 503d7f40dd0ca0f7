/*
 * Stand-in for the app's server (not the real one): the files it serves besides
 * JSON - a plain head photo for each user, the "APK" of a new version (a small
 * zip naming itself a stand-in) and the web page behind the "违章查询" menu.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Files {

	/** The head photo of a user (a plain square), or null when no user has that name. */
	static byte[] headPhoto(String name) throws IOException {
		synchronized (StubServer.LOCK) {
			boolean found = false;
			for (Store.User u : StubServer.store().users) {
				if (u.headPhoto.equals(name)) {
					found = true;
				}
			}
			if (!found) {
				return null;
			}
		}
		return png(48, 48, 0x18B4ED);
	}

	/** A small zip standing in for the APK of the given version. */
	static byte[] apk(String version) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bos);
		zip.putNextEntry(new ZipEntry("README.txt"));
		zip.write(("Stand-in package for version " + version + ", served by the stand-in server (not the real one).\n")
				.getBytes("UTF-8"));
		zip.closeEntry();
		zip.close();
		return bos.toByteArray();
	}

	static byte[] breakRulesPage() throws IOException {
		return ("<html><head><meta charset=\"UTF-8\"><title>违章查询</title></head>"
				+ "<body><p>违章查询 (stand-in server page, not the real one)</p></body></html>").getBytes("UTF-8");
	}

	/** A PNG of one colour (0xRRGGBB). */
	static byte[] png(int width, int height, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0);// filter: none
			for (int x = 0; x < width; x++) {
				raw.write((rgb >> 16) & 0xff);
				raw.write((rgb >> 8) & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(idat, new Deflater());
		deflater.write(raw.toByteArray());
		deflater.close();

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(ihdr);
		h.writeInt(width);
		h.writeInt(height);
		h.writeByte(8);// bit depth
		h.writeByte(2);// colour type: RGB
		h.writeByte(0);
		h.writeByte(0);
		h.writeByte(0);
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		out.flush();
		return bos.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes("US-ASCII");
		out.writeInt(data.length);
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}
}
