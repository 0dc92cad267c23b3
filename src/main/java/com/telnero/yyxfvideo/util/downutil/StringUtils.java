/*
 * Null and zero-length strings count as empty; whitespace-only strings do not.
 */
package com.telnero.yyxfvideo.util.downutil;

public class StringUtils {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
