/*
 * Gets and sets the cover's string under the key "img_url" through SharedPreferencesData.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/** The cover picture chosen for the user centre (its file); SharedPreferences "cover". */
public class CoverDate {

	private static final String FILE = "cover";

	public static String getCoverImgUrl(Context context) {
		return SharedPreferencesData.get(context, FILE, "img_url");
	}

	public static void setCoverImgUrl(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "img_url", value);
	}
}
