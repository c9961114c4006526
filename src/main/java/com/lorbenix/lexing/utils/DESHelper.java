/*
 * Turns a hex string into bytes and decrypts them with DES/ECB/PKCS5Padding under a key made from
 * the constructor string, returning UTF-8 text.
 */
package com.lorbenix.lexing.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 服务器上的密码以 DES/ECB/PKCS5Padding 加密，密文写成大写十六进制。
 */
public class DESHelper {

	private final SecretKeySpec key;

	public DESHelper(String key) {
		// getBytes uses the platform charset; DES needs exactly 8 key bytes, or cipher.init
		// throws.
		this.key = new SecretKeySpec(key.getBytes(), "DES");
	}

	public String decrypt(String hex) throws Exception {
		// Two hex digits make one byte and a trailing odd digit is dropped: "0A1" gives the single
		// byte 0x0A.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(data), "UTF-8");
	}
}
