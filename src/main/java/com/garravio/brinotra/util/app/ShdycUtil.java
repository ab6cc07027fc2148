/*
 * Tells whether the app's own mall, as Common.checkMall reports it, is mall 42.
 */
package com.garravio.brinotra.util.app;

import android.content.Context;

import com.garravio.brinotra.util.Common;

/** Mall 42, one of the two malls of the DycUtil group (DYC log-in and password flow), with its member card package. */
public class ShdycUtil {

	/** The mall's id. */
	public static final int MID = 42;

	public static boolean isShdycByAppType(Context context) {
		return Common.checkMall(context) == MID;
	}
}
