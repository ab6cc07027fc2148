/*
 * Stores long sizes by key in a private SharedPreferences file. Every write and removal is
 * committed synchronously before the method returns.
 */
package com.garravio.brinotra.updateapp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the sizes of an app download (the file's length, how much of it is already on disk) so
 * that DownFile can go on from where an interrupted download stopped.
 */
class UpdateAppUtil {

	private static final String FILE = "update_app";

	private final SharedPreferences prefs;

	public UpdateAppUtil(Context context) {
		prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public void writeSize(String key, long size) {
		// commit blocks until the value is stored, so a readSize straight after sees it.
		prefs.edit().putLong(key, size).commit();
	}

	/** The size kept under the key, 0 when there is none. */
	public long readSize(String key) {
		return prefs.getLong(key, 0);
	}

	public void delSize(String key) {
		prefs.edit().remove(key).commit();
	}
}
