/*
 * Gets and sets the buyer's name and phone as strings under "user_name" and "user_phone" through
 * SharedPreferencesData.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/** The buyer name and phone given at the last groupon purchase, offered again next time; SharedPreferences "groupon". */
public class GrouponData {

	private static final String FILE = "groupon";

	public static String getUserName(Context context) {
		return SharedPreferencesData.get(context, FILE, "user_name");
	}

	public static void setUserName(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "user_name", value);
	}

	public static String getUserPhone(Context context) {
		return SharedPreferencesData.get(context, FILE, "user_phone");
	}

	public static void setUserPhone(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "user_phone", value);
	}
}
