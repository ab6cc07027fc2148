/* Stand-in for the UnionPay pay screen (the SDK can't be had here): there is no UnionPay service, so it closes at once and answers
 * unpaid, unless a test has set payments paid through setPaid. Opened by UPPayAssistEx it answers "pay_result" ("success" or
 * "fail"); opened by the MCUnionpay wrapper with an "xml" order it answers an "xml" reply whose respCode is 0000 when paid.
 * The backend stand-in asks it (isPaid) whether an order (its "tn", or the xml's merchantOrderId) was paid. */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;

public class PayActivity extends Activity {

	private static boolean paid;
	private static final java.util.Set<String> paidOrders = java.util.concurrent.ConcurrentHashMap.newKeySet();

	/** For tests only: whether the payments that follow succeed. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** For the backend stand-in: whether the order was paid here. */
	public static boolean isPaid(String order) {
		return paidOrders.contains(order);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent answer = new Intent();
		String xml = getIntent().getStringExtra("xml");
		if (paid) {
			paidOrders.add(xml == null ? String.valueOf(getIntent().getStringExtra("tn"))
					: xml.replaceAll(".*<merchantOrderId>(.*)</merchantOrderId>.*", "$1"));
		}
		if (getIntent().hasExtra("xml")) {
			String reply = "<upomp><respCode>" + (paid ? "0000" : "9999") + "</respCode></upomp>";
			answer.putExtra("xml", reply.getBytes(StandardCharsets.UTF_8));
		} else {
			// This stub only answers success or fail, while the UnionPay plugin also answers
			// cancel when the user backs out of paying.
			answer.putExtra("pay_result", paid ? "success" : "fail");
		}
		setResult(RESULT_OK, answer);
		finish();
	}
}
