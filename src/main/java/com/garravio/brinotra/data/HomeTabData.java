/*
 * Each accessor reads or writes one string key, "data" or "version", through
 * SharedPreferencesData's shared get and put, so nothing is parsed or checked here.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/** The home tab set of each mall as the server sent it (a JSON array, one entry per mid) and its version; SharedPreferences "home_tab". */
public class HomeTabData {

	private static final String FILE = "home_tab";

	/**
	 * Returns "" until setTabData has stored something.
	 */
	public static String getTabData(Context context) {
		return SharedPreferencesData.get(context, FILE, "data");
	}

	public static void setTabData(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "data", value);
	}

	public static String getTabVersion(Context context) {
		return SharedPreferencesData.get(context, FILE, "version");
	}

	public static void setTabVersion(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "version", value);
	}
}
