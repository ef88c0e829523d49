package com.valrador.camera3d.manager.thrift;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Decodes the login text a launcher stores: Base64 of DES (ECB, PKCS5 padding) under the first
 * eight bytes of the key.
 */
public class DESUtil {

	/**
	 * Returns the plain text, or null when the text is not Base64 or does not decrypt under the key.
	 */
	public static String decode(String key, String msg) {
		try {
			Charset utf8 = Charset.forName("UTF-8");
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(key.getBytes(utf8))));
			return new String(cipher.doFinal(Base64.decode(msg, Base64.DEFAULT)), utf8);
		} catch (Exception e) {
			return null;
		}
	}
}
