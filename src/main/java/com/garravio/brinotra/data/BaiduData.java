/*
 * Gets and sets three string values under the keys "app_id", "user_id" and "channel_id", all
 * through SharedPreferencesData.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/** The ids that Baidu push bound this device to (app, user, channel); SharedPreferences "baidu". */
public class BaiduData {

	private static final String FILE = "baidu";

	public static String getBaiduAppId(Context context) {
		return SharedPreferencesData.get(context, FILE, "app_id");
	}

	public static void setBaiduAppId(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "app_id", value);
	}

	public static String getBaiduUserId(Context context) {
		return SharedPreferencesData.get(context, FILE, "user_id");
	}

	public static void setBaiduUserId(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "user_id", value);
	}

	public static String getBaiduChannelId(Context context) {
		return SharedPreferencesData.get(context, FILE, "channel_id");
	}

	public static void setBaiduChannelId(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "channel_id", value);
	}
}
