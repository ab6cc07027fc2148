/*
 * The server's promotions are kept whole as one string under "data"; nothing here parses it, and
 * it reads "" until stored.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/** The home promotions as the server sent them; SharedPreferences "promotions". */
public class PromotionsData {

	private static final String FILE = "promotions";

	public static String getPromotionsData(Context context) {
		return SharedPreferencesData.get(context, FILE, "data");
	}

	public static void setPromotionsData(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "data", value);
	}
}
