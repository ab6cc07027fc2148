/*
 * Three string keys, "mid", "city" and "frist", each with a getter and a setter that go straight
 * to SharedPreferencesData's get and put on the "mall" file; values are stored exactly as given,
 * without checks.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/**
 * The mall the user picked (its id and city) and the first-run flag of the Wi-Fi log-in, kept in
 * SharedPreferences "mall". Common.getMid falls back to the app's own mall without a pick.
 */
public class MallData {

	private static final String FILE = "mall";

	public static String getMid(Context context) {
		return SharedPreferencesData.get(context, FILE, "mid");
	}

	public static void setMid(Context context, String mid) {
		SharedPreferencesData.put(context, FILE, "mid", mid);
	}

	public static String getCity(Context context) {
		return SharedPreferencesData.get(context, FILE, "city");
	}

	public static void setCity(Context context, String city) {
		SharedPreferencesData.put(context, FILE, "city", city);
	}

	/**
	 * The flag is a string like every other value here, and it reads "" until setFrist stores one.
	 */
	public static String getFrist(Context context) {
		return SharedPreferencesData.get(context, FILE, "frist");
	}

	public static void setFrist(Context context, String frist) {
		SharedPreferencesData.put(context, FILE, "frist", frist);
	}
}
