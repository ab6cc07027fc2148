/*
 * Matches the stored pay type against a list of pay way objects by their "pt" string.
 */
package com.garravio.brinotra.pay;

import android.content.Context;

import com.garravio.brinotra.data.PaymentData;

import org.json.JSONArray;
import org.json.JSONObject;

/** The pay way the user chose last (PaymentListActivityV2 stores it), looked up in a shop's pay ways. */
public class PaymentUtil {

	/** The entry of payWays whose "pt" is the chosen way, or null when none was chosen or the shop lacks it. */
	public static JSONObject getSelectPayment(Context context, JSONArray payWays) {
		String type = PaymentData.getPaymentType(context);
		// A null array skips the loop and returns null, and entries that are not objects are
		// skipped. The first match wins, so with duplicate "pt" values the earlier entry is
		// returned.
		for (int i = 0; payWays != null && i < payWays.length(); i++) {
			JSONObject payWay = payWays.optJSONObject(i);
			if (payWay != null && payWay.optString("pt").equals(type)) {
				return payWay;
			}
		}
		return null;
	}
}
