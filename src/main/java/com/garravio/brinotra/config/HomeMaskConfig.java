/*
 * Parses the home_mask string resource as an integer. The mask shows only when it is 1.
 */
package com.garravio.brinotra.config;

import android.content.Context;

import com.garravio.brinotra.R;

/**
 * Per-build switch for the loading mask over the home page's web template, read from a string
 * resource on every call.
 */
public class HomeMaskConfig {

	public static boolean isShowHomeMask(Context context) {
		// Non-numeric resource text makes parseInt throw NumberFormatException.
		if (Integer.parseInt(context.getResources().getString(
				R.string.home_mask)) == 1) {
			return true;
		}
		return false;
	}
}
