/*
 * Requests an order from Constant.SALE_PAY for a chosen pay type and dispatches the server's "d"
 * object to the matching PaymentV2 start method, showing a cancellable loading dialog meanwhile.
 * Baidu and UnionPay outcomes arrive as activity results, so the host activity must forward those
 * Intents to baiduPayResult and unionPayResult. The constructor's listener receives every reported
 * outcome.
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

public class SalePay {

	private Activity mActivity;
	private PaymentV2 pay;
	private PaymentV2.IPaymentResultListener listener;
	private LoadingDialog dialog;
	public SalePay(Activity act,PaymentV2.IPaymentResultListener paymentListener){
		this.mActivity = act;
		this.listener = paymentListener;
		pay = new PaymentV2(act);
	}
	
	/**
	 * Posts the form fields oid (only when non-empty), n, t holding phone, and pt holding payType
	 * as text.
	 */
	public void payment(final String oid,String n,String phone,final int payType){
		
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(this.mActivity, "支付中...",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.progressDialogDismiss();
						// Cancelling the dialog also cancels all requests tagged SALE_PAY, so
						// Volley does not deliver onResponse and no payment starts.
						WebAPI.getInstance(mActivity).cancelAllByTag(Constant.SALE_PAY);
					}
				});
		Map<String, String> map = new HashMap<String, String>();
		if(!TextUtils.isEmpty(oid)){
			map.put("oid", ""+oid);
		}
		map.put("n", n);
		map.put("t", phone);
		map.put("pt", "" + payType);
		WebAPI.getInstance(this.mActivity).requestPost(Constant.SALE_PAY, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						dialog.progressDialogDismiss();
						Common.println(arg0);
						String oid = "";
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							// For this pay type the oid is read from the top level before
							// jsonObject is replaced by "d", because weixinPay takes it as an
							// argument.
							if(payType == PaymentV2.WEIXIN_PAY_TYPE){//9微信支付
								oid = jsonObject.optString("oid");
							}
							int flag = CheckCallback.checkHttpResult(mActivity,
									jsonObject);
							// Only flag 1 starts a payment. Any other value starts nothing, and
							// this code makes no listener call.
							if (flag == 1) {
								//支付
								jsonObject = jsonObject.optJSONObject("d");
								// A payType with no branch here, such as SCORE_PAY_TYPE, starts
								// nothing.
								if(payType == PaymentV2.ALI_PAY_TYPE){
									//ali
									pay.aliPay(listener, jsonObject);
								}else if(payType == PaymentV2.UNION_PAY_TYPE){
									//union
									pay.unionPay(jsonObject);
								}else if(payType == PaymentV2.WEIXIN_PAY_TYPE){
									//weixin
									pay.weixinPay(oid,listener, jsonObject);
								}else if(payType == PaymentV2.UNION_WIDGET_PAY_TYPE){
									//union plugin
									pay.unionPluginPay(jsonObject);
								}else if(payType == PaymentV2.BAIDU_PAY_TYPE){
									//baidu pay
									pay.baiduPayment(jsonObject);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A network error only closes the dialog; the listener is not called.
						dialog.progressDialogDismiss();
					}
				});

	}
	
	//百度钱包结果
	public void baiduPayResult(Intent result){
		pay.baiduPayResult(listener, result);
	}
	
	//银联支付结果
	public void unionPayResult(Intent data){
		// A "pay_result" extra marks the plugin flow started by unionPluginPay; without it the
		// Intent is treated as the "xml" result of unionPay.
		if(data!=null){
			String str = data.getExtras().getString("pay_result");
			if (TextUtils.isEmpty(str)){
				pay.unionPayResult(listener, data);
			}else{
				pay.unionPluginPayResult(listener, data);
			}
		}
	}
}
