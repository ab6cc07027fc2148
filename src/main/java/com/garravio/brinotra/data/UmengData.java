/*
 * One string under "device_token" in the "umeng" file; it is kept as given and reads "" until
 * setDeviceToken is called.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/** The device token that Umeng push registered; SharedPreferences "umeng". */
public class UmengData {

	private static final String FILE = "umeng";

	public static String getDeviceToken(Context context) {
		return SharedPreferencesData.get(context, FILE, "device_token");
	}

	public static void setDeviceToken(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "device_token", value);
	}
}
