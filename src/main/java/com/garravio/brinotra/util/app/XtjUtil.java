/*
 * Tells whether the app's own mall, as Common.checkMall reports it, is 57.
 */
package com.garravio.brinotra.util.app;

import android.content.Context;

import com.garravio.brinotra.util.Common;

/** App 57, a many-mall app with its own home template and header, whose registered members are logged in at once. */
public class XtjUtil {

	/** The app's mall id. */
	public static final int MID = 57;

	public static boolean isXtjByAppType(Context context) {
		return Common.checkMall(context) == MID;
	}
}
