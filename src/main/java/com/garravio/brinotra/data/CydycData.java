/*
 * Pairs a getter and a setter for each string value. Every value passes through
 * SharedPreferencesData under its own key in the same file. Each setter's key matches its
 * getter's, so a value written by one is read back by the other.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/** What the mall Wi-Fi portal handed over for its log-in (market id, device MAC, address, user page) and the phone and key of the last log-in; SharedPreferences "cydyc". */
public class CydycData {

	private static final String FILE = "cydyc";

	public static String getMarketId(Context context) {
		return SharedPreferencesData.get(context, FILE, "market_id");
	}

	public static void setMarketId(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "market_id", value);
	}

	public static String getEndUserMac(Context context) {
		return SharedPreferencesData.get(context, FILE, "end_user_mac");
	}

	/**
	 * Writes the key "end_user_mac", the same one that getEndUserMac reads, despite the lower-case
	 * name.
	 */
	public static void setendUserMac(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "end_user_mac", value);
	}

	public static String getUserip(Context context) {
		return SharedPreferencesData.get(context, FILE, "user_ip");
	}

	public static void setUserip(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "user_ip", value);
	}

	public static String getUserUrl(Context context) {
		return SharedPreferencesData.get(context, FILE, "user_url");
	}

	public static void setUserUrl(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "user_url", value);
	}

	public static String getCydycPhone(Context context) {
		return SharedPreferencesData.get(context, FILE, "phone");
	}

	public static void setCydycPhone(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "phone", value);
	}

	public static String getCydycKey(Context context) {
		return SharedPreferencesData.get(context, FILE, "key");
	}

	public static void setCydycKey(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "key", value);
	}
}
