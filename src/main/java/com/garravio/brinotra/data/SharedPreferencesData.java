/*
 * get and put are package-private statics that take the file name, so each store class names its
 * own file while sharing one read and write path; the instance method reaches only the "brinotra"
 * file.
 */
package com.garravio.brinotra.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's general settings store (SharedPreferences "brinotra"), such as the API token that
 * signs requests; its get and put also serve the other stores in this package, one file each.
 */
public class SharedPreferencesData {

	private static final String FILE = "brinotra";

	private static SharedPreferencesData instance;

	private final Context context;

	/**
	 * Keeps the application context, so the singleton holds no activity.
	 */
	private SharedPreferencesData(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized SharedPreferencesData getInstance(Context context) {
		if (instance == null) {
			instance = new SharedPreferencesData(context);
		}
		return instance;
	}

	/** The value stored under the key, "" when there is none. */
	public String getSharedPreferences(String key) {
		return get(context, FILE, key);
	}

	static String get(Context context, String file, String key) {
		return prefs(context, file).getString(key, "");
	}

	static void put(Context context, String file, String key, String value) {
		// commit writes synchronously, and its boolean result is not checked.
		prefs(context, file).edit().putString(key, value).commit();
	}

	/**
	 * Every call goes through the application context with MODE_PRIVATE, so the same file is
	 * reached whatever context the caller holds.
	 */
	static SharedPreferences prefs(Context context, String file) {
		return context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);
	}
}
