/*
 * A single string under "shown" in the "queue" file; it reads "" until setQueue stores something,
 * and the value itself is whatever the caller passes.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/** Set once the first-time notes of taking a queue number were shown; SharedPreferences "queue". */
public class QuereData {

	private static final String FILE = "queue";

	public static String getQueue(Context context) {
		return SharedPreferencesData.get(context, FILE, "shown");
	}

	public static void setQueue(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "shown", value);
	}
}
