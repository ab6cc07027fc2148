/*
 * Sends group-buy order payments to the PAY_GROUPONORDER_V2 endpoint and hands the server's "d"
 * payload to a PaymentV2 instance for the chosen channel. A points payment uses the same endpoint
 * but reports success straight to the listener. Each call shows a cancelable loading dialog whose
 * cancel button dismisses it and drops every request tagged with the endpoint. Both the success
 * and error callbacks dismiss that dialog. Activity results from the payment channels are
 * forwarded through baiduPayResult and unionPayResult to PaymentV2 together with the same
 * listener.
 */
package com.garravio.brinotra.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GrouponPay {

	/**
	 * Created once in the constructor and reused for every payment this object starts.
	 */
	private PaymentV2 pay;
	private Activity mActivity;
	private PaymentV2.IPaymentResultListener listener;
	/**
	 * Replaced on every call, so a second payment started before the first returns takes over this
	 * field.
	 */
	private LoadingDialog dialog;

	public GrouponPay(Activity ctx, PaymentV2.IPaymentResultListener paymentResultListener) {
		mActivity = ctx;
		pay = new PaymentV2(ctx);
		listener = paymentResultListener;
	}

	public void payment(int oid, final String price, String number,
			final String phone, String gid, final int payType) {
		// The cancel listener dismisses the dialog and cancels all requests under the endpoint
		// tag, so the response listener below never runs for a cancelled payment.
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(mActivity, "支付中...",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.progressDialogDismiss();
						WebAPI.getInstance(mActivity).cancelAllByTag(Constant.PAY_GROUPONORDER_V2);
					}
				});
		Map<String, String> param = new HashMap<String, String>();
		// An oid of 0 or less is left out of the request entirely.
		if (oid > 0) {
			param.put("oid", oid + "");
		}
		param.put("c", number);
		param.put("p", price);
		param.put("mb", phone);
		// The channel code goes out as text, e.g. 9 becomes "9".
		param.put("pt", payType + "");
		param.put("gid", gid);
		WebAPI.getInstance(mActivity).requestPost(
				Constant.PAY_GROUPONORDER_V2, param,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dialog.progressDialogDismiss();
						Common.println("====================== PAY_GROUPONORDER_V2: " + response);
						String out_trade_no = "";
						try {
							JSONObject jo = new JSONObject(response);
							// For channel 9 the trade number is taken from the top-level "oid"
							// before jo is replaced by its "d" child.
							if(payType==9){
								out_trade_no = jo.optString("oid");
							}
							// Only a result of 1 counts as success; any other value starts no
							// channel.
							if (CheckCallback.checkHttpResult(mActivity, jo) == 1) {
								jo = jo.optJSONObject("d");
								// 2, 5, 9, 11 and 12 each start their own PaymentV2 flow; any
								// other payType does nothing after a successful response.
								if(payType==2){
									//支付宝支付
									pay.aliPay(listener, jo);
								}else if (payType == 5) {
									// 银联支付
									pay.unionPay(jo);
								} else if (payType == 9) {
									// 微信支付
									pay.weixinPay(out_trade_no,listener, jo);
								} else if (payType == 11) {
									pay.unionPluginPay(jo);
								} else if (payType == 12) {
									pay.baiduPayment(jo);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						dialog.progressDialogDismiss();
					}
				});
	}

	/**
	 * Same request as payment plus a bonus value; on success the listener gets payType, true and
	 * the oid as text, and on failure no callback is made.
	 */
	public void paymentForPoint(final int oid, String price, String number,
			final String phone, String gid, final int payType, String bonus) {
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(mActivity, "支付中...",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.progressDialogDismiss();
						WebAPI.getInstance(mActivity).cancelAllByTag(Constant.PAY_GROUPONORDER_V2);
					}
				});
		Map<String, String> param = new HashMap<String, String>();
		if (oid > 0) {
			param.put("oid", oid + "");
		}
		param.put("c", number);
		param.put("p", price);
		param.put("mb", phone);
		param.put("pt", payType + "");
		param.put("gid", gid);
		param.put("bonus", bonus + "");
		WebAPI.getInstance(mActivity).requestPost(
				Constant.PAY_GROUPONORDER_V2, param,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dialog.progressDialogDismiss();
						Common.println("====================== PAY_GROUPONORDER_V2: " + response);
						try {
							JSONObject jo = new JSONObject(response);
							// The "d" payload is not read here; success is judged only from the
							// check result.
							int m = CheckCallback.checkHttpResult(mActivity, jo);
							if (m == 1) {
								// 支付积分成功
								listener.paymentResult(payType, true, oid + "");

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						dialog.progressDialogDismiss();
					}
				});
	}

	public void baiduPayResult(Intent data) {
		pay.baiduPayResult(listener, data);
	}

	public void unionPayResult(Intent data) {

		// An empty or absent pay_result extra routes to the plain UnionPay handler, any other
		// value to the plugin handler.
		String str = data.getExtras().getString("pay_result");
		if (TextUtils.isEmpty(str)) {
			pay.unionPayResult(listener, data);
		} else {
			pay.unionPluginPayResult(listener, data);
		}
	}

	public interface IPointPaymentResultListener {
		void pointPaymentResult(boolean result);
	}
}
