/*
 * Pays parking fees through the PARK_PAYMENT endpoint, identified either by plate number or by
 * barcode. payment and barcodePayment both call pay, each passing an empty string for the
 * identifier it does not use, and pay sends only the non-empty one. On success the server's "d"
 * payload goes to PaymentV2 for the chosen channel. scorePayment pays with points under the fixed
 * code 99 and reports straight to the listener, on success, failure and network error alike.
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

public class ParkPay {

	private PaymentV2 pay;
	private Activity mActivity;
	private PaymentV2.IPaymentResultListener listener;
	private LoadingDialog dialog;

	public ParkPay(Activity ctx, PaymentV2.IPaymentResultListener paymentResultListener) {
		mActivity = ctx;
		pay = new PaymentV2(ctx);
		listener = paymentResultListener;
	}

	public void payment(String price, String parkNumber, int payType) {
		// Barcode is empty, so only "cph" is sent.
		pay(price, parkNumber,"", payType);
	}

	public void barcodePayment(String price, String barcode, int payType) {
		// Plate number is empty, so only "barcode" is sent.
		pay(price,"", barcode, payType);
	}

	private void pay(String price, String parkNumber, String barcode, final int payType) {
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(mActivity, "支付中...",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.progressDialogDismiss();
						// Cancelling drops every request tagged PARK_PAYMENT, including one
						// started by scorePayment.
						WebAPI.getInstance(mActivity).cancelAllByTag(Constant.PARK_PAYMENT);
					}
				});
		Map<String, String> param = new HashMap<String, String>();
		param.put("p", price);
		if (!TextUtils.isEmpty(parkNumber)) {
			param.put("cph", parkNumber);
		}
		if (!TextUtils.isEmpty(barcode)) {
			param.put("barcode", barcode);
		}
		param.put("pt", payType + "");
		WebAPI.getInstance(mActivity).requestPost(Constant.PARK_PAYMENT, param,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dialog.progressDialogDismiss();
						Common.println(":::::::::::::::" + response);
						String out_trade_no = "";
						try {
							JSONObject jo = new JSONObject(response);
							// For channel 9 the trade number is read from the top-level "oid" of
							// the response.
							if(payType==9){
								out_trade_no = jo.optString("oid");
							}
							if (CheckCallback.checkHttpResult(mActivity, jo) == 1) {
								// Kept apart from jo because channel 12 below still needs the full
								// response.
								JSONObject data = jo.optJSONObject("d");
								if (payType == 2) {
									// 支付宝支付
									pay.aliPay(listener, data);
								} else if (payType == 5) {
									// 银联支付
									pay.unionPay(data);
								} else if (payType == 9) {
									// 微信支付
									pay.weixinPay(out_trade_no,listener, data);
								} else if (payType == 11) {
									pay.unionPluginPay(data);
								} else if (payType == 12) {
									// Baidu gets the whole response object, not the "d" payload
									// the other channels receive.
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
	 * Sends the points amount as "b" and the fixed channel code 99; with an empty barcode only
	 * price and points are sent.
	 */
	public void scorePayment(String price,String score ,String barcode){
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(mActivity, "支付中...",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.progressDialogDismiss();
						WebAPI.getInstance(mActivity).cancelAllByTag(Constant.PARK_PAYMENT);
					}
				});
		Map<String,String> param = new HashMap<String,String>();
		param.put("b",score);
		param.put("pt","99");
		param.put("p",price);
		if (!TextUtils.isEmpty(barcode)) {
			param.put("barcode", barcode);
		}
		WebAPI.getInstance(mActivity).requestPost(Constant.PARK_PAYMENT, param, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				dialog.progressDialogDismiss();
				Common.println(s);
				try {
					JSONObject jsonObject = new JSONObject(s);
					int m = CheckCallback.checkHttpResult(mActivity,jsonObject);
					// On success the order id comes from "d"; on failure the listener gets an
					// empty id.
					if(m==1){
						jsonObject = jsonObject.optJSONObject("d");
						listener.paymentResult(99,true,jsonObject.optString("oid"));
					}else{
						listener.paymentResult(99,false,"");
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Unlike pay, a network error here still reports a failed result to the listener.
				listener.paymentResult(99,false,"");
				dialog.progressDialogDismiss();
			}
		});
	}

	public void unionPayResult(Intent data) {
		
		// An empty or absent pay_result selects the plain UnionPay path, anything else the plugin
		// path.
		String str = data.getExtras().getString("pay_result");
		if (TextUtils.isEmpty(str)) {
			pay.unionPayResult(listener, data);	
		} else {
			pay.unionPluginPayResult(listener, data);
		}
		
	}

	public void baiduPayResult(Intent data) {
		pay.baiduPayResult(listener, data);
	}
}
