/*
 * One key, "type", of the "payment" file; the type number is stored and read back as text, and it
 * reads "" until first set.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/** The payment way the user chose last (its type number), in SharedPreferences "payment". */
public class PaymentData {

	private static final String FILE = "payment";

	public static String getPaymentType(Context context) {
		return SharedPreferencesData.get(context, FILE, "type");
	}

	public static void setPaymentType(Context context, String type) {
		SharedPreferencesData.put(context, FILE, "type", type);
	}
}
