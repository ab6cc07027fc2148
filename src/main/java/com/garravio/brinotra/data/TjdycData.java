/*
 * One string under "score_help" in the "tjdyc" file, read and written through
 * SharedPreferencesData; it reads "" until setFristScoreHelp stores a value.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/** Set once the points-scan help of the capture screen was shown; SharedPreferences "tjdyc". */
public class TjdycData {

	private static final String FILE = "tjdyc";

	public static String getFristScoreHelp(Context context) {
		return SharedPreferencesData.get(context, FILE, "score_help");
	}

	public static void setFristScoreHelp(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "score_help", value);
	}
}
