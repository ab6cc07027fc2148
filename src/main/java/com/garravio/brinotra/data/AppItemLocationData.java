/*
 * Writes the server's module-position string under the key "data" through SharedPreferencesData.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/** The home module positions as the server sent them; SharedPreferences "app_item_location". */
public class AppItemLocationData {

	private static final String FILE = "app_item_location";

	public static void setAppItemLocationData(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "data", value);
	}
}
