/*
 * Tells whether mall 58 is the current mall (by its mid text) or the app's own mall (by
 * checkMall).
 */
package com.garravio.brinotra.util.app;

import android.content.Context;

import com.garravio.brinotra.util.Common;

/** Mall 58, whose shops are filed by area instead of floor and whose groupons show their notes. */
public class GgsjcUtil {

	/** The mall's id. */
	public static final int MID = 58;

	/**
	 * Compared as text, so only a mid of exactly "58" matches.
	 */
	public static boolean isGgsjcByMid(Context context) {
		return String.valueOf(MID).equals(Common.getMid(context));
	}

	public static boolean isGgsjcByAppType(Context context) {
		return Common.checkMall(context) == MID;
	}
}
