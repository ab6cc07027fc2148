/*
 * One string under "shown" in the "scheduled" file, kept apart from QuereData's key of the same
 * name in "queue"; it reads "" until set.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/** Set once the first-time notes of booking a table were shown; SharedPreferences "scheduled". */
public class ScheduledData {

	private static final String FILE = "scheduled";

	public static String getScheduled(Context context) {
		return SharedPreferencesData.get(context, FILE, "shown");
	}

	public static void setScheduled(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "shown", value);
	}
}
