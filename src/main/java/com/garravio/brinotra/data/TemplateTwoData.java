/*
 * Getters and setters for two string keys, "data" and "version", of the "template_two" file, all
 * through SharedPreferencesData; the module grid is kept as one unparsed string.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/** Home template two (the module grid) as the server sent it and its version; SharedPreferences "template_two". */
public class TemplateTwoData {

	private static final String FILE = "template_two";

	public static String getTemplateTwoData(Context context) {
		return SharedPreferencesData.get(context, FILE, "data");
	}

	public static void setTemplateTwoData(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "data", value);
	}

	/**
	 * Reads "" while no version has been stored.
	 */
	public static String getTemplateTwoVersion(Context context) {
		return SharedPreferencesData.get(context, FILE, "version");
	}

	public static void setTemplateTwoVersion(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "version", value);
	}
}
