/* Stand-in for the UnionPay wrapper library (the library can't be had here): hands the order to the stand-in UnionPay pay screen,
 * which answers unpaid unless a test has set it paid, and reads that screen's "xml" reply. */
package com.brinotra.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.brinotra.unionpay.info.OrderInfo;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class MCUnionpay {

	public void pay(Activity activity, OrderInfo order, String sign) {
		String xml = "<upomp><merchantOrderId>" + order.getMerchantOrderId() + "</merchantOrderId><merchantOrderTime>"
				+ order.getMerchantOrderTime() + "</merchantOrderTime><sign>" + sign + "</sign></upomp>";
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("xml", xml);
		activity.startActivityForResult(intent, UPPayAssistEx.PAY_REQUEST);
	}

	/** Whether the pay screen's reply says paid. */
	public boolean payCallBackHelper(String xml, String errMsg) {
		return xml != null && xml.contains("<respCode>0000</respCode>");
	}
}
