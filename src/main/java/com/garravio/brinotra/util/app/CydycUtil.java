/*
 * Tells whether mall 48 is the current mall (by its mid text) or the app's own mall (by
 * checkMall).
 */
package com.garravio.brinotra.util.app;

import android.content.Context;

import com.garravio.brinotra.util.Common;

/** Mall 48 (its app and, in a many-mall app, the user being in it) gets its own food, film, scan-for-points and home screens. */
public class CydycUtil {

	/** The mall's id. */
	public static final int MID = 48;

	/**
	 * Compared as text, so only a mid of exactly "48" matches; " 48" or "048" does not.
	 */
	public static boolean isCydycByMid(Context context) {
		return String.valueOf(MID).equals(Common.getMid(context));
	}

	public static boolean isCydycByAppType(Context context) {
		return Common.checkMall(context) == MID;
	}
}
