/*
 * Tells whether the current mall id, compared as text, is exactly "100".
 */
package com.garravio.brinotra.util.app;

import android.content.Context;

import com.garravio.brinotra.util.Common;

/** Mall 100, whose points are queried on its own screen (MallVipXsjPointsQureyListMainActivity). */
public class ShxsjUtil {

	/** The mall's id. */
	public static final int MID = 100;

	public static boolean isShxsjByMid(Context context) {
		return String.valueOf(MID).equals(Common.getMid(context));
	}
}
