package com.garvotro.lib.utils;

public class MilliUtil {

	public static long minutes(int minutes) {
		return minutes * 60L * 1000L;
	}
}
