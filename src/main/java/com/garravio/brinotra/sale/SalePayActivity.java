/*
 * Shows one sale order for payment, fills it from the server and counts down until the order
 * expires. getData fills the order fields and the expiry dates, and getPayList fills the payment
 * method; they run side by side. pay needs both a payment method and an unexpired order. The
 * countdown runnable shares currentDate, endDate and secondCount with getData, and once time runs
 * out it tags submitText "false", which pay checks first. On a successful payment the SalePay
 * callback asks the server for the order status, and start opens MySaleMainActivity with it and
 * closes this screen.
 */
package com.garravio.brinotra.sale;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.pay.PaymentListActivityV2;
import com.garravio.brinotra.pay.PaymentUtil;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.pay.SalePay;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.sale.MySaleMainActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.BaiduPaymentWebView;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sale支付界面
 *
 */
public class SalePayActivity extends BaseFragmentActivity implements View.OnClickListener {
	/** 定单消失的resultCode */
	public static final int CALCEN_ORDER = 5000;

	private TextView timeText,explanationText,nameText,specificationText,priceText,numberText,
	totalPriceText,paymentTypeText,cartPriceText,submitText;
	private MyEditText nameEdit,phoneEdit;
	private RelativeLayout nameLin;
	
	private Header mHeader;
	private LoadingView mLoadingView;
	/**
	 * Order id from the intent extra "oid", -1 when missing; it is sent as-is with the info,
	 * cancel and pay requests.
	 */
	private int oid = -1;
	/**
	 * Code of the chosen payment method from the "pt" field; it stays -1 until one is chosen, and
	 * pay refuses to pay while it is -1.
	 */
	private int paymnetType = -1;
	/**
	 * Product id from the order info, passed on when the product row is tapped.
	 */
	private int pid = -1;
	/**
	 * onCreate overwrites this from the "sid" extra, which defaults to -1, so getPayList never
	 * sends the 0 set here.
	 */
	private int sid = 0;
	private Date startDate;
	/**
	 * Server time from "dt"; the countdown adds elapsed seconds to it instead of reading the
	 * device clock.
	 */
	private Date currentDate;
	private Date endDate;
	/**
	 * Payment methods from the server; its length decides whether the method row opens a picker.
	 */
	private JSONArray payJsonArray;
	private SalePay salePay;
	
