/*
 * Stand-in for the maker's library com.velberia.control (not available):
 * DES with the members the app calls. The app encrypts passwords with it and
 * decrypts push messages; the stand-in server in stubs/server shares it.
 * Cipher text is upper-case hex, so that it travels in a URL unescaped.
 */
package com.velberia.control.cryptography;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DES {

	private static final String KEY = "freightb";

	private Cipher cipher(int mode) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, factory.generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
		return cipher;
	}

	/** Encrypts the text; null stays null. */
	public String encrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Decrypts hex cipher text; "" when it is not one. */
	public String decrypt(String hex) {
		try {
			byte[] bytes = new byte[hex.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(bytes), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
