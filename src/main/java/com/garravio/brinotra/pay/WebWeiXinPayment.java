/*
 * Rebuilds a URL without its query, posts the query parameters as form fields to it, and passes
 * the response's "oid" and its "d" object to PaymentV2.weixinPay. The payment outcome reaches the
 * listener only through the broadcast that weixinPay registers for.
 */
package com.garravio.brinotra.pay;

import android.app.Activity;
import android.view.View;

import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebWeiXinPayment {
	
	private Activity mActivity;
	private PaymentV2.IPaymentResultListener listener;
	private PaymentV2 pay;
	private LoadingDialog dialog;
	
	public WebWeiXinPayment(Activity act,PaymentV2.IPaymentResultListener paymentListener){
		this.mActivity = act;
		this.listener = paymentListener;
		pay = new PaymentV2(act);
	}
	public void getWeixinPayData(String url){
		Common.println("url:"+url);
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(this.mActivity, "支付中...", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This only hides the dialog and does not cancel the request, so a later response
				// still starts the payment.
				dialog.progressDialogDismiss();
			}
		});
		// Protocol, host and path are joined without the query, which is instead parsed into the
		// map sent as the POST body.
		String temp = Common.getProtocol(url)+"://"+Common.getHost(url)+Common.getPath(url);
    	String parameters = Common.getQuery(url);
    	Map<String, String> map = Common.getParseParameters(parameters);
    	Common.println("temp:"+temp);
    	
    	WebAPI.getInstance(mActivity).requestPost(temp, map, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String arg0) {
				dialog.progressDialogDismiss();
				Common.println(":::::::::::::::"+arg0);
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					// The oid is read from the top level, outside the "d" object handed to
					// weixinPay.
					String  oid=jsonObject.optString("oid");
					JSONObject jo =  jsonObject.optJSONObject("d");
					pay.weixinPay(oid,listener, jo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// A network error only closes the dialog; the listener is never called.
				dialog.progressDialogDismiss();
			}
		});
	}
}
