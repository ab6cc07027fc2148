/*
 * Starts payments through several payment SDKs and reports every outcome through one callback,
 * IPaymentResultListener.paymentResult(type, isOk, oid), where type is one of the *_PAY_TYPE
 * codes. Each start method reads a server order object and hands off to an SDK. The result comes
 * back in one of three ways: on a worker thread (aliPay), through an activity result Intent passed
 * to the matching *Result method, or through a broadcast caught by WeixinPayBroadcastReceiver. The
 * oid field is shared across these methods, so a result method reports the oid of the most recent
 * start call.
 */
package com.garravio.brinotra.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.webview.BaiduPaymentWebView;
import com.alipay.android.app.sdk.AliPay;
import com.brinotra.mcalipaylib.helper.Result;
import com.brinotra.unionpay.MCUnionpay;
import com.brinotra.unionpay.info.OrderInfo;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentV2 {

	
	public static final int UNION_PAY_TYPE=5;
	public static final int	 WEIXIN_PAY_TYPE=9;
	public static final int UNION_WIDGET_PAY_TYPE=11;
	public static final int	BAIDU_PAY_TYPE	=12;
	public static final int	ALI_PAY_TYPE=2;
	
	public static final int SCORE_PAY_TYPE = 1001;
	public static final int VIP_SCORE_PAY_TYPE = 99;
	public static final int VIP_PAY_TYPE = 6;
	
	public static int PAYMENT_OK = 200;
	
	private Activity mActivity;
	/**
	 * Set by every start method except baiduPayment and read when the result arrives, so starting
	 * a second payment before the first result overwrites it.
	 */
	private String oid;
	/**
	 * Bound to the thread that constructs this object and handed to the AliPay SDK.
	 */
	Handler mHandler = new Handler();
	
	public PaymentV2(Activity act){
		this.mActivity = act;
	}
	
	public void aliPay(final IPaymentResultListener listener,JSONObject jsonObject){
		try {
			// optString yields "" when "oid" is absent, and that later turns an SDK success into a
			// reported failure.
			oid=jsonObject.optString("oid");
			
			// A missing "sn" throws here. The exception is only printed, so the listener is never
			// called and no thread is started.
			final String strSign = jsonObject.getString("sn");
			Common.println("strSign:"+strSign);
			
			// alipay.pay blocks until the SDK finishes, so it runs off the UI thread, and the
			// outcome is posted back with runOnUiThread because the Toast and the listener expect
			// the main thread.
			Thread payThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					AliPay alipay = new AliPay(mActivity, mHandler);

					// The sandbox flag is changed only when Constant.getApi() is true; otherwise
					// the SDK's own default stays.
					if(Constant.getApi()){
						alipay.setSandBox(false);
					}
					
			        final String result = alipay.pay(strSign);
			        Common.println("result:::::::::::::::::"+result);
			        mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Result rUtil = new Result(result);
							// The raw result is parsed twice: split on ";" for resultStatus and
							// memo, then on "&" for the success flag. Only status 9000 with
							// success=true and a non-empty oid reports true. Any other status
							// reports false and shows memo.
							JSONObject jObj = rUtil.string2JSON(result, ";");
							int status = jObj.optInt("resultStatus");
								String msg = jObj.optString("memo");
								// A blank memo falls back to a fixed failure text so the Toast is
								// never empty.
								if(TextUtils.isEmpty(msg))msg = "支付失败";
								if(status == 9000) {
									JSONObject orderObj = rUtil.string2JSON(result, "&");
									Common.println("jObj:::::::::::::::::"+jObj.toString());
									boolean isSuccess=orderObj.optBoolean("success");
									if(isSuccess){
										Common.println("支付宝支付成功");
										if(TextUtils.isEmpty(oid)){
											listener.paymentResult(ALI_PAY_TYPE, false, "");
										}else{
											listener.paymentResult(ALI_PAY_TYPE, true, oid);
										}
									}else{
										listener.paymentResult(ALI_PAY_TYPE, false, "");
										Common.println("支付宝支付失败1");
										Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
									}
								} else {
									listener.paymentResult(ALI_PAY_TYPE, false, "");
									Common.println("支付宝支付失败2");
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

	//union pay
	public void unionPay(JSONObject jsonObject){
		// Builds the order from "no" and "ct", with ct reformatted as yyyyMMddHHmmss, and passes
		// it to MCUnionpay with the signature "sn". The outcome returns as an Intent for
		// unionPayResult. A missing key stops before pay and makes no callback.
		try {
			oid=jsonObject.optString("oid");
			String strSign = jsonObject.getString("sn");
			String id = jsonObject.getString("no");
	
			String time = Common.formatDateTime(jsonObject.getString("ct"),"yyyyMMddHHmmss");
			MCUnionpay mcPay = new MCUnionpay();
			OrderInfo orderModel = new OrderInfo();
			orderModel.setMerchantOrderId(id);
			orderModel.setMerchantOrderTime(time);
			mcPay.pay(mActivity, orderModel, strSign);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
	}

	//银联控件支付
	public void unionPluginPay(JSONObject jsonObject){
		// "tn" and "code" go in as the last two arguments of startPayByJAR. The outcome returns as
		// an Intent carrying "pay_result", which unionPluginPayResult reads.
		oid = jsonObject.optString("oid");
		String respCode = jsonObject.optString("code");
		String respMessage =  jsonObject.optString("tn");
		UPPayAssistEx.startPayByJAR(mActivity, PayActivity.class, null, null, respMessage, respCode);
	}
	
	public void unionPluginPayResult(IPaymentResultListener listener,Intent data){
		// 支付控件返回字符串:success、fail、cancel
		// 分别代表支付成功，支付失败，支付取消
		String str = data.getExtras().getString("pay_result");
		// An empty or missing pay_result makes no callback, and "cancel" also returns without
		// calling the listener.
		if (!TextUtils.isEmpty(str)){
			if (str.equalsIgnoreCase("success")) {
				// 支付成功后，继续其他操作
				if(TextUtils.isEmpty(oid)){
					listener.paymentResult(UNION_WIDGET_PAY_TYPE, false, "");
				}else{
					listener.paymentResult(UNION_WIDGET_PAY_TYPE, true, oid);
				}
			} else if (str.equalsIgnoreCase("fail")) {
				// 支付失败
				listener.paymentResult(UNION_WIDGET_PAY_TYPE, false, "");
			} else if (str.equalsIgnoreCase("cancel")) {
				// 用户取消了支付
			}
		}
	}
	
	
	//百度支付
	public void baiduPayment(JSONObject jsonObject){
		// This local shadows the field, which stays unchanged. The web view gets oid and no, and
		// baiduPayResult reads oid back from the returned Intent instead.
		String oid=jsonObject.optString("oid");
		String no=jsonObject.optString("no");
		Intent intent=new Intent(mActivity,BaiduPaymentWebView.class);
		intent.putExtra("oid", oid);
		intent.putExtra("no", no);
		// The request code lets the activity's onActivityResult route this result to
		// baiduPayResult.
		mActivity.startActivityForResult(intent,BaiduPaymentWebView.BAI_DU_PAYMENT);
	}
	
	public void baiduPayResult(IPaymentResultListener listener,	Intent result){
		// A null result makes no callback. A missing "result" extra counts as failure, and the oid
		// is passed through even then.
		if(result!=null){
			boolean isPayOk=result.getBooleanExtra("result", false);
			listener.paymentResult(BAIDU_PAY_TYPE, isPayOk, result.getStringExtra("oid"));
		}
	}
	
	
	public void unionPayResult(IPaymentResultListener listener,	Intent result){
		// The "xml" bytes are decoded as UTF-8 and checked by payCallBackHelper. UTF-8 is a
		// charset every Java runtime must support, so the catch below is not reached in practice.
		byte xml[] = result.getExtras().getByteArray("xml");
		String Sxml = "";
		String szMsg = "";
		try {
			Sxml = new String(xml, "utf-8");
			MCUnionpay mcunpV = new MCUnionpay();
			boolean res = mcunpV.payCallBackHelper(Sxml, szMsg);
			if (res) {
				Common.println("银联支付成功");
				if(TextUtils.isEmpty(oid)){
					listener.paymentResult(PaymentV2.UNION_PAY_TYPE, false, "");
				}else{
					listener.paymentResult(PaymentV2.UNION_PAY_TYPE, true, oid);
				}
			} else {
				listener.paymentResult(PaymentV2.UNION_PAY_TYPE, false, "");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	//weixin pay
	private IWXAPI api;
	/**
	 * Replaced on every weixinPay call. onReceive unregisters whatever instance this field holds
	 * at that moment.
	 */
	private WeixinPayBroadcastReceiver mBroadcastReceiver;
	private IPaymentResultListener weixinResultListener;
	/**
	 * The oid comes from the caller, because the response keeps it outside the "d" object passed
	 * here. The receiver is registered before the request is sent so that the broadcast made by
	 * sendBroadcastReceiver reaches the listener.
	 */
	public void weixinPay(String oid,IPaymentResultListener listener,JSONObject jsonObject){
		
		mBroadcastReceiver = new WeixinPayBroadcastReceiver();
		this.weixinResultListener = listener;
		Common.println("weixinPay::::::"+listener);
		registerBoradcastReceiver(mActivity, mBroadcastReceiver);
		
		String appId = jsonObject.optString("appId");
		WeiXinPayData.setAppIdData(this.mActivity, appId);
		this.oid = oid;
		String partnerId = jsonObject.optString("partnerId");
		String prepayId = jsonObject.optString("prepayId");
		String nonceStr = jsonObject.optString("nonceStr");
		String timeStamp = jsonObject.optString("timeStamp");
		// This value is fixed here; it is not taken from the server data.
		String packageValue = "Sign=WXPay";
		String appKey = jsonObject.optString("appKey");
		String sign = jsonObject.optString("sign");
		// The same appId is used to create and register the API before sendReq.
		api = WXAPIFactory.createWXAPI(this.mActivity, appId);
		api.registerApp(appId);
		
		PayReq req = new PayReq();
		// 微信客户端支持支付的最低API版本
		boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
		
		// When the installed client reports an API level below the threshold, only a toast is
		// shown and no request is sent.
		if(!isPaySupported){
			Toast.makeText(this.mActivity, "微信版本过低请升级微信", Toast.LENGTH_SHORT).show();
		}else{
			req.appId			=	appId;
			req.partnerId		=   partnerId;
			req.prepayId		=   prepayId;
			req.nonceStr		=	nonceStr;
			req.timeStamp		=	timeStamp;
			req.packageValue	=   packageValue;
			req.sign			=   sign;
			// sendReq only hands off to the client. The outcome returns solely as the
			// "com.brinotra.weixin.payment" broadcast.
			api.sendReq(req);
		}
	}
	public void registerBoradcastReceiver(Context mContext,BroadcastReceiver mBroadcastReceiver) {
		 
		// 动态注册广播
   	    IntentFilter mFilter = new IntentFilter();    
   	    //注册广播
   	    mFilter.addAction("com.brinotra.weixin.payment");
   	    // Each weixinPay call registers a fresh receiver on the given context.
   	    mContext.registerReceiver(mBroadcastReceiver, mFilter);
   	}
   	
   	//解注册广播
   	public void unRegisterBoradcastReceiver(Context mContext,BroadcastReceiver mBroadcastReceiver){
   		if(mBroadcastReceiver != null){
   			mContext.unregisterReceiver(mBroadcastReceiver);
   		}
   	}
	/**
	 * Any registered WeixinPayBroadcastReceiver picks this up, using the same action string as the
	 * filter above.
	 */
	public void sendBroadcastReceiver(Context mContext,boolean isPayOk){
   		Intent intent = new Intent("com.brinotra.weixin.payment");
   		intent.putExtra("isPayOk", isPayOk);
		mContext.sendBroadcast(intent);
	}
	/**
	 * A non-static inner class, so it reads the outer oid, mBroadcastReceiver and
	 * weixinResultListener as they are when the broadcast arrives.
	 */
	class WeixinPayBroadcastReceiver extends BroadcastReceiver{

		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.brinotra.weixin.payment")) {
				boolean isPayOk = intent.getBooleanExtra("isPayOk", false);
				Receiver receiver = new Receiver();
				receiver.unRegisterBoradcastReceiver(context,mBroadcastReceiver);
				// Unlike the other result paths, an empty oid does not force failure here: isPayOk
				// is passed through unchanged with "".
				if(TextUtils.isEmpty(oid)){
					weixinResultListener.paymentResult(PaymentV2.WEIXIN_PAY_TYPE, isPayOk, "");
				}else{
					weixinResultListener.paymentResult(PaymentV2.WEIXIN_PAY_TYPE,isPayOk, oid);
				}
				Common.println("isPayOk:"+isPayOk+":weixinResultListener:"+weixinResultListener);
			}
			
		}
		
	}
	
	/**
	 * type is one of the *_PAY_TYPE constants. Every path except baiduPayResult passes "" as oid
	 * when isOk is false.
	 */
	public interface IPaymentResultListener{
		void paymentResult(int type,boolean isOk,String oid);
	}
}
