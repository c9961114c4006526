// Stand-in for kobjects' Base64 (outside code that no registry serves), as UploadImageUtil calls it.
package org.kobjects.base64;

public class Base64 {
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
