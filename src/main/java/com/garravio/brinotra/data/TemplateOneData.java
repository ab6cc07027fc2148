/*
 * Two setters write the template's "data" and "version" strings to the "template_one" file through
 * SharedPreferencesData; no getter is defined in this class.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/** Home template one as the server sent it and its version; SharedPreferences "template_one". */
public class TemplateOneData {

	private static final String FILE = "template_one";

	public static void setTemplateOneData(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "data", value);
	}

	public static void setTemplateOneVersion(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "version", value);
	}
}
