/*
 * Gets and sets the one string under the key "test" through SharedPreferencesData. The value is
 * stored as text, not as a boolean.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/** Whether the app talks to the test API servers ("true") instead of the live ones; kept in SharedPreferences "api" and read once at start by Constant. */
public class ChangeApiData {

	private static final String FILE = "api";

	public static String getApi(Context context) {
		return SharedPreferencesData.get(context, FILE, "test");
	}

	public static void setApi(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "test", value);
	}
}
