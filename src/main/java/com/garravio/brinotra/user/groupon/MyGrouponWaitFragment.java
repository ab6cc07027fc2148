/*
 * Handles the pay step of the unpaid groupon orders tab. The base order fragment is built with 1
 * as its second argument and supplies the list. It calls choosePayWay with the shop's pay ways and
 * later calls paid with the outcome, which is forwarded to whatever listener the host registered.
 */
package com.garravio.brinotra.user.groupon;

import android.widget.Toast;

import com.garravio.brinotra.pay.PaymentUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待付款: the unpaid groupon orders. The pay button pays with the shop's only pay way or the one
 * the user chose before (PaymentUtil), and tells the host whether the order is now paid.
 */
public class MyGrouponWaitFragment extends MyGrouponOrderFragment {

	/**
	 * Optional; while it is unset, payment results are dropped.
	 */
	private refreshStatusCallBackListener listener;

	public MyGrouponWaitFragment() {
		super(null, 1);
	}

	public void setRefeschStatus(refreshStatusCallBackListener listener) {
		this.listener = listener;
	}

	@Override
	protected void choosePayWay(JSONArray payWays) {
		// A single pay way is used without asking. With more than one, the earlier choice from
		// PaymentUtil is used, and null means the user has not chosen one yet.
		JSONObject payWay = payWays.length() == 1 ? payWays.optJSONObject(0)
				: PaymentUtil.getSelectPayment(activity, payWays);
		if (payWay == null) {
			Toast.makeText(activity, "请选择一种支付方式", Toast.LENGTH_LONG).show();
		} else {
			pay(payWay.optInt("pt"));
		}
	}

	@Override
	protected void paid(boolean status) {
		// The host may never register, so the null check keeps paid from failing.
		if (listener != null) {
			listener.refreshStatusCallBack(status);
		}
	}

	public interface refreshStatusCallBackListener {
		void refreshStatusCallBack(boolean status);
	}
}
