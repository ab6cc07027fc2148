/* Stand-in for the Alipay SDK (the SDK can't be had here): there is no Alipay service, so a payment answers unpaid (cancelled),
 * unless a test has set payments paid through setPaid. The answer has the SDK's form: resultStatus={..};memo={..};result={..}.
 * The backend stand-in asks it (isPaid) whether an order was paid, as the backend asks Alipay. */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	private static boolean paid;
	private static final java.util.Set<String> paidOrders = java.util.concurrent.ConcurrentHashMap.newKeySet();

	public AliPay(Activity activity, Handler handler) {
	}

	/** For tests only: whether the payments that follow succeed. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** For the backend stand-in: whether the order (its order info) was paid here. */
	public static boolean isPaid(String orderInfo) {
		return paidOrders.contains(orderInfo);
	}

	public void setSandBox(boolean sandBox) {
	}

	public String pay(String orderInfo) {
		if (paid) {
			paidOrders.add(orderInfo);
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={支付未完成};result={}";
	}
}
