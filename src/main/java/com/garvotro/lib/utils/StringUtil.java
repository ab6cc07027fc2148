package com.garvotro.lib.utils;

public class StringUtil {

	/** True for null and for the empty string. */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
