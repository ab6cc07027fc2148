/*
 * Pays movie orders through the MOVIE_PAY endpoint and passes the server's "d" payload to
 * PaymentV2 for the chosen channel. vipPayment and payment both funnel into pay; the only
 * difference is the VIP token, which payment leaves empty so no "t" parameter is sent. When
 * payType is 6 a successful first request triggers a second request to the VIP card endpoint,
 * whose outcome is reported with code 6. moviePointPay is a separate points flow reported with
 * code 1001. Activity results from external channels come back through unionPayResult and
 * baiduPayResult.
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

public class MoviePay {

	private PaymentV2 pay;
	private Activity mActivity;
	private PaymentV2.IPaymentResultListener listener;
	private LoadingDialog dialog;

	public MoviePay(Activity ctx, PaymentV2.IPaymentResultListener paymentResultListener) {
		mActivity = ctx;
		pay = new PaymentV2(ctx);
		listener = paymentResultListener;
	}

	public void vipPayment(String oid, String price, String phone,
			String vipToken, int payType) {
		pay(oid, price, phone, vipToken, payType);
	}

	public void payment(String oid, String price, String phone, int payType) {
		// An empty token makes pay skip the "t" parameter.
		pay(oid, price, phone, "", payType);
	}

	private void pay(final String oid, final String price,
			final String phone, final String vipToken, final int payType) {
		dialog = new LoadingDialog();
		// Cancelling the dialog drops every request tagged MOVIE_PAY.
		dialog.progressDialogShowIsCancelable(mActivity, "支付中...",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.progressDialogDismiss();
						WebAPI.getInstance(mActivity).cancelAllByTag(Constant.MOVIE_PAY);
					}
				});
		Map<String, String> param = new HashMap<String, String>();
		param.put("oid", oid + "");
		param.put("pt", payType + "");
		param.put("mb", phone);
		param.put("p", price);
		// Sent on every request, unlike the other pay classes.
		param.put("_apiversion", "1");
		
		// Only a non-empty token is sent, so ordinary payments carry no "t" key.
		if (!TextUtils.isEmpty(vipToken)) {
			param.put("t", vipToken);
		}
		WebAPI.getInstance(mActivity).requestPost(Constant.MOVIE_PAY, param,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dialog.progressDialogDismiss();
						Common.println(response);
						String out_trade_no = "";
						try {
							JSONObject jo = new JSONObject(response);
							// For channel 9 the trade number comes from the top-level "oid", read
							// before jo is narrowed to "d".
							if(payType==9){
								out_trade_no = jo.optString("oid");
							}
							// A check result other than 1 starts no channel at all.
							if (CheckCallback.checkHttpResult(mActivity, jo) == 1) {
								jo = jo.optJSONObject("d");
								// Channel 6 ignores the "d" payload and makes a second request
								// with the original order values; 2, 5, 9, 11 and 12 hand the
								// payload to PaymentV2, and other values do nothing.
								if (payType == 2) {
									// 支付宝支付
									pay.aliPay(listener, jo);
								} else if (payType == 5) {
									// 银联支付
									pay.unionPay(jo);
								} else if (payType == 6) {
									// 会员卡支付
									vipPay(oid, price, phone, vipToken);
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
	 * Runs with no loading dialog and through its own WebAPI instance rather than the shared one,
	 * so cancelling the MOVIE_PAY dialog does not cancel this request.
	 */
	private void vipPay(final String oid, String price, String phone,
			String vipToken) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("oid", oid);
		param.put("p", price);
		param.put("mb", phone);
		param.put("t", vipToken);
		new WebAPI(mActivity).requestPost(Constant.VIP_CARD_CILEMA, param,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						boolean isSuccess;
						try {
							JSONObject jo = new JSONObject(response);
							// getInt throws when "m" is missing or not a number, and then the
							// listener gets no result.
							int m = jo.getInt("m");
							if (m == 1) {
								isSuccess = true;
							} else {
								isSuccess = false;
							}
							if (isSuccess) {
								// Reports under code 6 with the original order id whether or not
								// the card payment succeeded.
								listener.paymentResult(6, true, oid);
							} else {
								listener.paymentResult(6, false, oid);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					// Network errors are swallowed here, so the listener hears nothing.
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});
	}
	
	/**
	 * Uses the dialog overload without a cancel listener and closes it with progressDialogClose
	 * instead of progressDialogDismiss.
	 */
	public void moviePointPay(final String oid, String point, String phone) {
	    dialog = new LoadingDialog();
        dialog.progressDialogShowIsCancelable(mActivity, "请等待...");
        Map<String, String> param = new HashMap<String, String>();
        param.put("oid", oid + "");
        param.put("point", point);
        param.put("mb", phone);
        WebAPI.getInstance(mActivity).requestPost(Constant.MOVIE_POINT_PAY, param,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Common.println("response=="+response);
                        try {
                            // Closed before parsing, so the dialog goes away even when the
                            // response is not valid JSON.
                            dialog.progressDialogClose();
                            JSONObject jo = new JSONObject(response);
                            int m = CheckCallback.checkHttpResult(mActivity, jo);
                            if (m == 1) {
                                // 1001 identifies a points payment to the listener, set apart from
                                // the channel codes such as 2 or 9.
                                listener.paymentResult(1001, true, oid);
                            } else {
                                listener.paymentResult(1001, false, oid);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        dialog.progressDialogClose();
                        Common.println("error:"+arg0.getMessage());
                    }
                });
    }

	public void unionPayResult(Intent data) {
		
		// Empty or missing pay_result selects the plain UnionPay result path, otherwise the plugin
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
