/*
 * Stores the WeChat app id under the key "appId" in the private "weixin_pay" preferences.
 */
package com.garravio.brinotra.pay;

import android.content.Context;

/** The WeChat app id of the payment under way (SharedPreferences "weixin_pay"), for WeChat's answer. */
public class WeiXinPayData {

	public static void setAppIdData(Context context, String appId) {
		// commit writes synchronously, so the id is stored before the method returns.
		context.getApplicationContext().getSharedPreferences("weixin_pay", Context.MODE_PRIVATE).edit()
				.putString("appId", appId).commit();
	}
}
