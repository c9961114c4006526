/*
 * Formats bytes as uppercase two-digit hex; negative bytes still give two digits, so -1 gives FF,
 * and an empty array gives "".
 */
package com.lorbenix.lexing.utils;

public class StringUtils {

	/** 字节数组转成以空格分隔的十六进制字符串，如 "E0 03 02" */
	public static String byte2HexStr(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", b[i]));
		}
		return sb.toString();
	}
}
