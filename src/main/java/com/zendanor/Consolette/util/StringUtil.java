/*
 * True only for non-empty strings of printable ASCII, space through tilde.
 */
package com.zendanor.Consolette.util;

public class StringUtil {

	public static boolean isOnlyHalf(String str) {
		String regex = "^[\\u0020-\\u007E]+$";
		return ((null != str) && (str.matches(regex)));
	}
}
