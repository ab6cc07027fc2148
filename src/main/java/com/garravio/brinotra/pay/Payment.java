/*
 * Starts a card recharge through either Alipay or UnionPay and reports the outcome through
 * callback interfaces. getVipAliRecharge and getVipUnionRecharge both go through getVipRecharge.
 * getVipRecharge stores the listeners and payType, shows a loading dialog and posts the order to
 * the RECHARGE_CARD endpoint. A response that CheckCallback accepts is passed to aliPay or
 * unionPay according to payType. mHandler repeats that dispatch for messages whose what is 9, and
 * it is also handed to the AliPay SDK. The listeners, payType and aliOid are instance fields, so a
 * second recharge started before the first finishes replaces them.
 */
package com.garravio.brinotra.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garravio.brinotra.data.MovieData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.alipay.android.app.sdk.AliPay;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brinotra.mcalipaylib.helper.Result;
import com.brinotra.unionpay.MCUnionpay;
import com.brinotra.unionpay.info.OrderInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment {
	
	private Activity mActivity;

	private UnionPayCallBackListener unionCallBack;
	private AliPayCallBackListener aliCallBack;
	private refreshCallBackListener refreshCallBack;
	private PointPayCallBackListener pointCallBack;
	private LoadingDialog dialog;
	
	/**
	 * This is the what value that mHandler treats as a recharge response, which carries the server
	 * JSON under the "str" key.
	 */
	private final int RECHARGE_CARD = 9;
	
	public Payment(Activity mActivity) {  
		this.mActivity = mActivity;
		dialog = new LoadingDialog();
	}
	
	/**
	 * 银联支付
	 */
	private void unionPay(final JSONObject jsonObject) { 
		// Reads sn as the signature, no as the order id and ct as the order time, reformatted to
		// yyyyMMddHHmmss. Any missing key throws JSONException before payment starts.
		try { 
			String strSign = jsonObject.getString("sn");
			Common.println("strSign:"+strSign);  
			String id = jsonObject.getString("no");
			int oid = -1;
			if (!jsonObject.isNull("oid")) { 
				oid = jsonObject.getInt("oid");
			} 
			Common.println("unionPay:::::::::::"+oid);
			String time = Common.formatDateTime(jsonObject.getString("ct"), "yyyyMMddHHmmss");
			//签名串需在服务端进行签名
			MCUnionpay mcPay = new MCUnionpay();
			OrderInfo orderModel = new OrderInfo();
			orderModel.setMerchantOrderId(id);
			orderModel.setMerchantOrderTime(time);
			mcPay.pay(mActivity, orderModel, strSign);
			// The listener is called as soon as mcPay.pay returns, with oid, or with -1 when the
			// response had none.
			if (unionCallBack != null) {
				unionCallBack.payCallBack(oid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Carries over from one aliPay call to the next, so when a response lacks oid the earlier
	 * value, or -1, is reported.
	 */
	int aliOid = -1;
	/**
	 * Set to 2 or 5 by the public entry points, and it chooses which payment method a recharge
	 * response goes to.
	 */
	private int payType = -1;
	public void aliPay(final JSONObject jsonObject) {
		
		try {
			
			final String strSign = jsonObject.getString("sn");
			Common.println("strSign:::::::::::::::"+strSign);
			if (!jsonObject.isNull("oid")) {
				aliOid = jsonObject.getInt("oid");
			}
			Common.println("aliPay:::::::::::"+aliOid);
			// alipay.pay runs on its own thread. Its result is read back on the UI thread, where
			// the callback and the Toast run.
			Thread payThread = new Thread(new Runnable() {

				@Override
				public void run() {
					AliPay alipay = new AliPay(mActivity, mHandler);
					
					// Sandbox mode is switched off only when Constant.getApi() is true. Otherwise,
					// the SDK keeps its own setting.
					if (Constant.getApi()) {
						alipay.setSandBox(false);
					}
					
					String result = alipay.pay(strSign);
					Common.println("result:::::::::::::::::" + result);
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Result rUtil = new Result(result);
							JSONObject jObj = rUtil.string2JSON(result, ";");
							Common.println("jObj:::::::::::::::::" + jObj.toString());
							int status = jObj.optInt("resultStatus");
							String msg = jObj.optString("memo");
							// Success needs both resultStatus 9000 in the ';'-split form and
							// success true in the '&'-split form. Any other status reports false
							// with aliOid and shows memo.
							if (status == 9000) {
								JSONObject jObj2 = rUtil.string2JSON(result, "&");
								boolean isSuccess = jObj2.optBoolean("success");
								if (isSuccess) {
									Common.println("支付成功");
									aliCallBack.payCallBack(isSuccess, aliOid);
								} else {
									Common.println("支付失败1");
									aliCallBack.payCallBack(isSuccess, aliOid);
									Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
								}
								
							} else {
								Common.println("支付失败2");
								aliCallBack.payCallBack(false, aliOid);
								Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			});
			payThread.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles only what == RECHARGE_CARD. It parses the "str" entry of the message bundle and then
	 * dispatches the same way the network response listener does.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bd = msg.getData();
			switch (msg.what) {
			case RECHARGE_CARD: {
				try {
					dialog.progressDialogClose();
					JSONObject jsonObject = new JSONObject(bd.getString("str"));
					int result = CheckCallback.checkHttpResult(mActivity, jsonObject);
					if (result == 1) {
						if (payType == 2) {
							aliPay(jsonObject);
						} else if (payType == 5){
							unionPay(jsonObject);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * The fields are set before the request is sent, so the response, error and handler code all
	 * read the listeners and payType of the latest call.
	 */
	private void getVipRecharge(Context context, int sid, final int pt, final String price, UnionPayCallBackListener unionListener, AliPayCallBackListener aliListener) {
		
		this.unionCallBack = unionListener;
		this.aliCallBack = aliListener;
		payType = pt;
		dialog.progressDialogShowIsCancelable(mActivity, "请等待...");
		Common.println("sid:"+sid+":pt:"+pt+":"+"price:"+price);
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid + "");
		map.put("py", pt + "");
		map.put("p", price);
		map.put("c", MovieData.getMovieCardName(context));
		map.put("t", MovieData.getMovieToken(context));

		WebAPI.getInstance(mActivity).requestPost(Constant.RECHARGE_CARD, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				try {
					dialog.progressDialogClose();
					JSONObject jsonObject = new JSONObject(response);
					int result = CheckCallback.checkHttpResult(mActivity, jsonObject);
					// Only a checkHttpResult of 1 goes on to payment. Any other result just leaves
					// the dialog closed, and no callback is made here.
					if (result == 1) {
						if (payType == 2) {
							aliPay(jsonObject);
						} else if (payType == 5){
							unionPay(jsonObject);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();  
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors close the loading dialog and report failure to the Alipay listener.
				Common.println("error:"+error.getMessage());
				dialog.progressDialogClose();
				if (aliCallBack != null) {
					aliCallBack.payCallBack(false, -1);
				}
			}
		});
	}
	
	public void getVipUnionRecharge(Context context, int sid, String price, UnionPayCallBackListener unionListener) {
		getVipRecharge(context, sid, 5, price, unionListener, null);
	}
	
	public void getVipAliRecharge(Context context, int sid, String price, AliPayCallBackListener aliListener) {
		getVipRecharge(context, sid, 2, price, null, aliListener);
	}
	
	public interface UnionPayCallBackListener {
		void payCallBack(int oId);
	}
	
	public interface AliPayCallBackListener {
		void payCallBack(boolean boo, int oId);
	}
	
	public interface refreshCallBackListener{
		void refreshCallBack(boolean boo);
	}
	
	public interface PointPayCallBackListener {
		void payCallBack(boolean boo);
	}
}
