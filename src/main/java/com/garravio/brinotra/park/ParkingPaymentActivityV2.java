/*
 * Loads the parking fee for a plate number or a barcode taken from the intent, lets the user pick
 * a payment method or pay with points, and hands the payment to ParkPay. onCreate creates ParkPay
 * and then runs getViews, which starts the parking query through getData; getPayList then loads
 * the payment types. The parking response fills price, tip, memberFlag and the points fields,
 * which onClick and onCheckedChanged later read. paymentTypeNumber is set either by the pay way
 * list callback or by the result of the payment list screen. A successful payment refreshes the
 * order status, opens the user's parking payment list and finishes with result 200.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.ParkData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.pay.ParkPay;
import com.garravio.brinotra.pay.PayWayListView;
import com.garravio.brinotra.pay.PaymentListActivityV2;
import com.garravio.brinotra.pay.PaymentUtil;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.park.MyParkingPaymentListActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.BaiduPaymentWebView;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.switchbutton.SwitchButton;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 *	停车缴费
 */

public class ParkingPaymentActivityV2 extends BaseActivity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener{
	private Header mHeader;
	public LoadingView mLoadingView;
	/**
	 * Overwritten in onCreate by the "parkNumber" extra, so it is null when that extra is absent;
	 * the query sends it only when it is non-empty.
	 */
	private String parkNumber = "";		//车牌号码
	/**
	 * Holds the server's "fee" string once the parking query succeeds; submit and the switch-off
	 * label both read it.
	 */
	private String price = "";			//价格
	/**
	 * -1 means no method has been chosen yet, and the cash path pays only when this is above zero.
	 */
	private int paymentTypeNumber = -1;		//付款方式
	/**
	 * Mirrors the points switch; when true, submit takes the points path instead of the cash path.
	 */
	private boolean checkState = false;
	/**
	 * A non-empty barcode selects barcodePayment over the plate payment and is also passed to
	 * scorePayment.
	 */
	private String barcode= "";

	private RichTextView richPrice;
	private RichTextView richReequiredToPay;
	private TextView parkMyPark;
	private TextView parkMyParkName;
	private TextView approachTime;
	private TextView parkingTime;
	private TextView msgText;
	private TextView paymentTypeText;
	private TextView submit;
	private RelativeLayout wiperSwitchRel;
	private SwitchButton mSwitchButton;

	/**
	 * Filled from "iv"; the value 1 alone marks a member and allows points to be used.
	 */
	private int memberFlag;
	/**
	 * Assigned only when memberFlag is 1, together with pointsNeeded.
	 */
	private Double pointsBalance;
	private Double pointsNeeded;
	/**
	 * Replaced only when the response has a non-null "tip"; a non-empty tip is shown instead of
	 * paying, whichever path is active.
	 */
	private String tip = "";

	/**
	 * Raw "d" array of payment types; it is forwarded to the payment list screen and used to
	 * resolve the chosen entry.
	 */
	private JSONArray paymentJsonArray;
	private PayWayListView payWayListView;
	