	/**
	 * Seconds added to currentDate on the next tick; it starts at 1 and grows by one per tick, so
	 * the n-th tick shows the time left as of dt plus n seconds.
	 */
	private int secondCount = 1;
	Handler mHandler = new Handler();
	/**
	 * Each tick works out the remaining time and either reposts itself a second later or stops and
	 * disables payment.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(currentDate);
			calendar.add(Calendar.SECOND, secondCount);
			Date temp = calendar.getTime();
			String time = Common.countdown(temp, endDate);
			String str = "";
			if (!TextUtils.isEmpty(time)) {
				// Example: with dt 12:00:00 and endDate 12:00:03, ticks show the time left at
				// 12:00:01 and 12:00:02; on the third tick temp equals endDate, so 00:00:00 is
				// shown and the loop stops. An empty countdown string takes the same stop path
				// below.
				if(endDate.getTime() <= temp.getTime()){
					submitText.setBackgroundResource(R.drawable.dark_gray_radius);
					// pay reads this tag and shows an expired-order message instead of paying.
					submitText.setTag("false");
					str = "<font color=\"#FF0000\">00:00:00</font> 后完成支付，订单将被取消";
					mHandler.removeCallbacks(runnable);
				}else{
					str = "<font color=\"#FF0000\">" + time + "</font> 后完成支付，订单将被取消";
					mHandler.postDelayed(this, 1000);
				}
			} else {
				submitText.setBackgroundResource(R.drawable.dark_gray_radius);
				submitText.setTag("false");
				str = "<font color=\"#FF0000\">00:00:00</font> 后完成支付，订单将被取消";
				mHandler.removeCallbacks(runnable);
			}
			timeText.setText(Html.fromHtml(str));
			secondCount++;
		}
	};
	
	
	/**
	 * Reads the order and shop ids before any request is made, because getData and getPayList send
	 * them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_pay);
		oid = getIntent().getIntExtra("oid", -1);
		sid = getIntent().getIntExtra("sid", -1);
		// The callback gets the payment type, a success flag and the order id; only success
		// triggers the status refresh, and a failure leaves the screen as it is.
		salePay = new SalePay(this, new PaymentV2.IPaymentResultListener() {
			
			@Override
			public void paymentResult(int payType,boolean isPayOk, String oid) {
				Common.println("SalePayActivity:isPayOk:"+isPayOk);
				// 支付成功后刷新订单状态
				if(isPayOk){
					refreshOrderStatus(oid);
				}
			}
		});
		getView();
		setOnClickListener();
		getData();
		getPayList();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so that no tick touches the views after the activity is gone.
		mHandler.removeCallbacks(runnable);
	}
	
	private void getView(){
		mHeader = (Header)findViewById(R.id.header);
		mHeader.setHeaderText("确认支付");
		mHeader.setRightText("取消订单");
		timeText = (TextView) findViewById(R.id.time);
		explanationText = (TextView) findViewById(R.id.explanation);
		nameText = (TextView) findViewById(R.id.name);
		nameLin = (RelativeLayout) findViewById(R.id.name_lin);
		specificationText = (TextView) findViewById(R.id.specification);
		priceText = (TextView) findViewById(R.id.price);
		numberText = (TextView) findViewById(R.id.number);
		totalPriceText = (TextView) findViewById(R.id.total_price);
		paymentTypeText = (TextView) findViewById(R.id.payment_type);
		cartPriceText = (TextView) findViewById(R.id.cart_price);
		nameEdit = (MyEditText) findViewById(R.id.name_edit);
		phoneEdit = (MyEditText) findViewById(R.id.phone_edit);
		submitText = (TextView) findViewById(R.id.cart_submit);
		mLoadingView = (LoadingView)findViewById(R.id.loadingpage);
		// Retrying a failed load calls getData again, which shows loading and sends the request
		// again.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}
	
	private void setOnClickListener(){
		mHeader.setRightClickListener(this);
		mHeader.setLeftClickListener(this);
		submitText.setOnClickListener(this);
		nameLin.setOnClickListener(this);
		paymentTypeText.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.new_back){  //返回
			finish();
		}else if(v.getId() == R.id.new_share){  //取消订单
			cancelOrder();
		}else if(v.getId() == R.id.cart_submit){  //支付
			pay();
		}else if(v.getId() == R.id.name_lin){  
			Intent mainIntent = new Intent(this, SaleDetailsActivityV3.class);
			mainIntent.putExtra("pid", pid);
			startActivity(mainIntent);
		}else if(v.getId() == R.id.payment_type){
			// With zero or one method there is nothing to choose, so the picker opens only for two
			// or more.
			if(payJsonArray != null && payJsonArray.length() > 1){
				Intent intent = new Intent(this, PaymentListActivityV2.class);
				intent.putExtra("data", payJsonArray.toString());
				startActivityForResult(intent, 2222);
			}
		}
	}
	
	/**
	 * Asks for the payment methods of shop sid with "pt" set to 4. A single method is used
	 * directly and its trailing drawable is removed; otherwise PaymentUtil.getSelectPayment picks
	 * one from the list.
	 */
	private void getPayList(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid + "");
		map.put("pt", "4");
		WebAPI.getInstance(this).requestPost(Constant.GET_PAYTYPE, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					int checkResult = CheckCallback.checkHttpResult(SalePayActivity.this, jsonObject);
					if(checkResult == 1){
						paymentTypeText.setVisibility(View.VISIBLE);
						payJsonArray = jsonObject.optJSONArray("d");
						JSONObject payJsonObject = null;
						if(payJsonArray != null && payJsonArray.length()==1){
							paymentTypeText.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);
							payJsonObject = payJsonArray.optJSONObject(0);
						}else{
							payJsonObject = PaymentUtil.getSelectPayment(SalePayActivity.this, payJsonArray);
						}
						// If no method is picked, paymnetType stays -1 and pay asks the user to
						// choose one.
						if(payJsonObject != null){
							paymentTypeText.setText(payJsonObject.optString("pn"));
							paymnetType = payJsonObject.optInt("pt");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {}
		});
	}

	/**
	 * Loads the order from GET_PAY_INFO. Any response hides the loading view before parsing, and a
	 * result of -2 puts the server message on it. A network error stops the spinner so that the
	 * retry click can call this again.
	 */
	private void getData(){
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid + "");
		WebAPI.getInstance(SalePayActivity.this).requestPost(Constant.GET_PAY_INFO, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				  Common.println("getData:"+response);
				  mLoadingView.setVisibility(View.GONE);
				  try {
						JSONObject jsonObject = new JSONObject(response);
						int checkResult = CheckCallback.checkHttpResult(SalePayActivity.this, jsonObject);
						if(checkResult == 1){
							jsonObject = jsonObject.optJSONObject("d");
							pid = jsonObject.optInt("pid");
							String str = "";
							// Builds the specification from "cl" and "sz": it takes whichever is
							// set alone, or joins both with "、", so "A" and "B" give "A、B"; if
							// both are empty the first branch gives an empty string.
							if(TextUtils.isEmpty(jsonObject.optString("cl"))){
								str = jsonObject.optString("sz");
							}else if(TextUtils.isEmpty(jsonObject.optString("sz"))){
								str = jsonObject.optString("cl");
							}else if(!TextUtils.isEmpty(jsonObject.optString("cl")) && !TextUtils.isEmpty(jsonObject.optString("sz"))){
								str = jsonObject.optString("cl") + "、" + jsonObject.optString("sz");
							}
							specificationText.setText(str);
							explanationText.setText(jsonObject.optString("d"));
							nameText.setText(jsonObject.optString("n"));
							priceText.setText(jsonObject.optString("up"));
							numberText.setText(jsonObject.optString("c"));
							totalPriceText.setText(jsonObject.optString("tp") + "元");
							cartPriceText.setText("￥" + jsonObject.optString("tp"));
							nameEdit.setText(jsonObject.optString("un"));
							phoneEdit.setText(jsonObject.optString("mb"));
							String wt = jsonObject.optString("wt");
							String ct = jsonObject.optString("ct");
							
							// The dates are only set, and the countdown only runs, when a wait
							// time "wt" is given.
							if(!TextUtils.isEmpty(wt)){
								 startDate = Common.getDate(ct);
								 String dt = jsonObject.optString("dt");
								 currentDate = Common.getDate(dt);
								 // The end is derived from the creation time "ct" plus "wt", while
								 // ticks start from the server time "dt", so time that passed
								 // before this screen opened is already counted.
								 endDate = Common.getendDate(startDate, Integer.parseInt(wt));
								 // postAtTime takes an absolute uptime in milliseconds; 1000 has
								 // already passed, so the first tick runs as soon as the main
								 // queue reaches it.
								 mHandler.postAtTime(runnable, 1000);
							}
						}else if(checkResult == -2){
							mLoadingView.setMessage(CheckCallback.getMessage(SalePayActivity.this, jsonObject));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mLoadingView.setShowLoading(false);
			}
		});
	}
	
	//取消订单
	private void cancelOrder(){
		// Records the cancel action. On a result of 1 it shows a toast, returns CALCEN_ORDER to
		// the caller and closes; other results and network errors leave the screen open.
		Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.SaleOrderCancel, getLocalClassName());
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid + "");
		WebAPI.getInstance(this).requestPost(Constant.SALE_CANCEL_ORDER, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int checkResult = CheckCallback.checkHttpResult(SalePayActivity.this, jsonObject);
					if(checkResult == 1){
						Toast.makeText(SalePayActivity.this, "您已成功取消该订单", Toast.LENGTH_LONG).show();
						setResult(CALCEN_ORDER);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
	}
	
	//刷新订单状态
	private void refreshOrderStatus(String oid){
		// Called from the payment callback with the order id that SalePay reports; on a result of
		// 1 the "gs" field decides what start reports.
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid );
		Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.SaleDealPayingOrder, getLocalClassName());
		WebAPI.getInstance(this).requestPost(Constant.SALE_REFRESH_ORDER_STATUS, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int checkResult = CheckCallback.checkHttpResult(SalePayActivity.this, jsonObject);
					if(checkResult == 1){
						int gs = jsonObject.optInt("gs");
						start(gs);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
	}
	
	/**
	 * Checks run in this order: expired order, name, phone, then payment method. The first failing
	 * check stops the payment, and CheckParams gets the field so it can mark it.
	 */
	private void pay(){
		if(submitText.getTag().toString().equals("false")){
			Toast.makeText(this, "订单已过期", Toast.LENGTH_LONG).show();
			return;
		}
		
		CheckParams params = new CheckParams(this);
		if(!params.isName(nameEdit.getText().toString(),nameEdit))
			return;
		if(!params.isPhone(phoneEdit.getText().toString(),phoneEdit))
			return;
		
		if(paymnetType == -1){
			Toast.makeText(this, "请选择一种支付方式", Toast.LENGTH_LONG).show();
		}else{
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.SaleOrderPay, getLocalClassName());
			salePay.payment(oid + "", nameEdit.getText().toString(), phoneEdit.getText().toString(), paymnetType);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is matched, not the request code: 2222 means the picker returned, and
		// the selection is read again through PaymentUtil.getSelectPayment.
		if(resultCode == 2222){
			JSONObject payJsonObject = PaymentUtil.getSelectPayment(SalePayActivity.this, payJsonArray);
			if(payJsonObject != null){
				paymentTypeText.setText(payJsonObject.optString("pn"));
				paymnetType = payJsonObject.optInt("pt");
			}
		}else if(resultCode == BaiduPaymentWebView.BAI_DU_PAYMENT){
			if(data != null){
				salePay.baiduPayResult(data);
			}
		}else{  //银联支付
			if(data != null){
				salePay.unionPayResult(data);
			}
		}
	}
	
	/**
	 * gs 1 means paid and reaches MySaleMainActivity as the "status" extra;
	 * FLAG_ACTIVITY_CLEAR_TOP brings back an instance already in the task and closes the screens
	 * above it.
	 */
	private void start(int gs){
		Intent mainIntent = new Intent(this, MySaleMainActivity.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(gs == 1){  //支付成功
			mainIntent.putExtra("status", true);
		}else{
			mainIntent.putExtra("status", false);
		}
		// The caller gets PAYMENT_OK whether or not gs reported success, and the countdown is
		// stopped before the activity finishes.
		setResult(PaymentV2.PAYMENT_OK);
		startActivity(mainIntent);
		mHandler.removeCallbacks(runnable);
		finish();
	}
	
}
