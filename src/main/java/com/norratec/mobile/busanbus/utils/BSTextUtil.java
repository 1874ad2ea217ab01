package com.norratec.mobile.busanbus.utils;

public class BSTextUtil {

	/**
	 * True for null or "", as android.text.TextUtils.isEmpty is. A string of spaces is not empty.
	 */
	public static boolean isEmpty(final String str) {
		return str == null || str.length() == 0;
	}
}
