/*
 * Tells whether mall 46 is the current mall (by its mid text) or the app's own mall (by
 * checkMall).
 */
package com.garravio.brinotra.util.app;

import android.content.Context;

import com.garravio.brinotra.util.Common;

/** Mall 46, one of the two malls of the DycUtil group (DYC log-in and password flow), with scan-for-points. */
public class TjdycUtil {

	/** The mall's id. */
	public static final int MID = 46;

	/**
	 * Compared as text, so only a mid of exactly "46" matches.
	 */
	public static boolean isTjdycByMid(Context context) {
		return String.valueOf(MID).equals(Common.getMid(context));
	}

	public static boolean isTjdycByAppType(Context context) {
		return Common.checkMall(context) == MID;
	}
}