	private ParkPay mParkPayment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_parking_payment_v2);
		parkNumber = getIntent().getStringExtra("parkNumber");
		barcode = getIntent().getStringExtra("barcode");
		// Only a successful payment triggers a status refresh; failed results are ignored here.
		mParkPayment = new ParkPay(ParkingPaymentActivityV2.this, new PaymentV2.IPaymentResultListener() {
			@Override
			public void paymentResult(int type, boolean result, String orderCode) {
				if (result) {
					refreshStatus(orderCode);
				}
			}
		});

		getViews();
		setOnCilckListener();
		getPayList();
	}

	/**
	 * Posts the order code as "oid"; when the server returns result 1 it opens the payment list,
	 * sets result 200 and closes this screen. Network errors are only logged.
	 */
	private void refreshStatus(String orderCode){
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", orderCode);
		WebAPI.getInstance(this).requestPost(Constant.REFRESH_PARKORDER_STATUS, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				Common.println(arg0);
				try {
					JSONObject jd = new JSONObject(arg0);
					if (CheckCallback.checkHttpResult(ParkingPaymentActivityV2.this, jd) == 1) {
						Intent intent = new Intent(ParkingPaymentActivityV2.this,MyParkingPaymentListActivity.class);
						startActivity(intent);
						setResult(200);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (arg0 != null)
					Common.println("error: " + arg0.getMessage());
			}
		});
	}

	/** 展示view */
	private void getViews(){
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("停车缴费");
		mHeader.setLeftClickListener(this);

		wiperSwitchRel = (RelativeLayout) findViewById(R.id.wiper_switch_rel);
		mSwitchButton = (SwitchButton) findViewById(R.id.switch_button);
		// Starts unchecked so that the switch matches checkState's initial false.
		mSwitchButton.setChecked(false);

		parkMyPark = (TextView) findViewById(R.id.park_my_park);
		parkMyParkName = (TextView) findViewById(R.id.park_my_park_name);
		approachTime = (TextView) findViewById(R.id.approach_time);
		parkingTime = (TextView) findViewById(R.id.parking_time);
		richPrice = (RichTextView) findViewById(R.id.rich_price);
		msgText = (TextView) findViewById(R.id.msg);
		paymentTypeText = (TextView) findViewById(R.id.payment_type);
		payWayListView = (PayWayListView) findViewById(R.id.my_sale_details_v2_pay_way_list_view);
		richReequiredToPay = (RichTextView) findViewById(R.id.rich_reequired_to_pay);
		submit = (TextView) findViewById(R.id.submit);

		// The points row is always visible, while the payment type text stays hidden and the list
		// view acts as the picker.
		wiperSwitchRel.setVisibility(View.VISIBLE);
		paymentTypeText.setVisibility(View.GONE);

		mLoadingView = (LoadingView) findViewById(R.id.loadingview);
		// Tapping the failed loading view reruns the same parking query.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		getData();
	}

	private void setOnCilckListener(){
		mSwitchButton.setOnCheckedChangeListener(this);
		wiperSwitchRel.setOnClickListener(this);
		paymentTypeText.setOnClickListener(this);
		submit.setOnClickListener(this);
		mHeader.setRightClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// new_back is the header's back control, wired through setLeftClickListener.
		if(view.getId() == R.id.new_back){
			finish();
		}else if (view.getId() == R.id.payment_type) {
			// The payment list opens only after getPayList has stored the types; its selection
			// comes back through onActivityResult with result code 2222.
			if (paymentJsonArray != null) {
				Intent payIntent = new Intent(ParkingPaymentActivityV2.this,PaymentListActivityV2.class);
				payIntent.putExtra("data", paymentJsonArray.toString());
				startActivityForResult(payIntent, 2222);
			}
		}else if (view.getId() == R.id.submit) {
			if (UserUtil.isLogin(this)){
				Common.println("checkState:"+checkState);
				Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ParkPay, getLocalClassName());
				// Cash path example: price "12.5", paymentTypeNumber 3 and an empty barcode lead
				// to payment("12.5", plate, 3).
				if (!checkState) {
					// price starts empty and is replaced by the server's "fee"; an empty price is
					// treated as not payable, while a non-numeric fee throws NumberFormatException.
					if (!TextUtils.isEmpty(price) && Float.parseFloat(price) > 0 && paymentTypeNumber > 0) {
						if (TextUtils.isEmpty(barcode)) {   //车牌号付款
							mParkPayment.payment(price, parkNumber, paymentTypeNumber);
						} else {    //二维码付款
							mParkPayment.barcodePayment(price, barcode, paymentTypeNumber);
						}
					} else {
						// The server tip takes precedence over the local hints, and the hints
						// check the payment type before the amount.
						if (!TextUtils.isEmpty(tip)) {
							Toast.makeText(this, tip, Toast.LENGTH_LONG).show();
						} else {
							Common.println("paymentType = "+paymentTypeNumber);
							if (paymentTypeNumber <= 0) {
								Toast.makeText(this, "请选择一种支付方式", Toast.LENGTH_LONG).show();
							} else if(TextUtils.isEmpty(price) || Float.parseFloat(price)<=0){
								Toast.makeText(this, "支付金额必须大于零", Toast.LENGTH_LONG).show();
							}
						}
					}
				} else {
					// The points path needs no payment type; pointsNeeded is turned into text by
					// concatenation, so 200.0 becomes "200.0".
					if (!TextUtils.isEmpty(tip)) {
						Toast.makeText(this, tip, Toast.LENGTH_LONG).show();
					} else {
						if(Float.parseFloat(price)>0){
							mParkPayment.scorePayment("" + price, "" + pointsNeeded, barcode);
						}else {
							Toast.makeText(this, "支付金额必须大于零", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}else if (view.getId() == R.id.wiper_switch_rel) {
			// Clicking the row only explains why points cannot be used; toggling itself happens on
			// the switch.
			Common.println(":::::::::::::::::::iv:"+memberFlag+":tb:"+pointsBalance+":b:"+pointsNeeded);
			if (memberFlag == 1) {//为商家会员
				// Example: a balance of 150 with 200 needed shows the dialog, as does any zero
				// balance.
				if (pointsBalance.doubleValue() == 0.0d || pointsNeeded > pointsBalance) {//无剩余积分或所需积分大于持有总额
					new LoadingDialog().alertDialogCallback(ParkingPaymentActivityV2.this, "消息", "很抱歉，本次缴费需花费" + pointsNeeded + "积分，您当前积分为" + pointsBalance + "。", "确定", new LoadingDialog.CallbackListener() {
						@Override
						public void callback(int type) {

						}
					});
				}
			} else {//未开通/绑定会员卡
				Toast.makeText(ParkingPaymentActivityV2.this, "很抱歉，积分支付只适用于商场会员，您还未开通/绑定会员卡", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**付款方式*/
	private void getPayList(){
		// Requests the payment types with the fixed parameters sid "0" and pt "5"; a tap in the
		// list view writes the chosen mode into paymentTypeNumber.
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", "0");
		map.put("pt", "5");
		WebAPI.getInstance(ParkingPaymentActivityV2.this).requestPost(
				Constant.GET_PAYTYPE, map, new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						Common.println(arg0);
						try {
							JSONObject jd = new JSONObject(arg0);
							if (CheckCallback.checkHttpResult(ParkingPaymentActivityV2.this, jd) == 1) {
								paymentJsonArray = jd.optJSONArray("d");
								Common.println("paymentJsonArray = "+paymentJsonArray);
								payWayListView.initView(paymentJsonArray, new PayWayListView.PaymentTypeListener() {
									@Override
									public void onPaymentTypeListener(int mode){
										Common.println("paymentType = "+mode);
										paymentTypeNumber = mode;
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (arg0 != null)
							Common.println("error: " + arg0.getMessage());
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Branching is on resultCode rather than requestCode, and 2222 marks a choice from the
		// payment list, whose "pn" is shown and whose "pt" is stored.
		if (resultCode == 2222){
			Common.println("onActivityResult:"+resultCode+":data:"+intent);
			JSONObject jo = PaymentUtil.getSelectPayment(ParkingPaymentActivityV2.this,paymentJsonArray);
			paymentTypeText.setText(jo.optString("pn"));
			paymentTypeNumber = jo.optInt("pt");
		}else if(resultCode == BaiduPaymentWebView.BAI_DU_PAYMENT){
			if (intent != null) {
				mParkPayment.baiduPayResult(intent);
			}
		} else {
			if (intent != null) {
				mParkPayment.unionPayResult(intent);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Common.println("checkState:"+ isChecked);
		checkState = isChecked;
		if (isChecked){// 切换到打开状态
			richReequiredToPay.setText(R.dimen.size_14, new String[] { "需抵扣：", pointsNeeded + "", "积分" }, new int[] { R.color.text_333333, R.color.red_text, R.color.text_333333 });
		} else {// 切换到关闭状态
			richReequiredToPay.setText(R.dimen.size_14, new String[] { "需支付：", price, "元" }, new int[] { R.color.text_333333, R.color.red_text, R.color.text_333333 });
		}
	}

	/**获取停车信息*/
	private void getData(){
		getDataByParkNumber();
	}

	/** 根据车牌号查找支付停车费信息*/
	private void getDataByParkNumber(){
		// Shows the loading state; a successful response hides the whole loading view, and a
		// network error only stops the loading indicator.
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		// Each identifier is sent only when non-empty, so a request can carry the plate, the
		// barcode or both.
		if (!TextUtils.isEmpty(parkNumber)){
			map.put("cph", parkNumber.toString());
		}
		if (!TextUtils.isEmpty(barcode)){
			map.put("barcode",barcode);
		}
		WebAPI.getInstance(this).requestPost(Constant.OARKING_PAYMENT, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				Common.println(arg0);
				mLoadingView.setVisibility(View.GONE);
				try {
					JSONObject jd = new JSONObject(arg0);
					int result = CheckCallback.checkHttpResult(ParkingPaymentActivityV2.this, jd);
					if (result == 1) {
						// Saves the plate through ParkData only after the server accepts the
						// query.
						ParkData.setCarNumber(ParkingPaymentActivityV2.this, parkNumber);
						JSONObject jo = jd.optJSONObject("d");
						parkMyPark.setText("我的停车信息       " + jo.optString("ftn")+ ":"+ jo.optString("ftv"));
						parkMyParkName.setText(jo.optString("n")+"停车场"+jo.optString("f")+" "+jo.optString("cwh"));
						approachTime.setText("进场时间："+ Common.formatDateTime(jo.optString("it"), "yyyy-MM-dd  HH:mm"));
						// "pt" here is the parked time in minutes, which minuteToHour formats; it
						// is unrelated to the payment type field.
						parkingTime.setText("停车时间："+ Common.minuteToHour(jo.optInt("pt")));
						// optString yields "" when "fee" is missing, and the cash path treats that
						// as not payable.
						price = jo.optString("fee");

						richPrice.setText(R.dimen.size_14, new String[] { "总        价：", jo.optString("fee"), "元" }, new int[] { R.color.text_333333, R.color.red_text, R.color.text_333333 });
						richReequiredToPay.setText(R.dimen.size_14, new String[] { "需支付：", jo.optString("fee"), "元" }, new int[] { R.color.text_333333, R.color.red_text, R.color.text_333333 });

						String msg = jo.optString("msg");
						if (TextUtils.isEmpty(msg)) {
							msgText.setVisibility(View.GONE);
						} else {
							msgText.setVisibility(View.VISIBLE);
							msgText.setText(msg);
						}

						wiperSwitchRel.setVisibility(View.VISIBLE);
						memberFlag = jo.optInt("iv");
						// Example: with tb 300 and b 200 the switch is enabled; with tb 0, or b
						// above tb, it is disabled, and non-members always get a disabled switch.
						if (memberFlag == 1) {//为商家会员
							pointsBalance = jo.optDouble("tb");
							pointsNeeded = jo.optDouble("b");

				            if (pointsBalance == 0.0d || pointsNeeded > pointsBalance) {//无剩余积分或所需积分大于持有总额
				            	mSwitchButton.setEnabled(false);
				            }else{
								mSwitchButton.setEnabled(true);
							}
						} else {//未开通/绑定会员卡
							mSwitchButton.setEnabled(false);
						}
						
						Common.println(":::"+jd.isNull(jd.optString("tip")));
						// An absent or null tip keeps whatever tip was stored earlier.
						if (!jo.isNull("tip")) {
							tip = jo.optString("tip");
						}
					} else {
						// On a non-success result, the server message goes to the loading view and
						// the fields keep their earlier values.
						mLoadingView.setMessage(CheckCallback.getMessage(ParkingPaymentActivityV2.this, jd));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				mLoadingView.setShowLoading(false);
			}
		});
	}
}
