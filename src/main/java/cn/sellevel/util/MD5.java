/*
 * Computes the salted hash used for the request sign header by appending salt to text before
 * hashing it as UTF-8.
 */
package cn.sellevel.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/** text 加盐后的 MD5，32 位小写十六进制 */
	public static String MD5Salt(String text, String salt) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest((text + salt).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x pads each byte to two digits and prints negative bytes unsigned. For
				// example, 0x0a gives 0a and -1 gives ff.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
