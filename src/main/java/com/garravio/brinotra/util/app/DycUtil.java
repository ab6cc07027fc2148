/*
 * True when the app's own mall is either of the two DYC malls; ShdycUtil is asked first, then
 * TjdycUtil.
 */
package com.garravio.brinotra.util.app;

import android.content.Context;

import com.garravio.brinotra.util.Common;

/** The apps of the DYC malls (42 and 46), whose users log in with phone or card number and reset passwords through the DYC endpoints. */
public class DycUtil {

	public static boolean isDycByAppType(Context context) {
		return ShdycUtil.isShdycByAppType(context) || TjdycUtil.isTjdycByAppType(context);
	}
}
