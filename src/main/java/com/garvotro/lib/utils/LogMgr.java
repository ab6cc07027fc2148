package com.garvotro.lib.utils;

import android.util.Log;

/**
 * The library's log: debug and info lines only in develop mode, errors always.
 */
public class LogMgr {

	private static final boolean KDevelopMode = false;

	public static boolean isDevelopMode() {
		return KDevelopMode;
	}

	public static void d(String tag, Object msg) {
		if (KDevelopMode) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, Object msg) {
		if (KDevelopMode) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, Object msg) {
		if (msg instanceof Throwable) {
			Log.e(tag, "", (Throwable) msg);
		} else {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
