/*
 * Shows one sale order and lets the user pay for it, cancel it, or open its product, ticket or
 * refund screens. onCreate reads the order id and flags from the Intent and binds the views in
 * init. It then loads either pay info for an unpaid order or full order details, and fetches the
 * payment channels separately. For an unpaid order, a Handler-driven runnable ticks once a second
 * to show the remaining time and greys the pay button when time runs out. pay() hands the order to
 * SalePay, whose result listener opens the success screen, and onActivityResult routes refund and
 * payment results back.
 */
package com.garravio.brinotra.user.sale;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.pay.PayWayListView;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.pay.SalePay;
import com.garravio.brinotra.sale.SaleDetailsActivityV3;
import com.garravio.brinotra.sale.SalePaySuccessActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.BaiduPaymentWebView;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class MySaleDetailsActivityV2 extends BaseActivity implements View.OnClickListener {

	/**
	 * Logged once on create and prefixed to the pay-info response log.
	 */
	private static final String TAG = "MySaleDetailsActivityV2（订单详情 & 确认支付）";

	private Header header;
	private LoadingView loadingPage;
	private ScrollView scrollView;
	private RelativeLayout ticketsRel;
	private NetworkImageView ticketsIcon;
	private TextView ticketsNameText;
	private TextView currentPriceText;
	private TextView orderIdText;
	private TextView submitOrderTimeText;
	private TextView specificationText;
	private TextView colorText;
	private TextView countText;
	private TextView totalPriceText;
	private TextView userNameText;
	private TextView userPhoneNumberText;
	private LinearLayout ticketsDetailsLin;
	private RelativeLayout ticketsDetailsRel;
	private TextView ticketsPwdName;
	private TextView ticketsPasswordText;
	private TextView ticketsValidityNameText;
	private TextView ticketsValidityText;
	private TextView ticketsValidityIcon;
	private TextView refundButton;
	private LinearLayout payChannelLin;
	private PayWayListView payWayListView;
	private TextView countDownTimeText;
	private LinearLayout payButtonLin;
	private TextView payButtonTatalPriceText;
	private TextView payButtonOldPriceText;
	private TextView payButton;

	/**
	 * Order id from the "oid" extra, or -1 when it is absent; it is sent as a string in every
	 * request and shown in orderIdText.
	 */
	private int oid;
	/**
	 * From the "whetherPaid" extra; together with pay it picks which sections init shows and which
	 * loader onCreate runs.
	 */
	private boolean isPaid;
	/**
	 * From the "pay" extra, default 0; when non-zero on an unpaid order, the pay button is gray
	 * with no click handler and data comes from getDataAfterPaid.
	 */
	private int pay;
	private SalePay salePay;
	private ImageLoader mImageLoader;
	private JSONArray payJsonArray;
	private LoadingDialog mDialog;
	/**
	 * Channel chosen in PayWayListView. It is static, so one value is shared by every instance of
	 * this class, and -1 means nothing is chosen, which pay() refuses.
	 */
	private static int paymentType = -1;

	/**
	 * Order creation time, the server's current time and the payment deadline. currentDate and
	 * endDate stay null unless the pay-info response has a non-empty wt, and the countdown only
	 * starts when both are set.
	 */
	private Date startDate;
	private Date currentDate;
	private Date endDate;

	/**
	 * pid opens the product page and cid identifies the ticket for the ticket and refund screens.
	 * sid comes from the extra and selects the channel list, while iconW and iconH size the
	 * product image.
	 */
	private int pid;
	private int cid;
	private int sid;
	private int iconW;
	private int iconH;


	/**
	 * Result codes handed back to the caller: REFUNDING after a refund request and CALCEN_ORDER
	 * after a successful cancel.
	 */
	public static final int REFUNDING = 101;
	public static final int CALCEN_ORDER = 5000;
	public static final int WAIT_FRAGMENT = 202;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_sale_details_v2);
		Common.println(TAG);
		mImageLoader = DownImage.getInstance(this).getImageLoader();
		// Missing extras fall back to oid -1, sid -1, unpaid and pay 0.
		oid = getIntent().getIntExtra("oid", -1);
		sid = getIntent().getIntExtra("sid", -1);
		isPaid = getIntent().getBooleanExtra("whetherPaid", false);
		pay = getIntent().getIntExtra("pay", 0);
		Common.println("isPaid: " + isPaid + ", pay: " + pay);

		// Created before any request so that pay() and onActivityResult can use it. On a
		// successful payment the listener's oid string goes to refreshOrderStatus; a failed
		// payment leaves this screen as it is.
		salePay = new SalePay(MySaleDetailsActivityV2.this, new PaymentV2.IPaymentResultListener() {
			@Override
			public void paymentResult(int payType, boolean isPayOk, String oid) {
				Common.println("SalePayActivity:isPayOk:" + isPayOk);
				if (isPayOk){
					refreshOrderStatus(oid);
				}
			}
		});

		// init must run first, because it binds the views both loaders fill and reads isPaid and
		// pay to choose the visible sections.
		init();
		// Only an unpaid order with no payment in progress loads GET_PAY_INFO and can start a
		// countdown; every other combination loads SALE_ORDER_DETAILS.
		if (isPaid == false && pay == 0) {
			getData();
		} else {
			getDataAfterPaid();
		}
		// The channel list is fetched whatever the paid state, so its progress dialog can be up
		// together with the loading page.
		getPayList();
		setOnClickListener();

	}

	/**
	 * Binds every view, sets the header text, sizes the refund button and product image from the
	 * screen width, and shows either the payment section or the ticket section.
	 */
	private void init() {
		header = (Header) findViewById(R.id.my_sale_details_v2_header);
		countDownTimeText = (TextView) findViewById(R.id.my_sale_details_v2_countdown_time_text);
		scrollView = (ScrollView) findViewById(R.id.my_sale_details_v2_scroll_view);
		ticketsRel = (RelativeLayout) findViewById(R.id.my_sale_details_v2_tickets_rel);
		ticketsIcon = (NetworkImageView) findViewById(R.id.my_sale_details_v2_tickets_icon);
		ticketsNameText = (TextView) findViewById(R.id.my_sale_details_v2_tickets_name_text);
		currentPriceText = (TextView) findViewById(R.id.my_sale_details_v2_current_price_text);
		orderIdText = (TextView) findViewById(R.id.my_sale_details_v2_order_id_text);
		submitOrderTimeText = (TextView) findViewById(R.id.my_sale_details_v2_submit_order_time_text);
		specificationText = (TextView) findViewById(R.id.my_sale_details_v2_specification_text);
		colorText = (TextView) findViewById(R.id.my_sale_details_v2_color_text);
		countText = (TextView) findViewById(R.id.my_sale_details_v2_count_text);
		totalPriceText = (TextView) findViewById(R.id.my_sale_details_v2_total_price_text);
		userNameText = (TextView) findViewById(R.id.my_sale_details_v2_user_name_text);
		userPhoneNumberText = (TextView) findViewById(R.id.my_sale_details_v2_user_phone_number_text);
		ticketsDetailsLin = (LinearLayout) findViewById(R.id.my_sale_details_v2_tickets_lin);
		ticketsDetailsRel = (RelativeLayout) findViewById(R.id.my_sale_details_v2_tickets_details_rel);
		ticketsPwdName = (TextView) findViewById(R.id.my_sale_details_v2_tickets_pwd);
		ticketsPasswordText = (TextView) findViewById(R.id.my_sale_details_v2_tickets_password_text);
		ticketsValidityNameText = (TextView) findViewById(R.id.my_sale_details_v2_tickets_validity_name_text);
		ticketsValidityText = (TextView) findViewById(R.id.my_sale_details_v2_tickets_validity_text);
		ticketsValidityIcon = (TextView) findViewById(R.id.my_sale_details_v2_tickets_validity_icon);
		refundButton = (TextView) findViewById(R.id.my_sale_details_v2_refund_button);
		payChannelLin = (LinearLayout) findViewById(R.id.my_sale_details_v2_pay_channel_lin);
		payWayListView = (PayWayListView) findViewById(R.id.my_sale_details_v2_pay_way_list_view);
		payButtonLin = (LinearLayout) findViewById(R.id.my_sale_details_v2_pay_button_lin);
		payButtonTatalPriceText = (TextView) findViewById(R.id.my_sale_details_v2_pay_button_tatal_price_text);
		payButtonOldPriceText = (TextView) findViewById(R.id.my_sale_details_v2_pay_button_old_price_text);
		payButton = (TextView) findViewById(R.id.my_sale_details_v2_pay_button);
		loadingPage = (LoadingView) findViewById(R.id.my_sale_details_v2_loadingpage);
		header.setHeaderText("订单详情");
		header.setRightText("取消");
		header.setRightTextColor(getResources().getColor(R.color.red_text));
		ticketsValidityIcon.setVisibility(View.GONE);
		orderIdText.setText("" + oid);
		payButtonOldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// A Boolean true tag marks the order as payable. The countdown later swaps in the string
		// "false", which is the only value pay() rejects through toString().
		payButton.setTag(true);
		// Sizes scale from a 640-wide design. On a 1080-pixel screen btnW is 675, btnH is 126.5625
		// truncated to 126, and each margin is 25.3125 truncated to 25.
		int screenW = Common.getWidth(this);
		float btnW = screenW * 400.00f / 640.00f;
		float btnH = 75.00f * btnW / 400.00f;
		LinearLayout.LayoutParams btnparams = new LinearLayout.LayoutParams((int) btnW, (int) btnH);
		btnparams.gravity = Gravity.CENTER_HORIZONTAL;
		btnparams.topMargin = (int) (screenW * 15.00f / 640.00f);
		btnparams.bottomMargin = (int) (screenW * 15.00f / 640.00f);
		refundButton.setLayoutParams(btnparams);
		// On a 1080 screen iconW is 303.75 truncated to 303, and because the truncated int is
		// used, iconH is 303*130/180 = 218.
		iconW = (int) (screenW * 180.00f / 640.00f);
		iconH = (int) (iconW * 130.00f / 180.00f);

		// Unpaid orders show the channel list, pay bar and countdown and hide the tickets and
		// refund button; paid orders do the reverse.
		if (isPaid == false) {
			payChannelLin.setVisibility(View.VISIBLE);
			payButtonLin.setVisibility(View.VISIBLE);
			ticketsDetailsLin.setVisibility(View.GONE);
			refundButton.setVisibility(View.GONE);
			// This is the only place payButton gets a click listener. With pay non-zero the button
			// shows the gray "支付中" label and does nothing when tapped.
			if (pay == 0){
				payButton.setBackgroundResource(R.drawable.red_radius_2);
				payButton.setText("立即支付");
				payButton.setOnClickListener(this);
			}else{
				payButton.setBackgroundResource(R.drawable.gray_radius_2);
				payButton.setText("支付中");
			}
			countDownTimeText.setVisibility(View.VISIBLE);

		} else {
			ticketsDetailsLin.setVisibility(View.VISIBLE);
			refundButton.setVisibility(View.VISIBLE);
			payChannelLin.setVisibility(View.GONE);
			payButtonLin.setVisibility(View.GONE);
			countDownTimeText.setVisibility(View.GONE);
		}
	}

	/**
	 * Created during construction on the main thread, so the countdown ticks run on the UI thread;
	 * runnable reposts itself while time remains.
	 */
	Handler mHandler = new Handler();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			String str;
			/* 支付倒计时，每秒刷新一次 */
			Calendar calendar = Calendar.getInstance();
			// The device clock is never read: the shown time is the server's dt plus m seconds,
			// with m counting ticks from 1. With dt 10:00:00 and endDate 10:00:03, the ticks see
			// 10:00:01 and 10:00:02, then 10:00:03, where endDate <= d stops the loop.
			calendar.setTime(currentDate);
			calendar.add(Calendar.SECOND, m);
			Date d = calendar.getTime();
			String countdown = Common.countdown(d, endDate);
			// An empty string from Common.countdown is handled like expiry, with the same gray
			// button and "false" tag.
			if (!TextUtils.isEmpty(countdown)){
				// On expiry the button greys, the "false" tag blocks pay(), zero time is shown and
				// any pending tick is removed instead of reposted.
				if (endDate.getTime() <= d.getTime()){
					payButton.setBackgroundResource(R.drawable.dark_gray_radius);
					payButton.setTag("false");
					str = "请在<font color=\"#FF0000\">00:00:00</font> 内完成支付，超时订单将被取消";
					mHandler.removeCallbacks(runnable);
				}else{
					str = "请在<font color=\"#FF0000\">" + countdown + "</font> 内完成支付，超时订单将被取消";
					// Reposts the same runnable one second later; the m++ below runs before that
					// tick fires.
					mHandler.postDelayed(this, 1000);
				}

			}else{
				payButton.setBackgroundResource(R.drawable.dark_gray_radius);
				payButton.setTag("false");
				str = "<font color=\"#FF0000\">00:00:00</font> 后完成支付，订单将被取消";
				mHandler.removeCallbacks(runnable);
			}
			countDownTimeText.setText(Html.fromHtml(str));
			// Incremented after every tick, including the last, so each following tick looks one
			// second further past dt.
			m++;

		}
	};
	/**
	 * Tick counter for runnable; it starts at 1, so the first tick already shows one second past
	 * dt.
	 */
	private int m = 1;

	/**
	 * Loads pay info for an unpaid order, fills the shared text views, derives the deadline and
	 * starts the countdown.
	 */
	private void getData() {
		loadingPage.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid + "");
		WebAPI.getInstance(this).requestPost(Constant.GET_PAY_INFO, map, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Common.println(TAG +  " response: " + response);
						// The loading page is hidden on any response, before the result code is
						// checked.
						loadingPage.setVisibility(View.GONE);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// A result of 1 means success; this local m is separate from the
							// countdown counter field.
							int m = CheckCallback.checkHttpResult(MySaleDetailsActivityV2.this, jsonObject);
							if (m == 1) {
								jsonObject = jsonObject.optJSONObject("d");
								// An empty cl fills only the specification, with sz even if that
								// is also empty; an empty sz fills only the colour; otherwise both
								// are filled. For example, cl "" and sz "L" shows only L.
								if (TextUtils.isEmpty(jsonObject.optString("cl"))) {
									specificationText.setText(jsonObject.optString("sz"));
								} else if (TextUtils.isEmpty(jsonObject.optString("sz"))) {
									colorText.setText(jsonObject.optString("cl"));
								} else if (!TextUtils.isEmpty(jsonObject.optString("cl"))
										&& !TextUtils.isEmpty(jsonObject.optString("sz"))) {
									specificationText.setText(jsonObject.optString("sz"));
									colorText.setText(jsonObject.optString("cl"));
								}
								submitOrderTimeText.setText(jsonObject.optString("ct"));
								ticketsNameText.setText(jsonObject.optString("n"));
								currentPriceText.setText(jsonObject.optString("up"));
								countText.setText(jsonObject.optString("c"));
								totalPriceText.setText(jsonObject.optString("tp"));
								// The same total also appears beside the pay button.
								payButtonTatalPriceText.setText(jsonObject.optString("tp"));
								userNameText.setText(jsonObject.optString("un"));
								userPhoneNumberText.setText(jsonObject.optString("mb"));
								// Kept for the product-row click, which opens the product page.
								pid = jsonObject.optInt("pid");

								String wt = jsonObject.optString("wt");
								String ct = jsonObject.optString("ct");
								// Without wt no dates are parsed, so the countdown never starts
								// and the pay button keeps its true tag.
								if (!TextUtils.isEmpty(wt)) {
									startDate = Common.getDate(ct);
									String dt = jsonObject.optString("dt");
									currentDate = Common.getDate(dt);
									// The deadline comes from the creation time ct and wt through
									// Common.getendDate, while dt supplies the server's current
									// time that the countdown advances.
									endDate = Common.getendDate(startDate, Integer.parseInt(wt));
									Common.println("startDate:" + startDate + ", endDate:" + endDate + ", currentDate:" + currentDate);
								}
								if (currentDate != null && endDate != null) {
									// postAtTime takes an absolute uptime, and 1000 ms of uptime
									// has already passed, so the first tick runs as soon as the
									// main looper reaches it.
									mHandler.postAtTime(runnable, 1000);
								}
								String imgURL = jsonObject.optString("photo");
								// The image is downloaded at iconW by iconH; tapping it passes the
								// icon's view tag to viewPhotos.
								DownImage.getInstance(MySaleDetailsActivityV2.this).batchDownloadImg(mImageLoader, ticketsIcon, imgURL, iconW, iconH);
								ticketsIcon.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										DownImage.getInstance(MySaleDetailsActivityV2.this).viewPhotos(view.getTag());
									}
								});
							} else {
								// On a failed result code, the server's message is shown on the
								// loading page.
								loadingPage.setMessage(CheckCallback.getMessage(MySaleDetailsActivityV2.this, jsonObject));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error only turns off the loading indicator; no retry is made
						// here.
						loadingPage.setShowLoading(false);
					}
				});
	}

	/**
	 * Loads full order details, including the ticket object cd, for paid orders and for orders
	 * whose payment is in progress, then styles the ticket section by its state.
	 */
	private void getDataAfterPaid() {
		loadingPage.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid + "");
		WebAPI.getInstance(this).requestPost(Constant.SALE_ORDER_DETAILS, map, new Response.Listener<String>() {

					@Override
					@SuppressLint("ResourceAsColor")
					public void onResponse(String response) {
						Common.println("getData:" + response);
						loadingPage.setVisibility(View.GONE);
						try {
							JSONObject jsonObject = new JSONObject(response);
							int m = CheckCallback.checkHttpResult(MySaleDetailsActivityV2.this,
									jsonObject);
							if (m == 1) {
								jsonObject = jsonObject.optJSONObject("d");
								if (TextUtils.isEmpty(jsonObject.optString("cl"))) {
									specificationText.setText(jsonObject.optString("sz"));
								} else if (TextUtils.isEmpty(jsonObject.optString("sz"))) {
									colorText.setText(jsonObject.optString("cl"));
								} else if (!TextUtils.isEmpty(jsonObject.optString("cl"))
										&& !TextUtils.isEmpty(jsonObject.optString("sz"))) {
									specificationText.setText(jsonObject.optString("sz"));
									colorText.setText(jsonObject.optString("cl"));
								}
								submitOrderTimeText.setText(jsonObject.optString("ct"));
								ticketsNameText.setText(jsonObject.optString("n"));
								currentPriceText.setText(jsonObject.optString("up"));
								countText.setText(jsonObject.optString("c"));
								totalPriceText.setText(jsonObject.optString("tp"));
								payButtonTatalPriceText.setText(jsonObject.optString("tp"));
								userNameText.setText(jsonObject.optString("un"));
								userPhoneNumberText.setText(jsonObject.optString("mb"));
								// cd holds the ticket: its v is shown as the password, and cid and
								// the status codes s and pt are also read from it.
								ticketsPasswordText.setText(jsonObject.optJSONObject("cd").optString("v"));
								pid = jsonObject.optInt("pid");
								cid = jsonObject.optJSONObject("cd").optInt("cid");
								// Ticket state s: 2 shows "已使用" and -1 shows "已过期", both in gray
								// with the icon hidden; 1 shows the icon and branches on pt. Any
								// other value leaves the section as laid out.
								if (jsonObject.optJSONObject("cd").optInt("s") == 2) {
									ticketsValidityNameText.setText("已使用");
									ticketsValidityIcon.setVisibility(View.GONE);
									ticketsPwdName.setTextColor(getResources().getColor(R.color.text_999999));
									ticketsPasswordText.setTextColor(getResources().getColor(R.color.text_999999));
									ticketsValidityNameText.setTextColor(getResources().getColor(R.color.text_999999));
									ticketsValidityText.setTextColor(getResources().getColor(R.color.text_999999));
									ticketsValidityText.setText(jsonObject.optJSONObject("cd").optString("ept"));
								} else if (jsonObject.optJSONObject("cd").optInt("s") == -1) {
									ticketsValidityNameText.setText("已过期");
									ticketsValidityIcon.setVisibility(View.GONE);
									ticketsPwdName.setTextColor(getResources().getColor(R.color.text_999999));
									ticketsPasswordText.setTextColor(getResources().getColor(R.color.text_999999));
									ticketsValidityNameText.setTextColor(getResources().getColor(R.color.text_999999));
									ticketsValidityText.setTextColor(getResources().getColor(R.color.text_999999));
									ticketsValidityText.setText(jsonObject.optJSONObject("cd").optString("ept"));
								} else if (jsonObject.optJSONObject("cd").optInt("s") == 1) {
									ticketsValidityIcon.setVisibility(View.VISIBLE);
									// pt 0 tags the row "0" and uses normal colours with a red
									// password. pt 1, 2 and 3 tag it "1", grey the labels and show
									// "退款中", "已退款" or "退款失败". Every branch shows ept as the
									// validity text.
									if (jsonObject.optJSONObject("cd").optInt("pt") == 0) {
										ticketsDetailsRel.setTag("0");
										ticketsValidityNameText.setText("有效期");
										ticketsPwdName.setTextColor(getResources().getColor(R.color.text_333333));
										ticketsPasswordText.setTextColor(getResources().getColor(R.color.red_text));
										ticketsValidityNameText.setTextColor(getResources().getColor(R.color.text_333333));
										ticketsValidityText.setTextColor(getResources().getColor(R.color.text_333333));
										ticketsValidityText.setText(jsonObject.optJSONObject("cd").optString("ept"));
									} else if (jsonObject.optJSONObject("cd").optInt("pt") == 1) {
										ticketsDetailsRel.setTag("1");
										ticketsValidityNameText.setText("退款中");
										ticketsPwdName.setTextColor(getResources().getColor(R.color.text_999999));
										ticketsPasswordText.setTextColor(getResources().getColor(R.color.text_999999));
										ticketsValidityNameText.setTextColor(getResources().getColor(R.color.text_999999));
										ticketsValidityText.setTextColor(getResources().getColor(R.color.text_333333));
										ticketsValidityText.setText(jsonObject.optJSONObject("cd").optString("ept"));
									} else if (jsonObject.optJSONObject("cd").optInt("pt") == 2) {
										ticketsDetailsRel.setTag("1");
										ticketsValidityNameText.setText("已退款");
										ticketsPwdName.setTextColor(getResources().getColor(R.color.text_999999));
										ticketsPasswordText.setTextColor(getResources().getColor(R.color.text_999999));
										ticketsValidityNameText.setTextColor(getResources().getColor(R.color.text_999999));
										ticketsValidityText.setTextColor(getResources().getColor(R.color.text_333333));
										ticketsValidityText.setText(jsonObject.optJSONObject("cd").optString("ept"));
									} else if (jsonObject.optJSONObject("cd").optInt("pt") == 3) {
										ticketsDetailsRel.setTag("1");
										ticketsValidityNameText.setText("退款失败");
										ticketsPwdName.setTextColor(getResources().getColor(R.color.text_999999));
										ticketsPasswordText.setTextColor(getResources().getColor(R.color.text_999999));
										ticketsValidityNameText.setTextColor(getResources().getColor(R.color.text_999999));
										ticketsValidityText.setTextColor(getResources().getColor(R.color.text_333333));
										ticketsValidityText.setText(jsonObject.optJSONObject("cd").optString("ept"));
									}
								}
								// This order-level s is separate from the ticket's s. Only 2 shows
								// the refund button, and only 1 keeps the "取消" header text.
								if (jsonObject.optInt("s") == 2) {
									refundButton.setVisibility(View.VISIBLE);
								} else {
									refundButton.setVisibility(View.GONE);
								}

								if (jsonObject.optInt("s") == 1) {
									header.setRightText("取消");
								} else {
									// Any other state blanks the header's right text.
									header.setRightText("");
								}
								cid = jsonObject.optJSONObject("cd").optInt("cid");
								String imgURL = jsonObject.optString("photo");
								DownImage.getInstance(MySaleDetailsActivityV2.this).batchDownloadImg(mImageLoader, ticketsIcon, imgURL, iconW, iconH);
								ticketsIcon.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										// Records a behaviour event before opening the photo
										// viewer.
										Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd, getLocalClassName());
										DownImage.getInstance(MySaleDetailsActivityV2.this).viewPhotos(view.getTag());
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadingPage.setShowLoading(false);
					}
				});
	}

	/**
	 * Called from SalePay's listener after a successful payment. It opens SalePaySuccessActivity
	 * with the order id as a String extra, unlike the int oid used elsewhere, then finishes this
	 * screen.
	 */
	private void refreshOrderStatus(String oid) {
		Intent intent = new Intent(MySaleDetailsActivityV2.this, SalePaySuccessActivity.class);
		intent.putExtra("oid", oid);
		startActivity(intent);
		MySaleDetailsActivityV2.this.finish();
	}

	/**
	 * Routes clicks on the header, product row, refund button and ticket row to onClick; the pay
	 * button is wired in init instead, and only when it is payable.
	 */
	private void setOnClickListener() {
		header.setLeftClickListener(this);
		header.setRightClickListener(this);
		ticketsRel.setOnClickListener(this);
		refundButton.setOnClickListener(this);
		ticketsDetailsRel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int ID = v.getId();
		if (ID == R.id.new_back) {
			finish();
		} else if (ID == R.id.new_share) {// 取消
			cancel();
		} else if (ID == R.id.my_sale_details_v2_tickets_rel) {
			// Opens the product page with pid from the last response, which is 0 if no response
			// has arrived yet.
			Intent intent = new Intent(MySaleDetailsActivityV2.this, SaleDetailsActivityV3.class);
			intent.putExtra("pid", pid);
			startActivity(intent);
		} else if (ID == R.id.my_sale_details_v2_pay_button) {// 支付
			pay();
		} else if (ID == R.id.my_sale_details_v2_refund_button) {// 申请退款
			// The refund form is started for a result with request code 1; onActivityResult reacts
			// to its result code 1000.
			Intent intent = new Intent(MySaleDetailsActivityV2.this, MySaleRefundActivity.class);
			intent.putExtra("cid", cid);
			startActivityForResult(intent, 1);
		} else if (ID == R.id.my_sale_details_v2_tickets_details_rel) {// 查看我的票券
			Intent intent = new Intent(MySaleDetailsActivityV2.this, MySaleTicketsActivityV2.class);
			intent.putExtra("cid", cid);
			startActivity(intent);
		}
	}

	/**
	 * Confirmation dialog: the positive button, labelled "取消", only dismisses it, while the
	 * negative button, labelled "确定", runs cancelOrder.
	 */
	private void cancel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("订单取消后将无法恢复！确认删除该订单吗？");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelOrder();
			}
		});
		builder.create().show();
	}

	/**
	 * Logs the action and posts the cancel request. On success it returns CALCEN_ORDER with the
	 * int oid to the caller and finishes; other results only pass through checkHttpResult.
	 */
	private void cancelOrder() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid + "");
		Common.uploadBehavior(getApplicationContext(),UserActions.UserActionEnum.SaleOrderCancel,getLocalClassName());
		WebAPI.getInstance(this).requestPost(Constant.SALE_CANCEL_ORDER, map, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Common.println(response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							int m = CheckCallback.checkHttpResult(MySaleDetailsActivityV2.this,
									jsonObject);
							if (m == 1) {
								Toast.makeText(MySaleDetailsActivityV2.this, "您已成功取消该订单", Toast.LENGTH_LONG)
										.show();
								Intent data = new Intent();
								data.putExtra("oid", oid);
								setResult(CALCEN_ORDER, data);
								MySaleDetailsActivityV2.this.finish();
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
	 * Checks in order: the expiry tag, a non-empty name, then a chosen channel. Only then does it
	 * log the action and start the payment with oid, name, phone and channel. Before expiry the
	 * tag is Boolean true, whose toString is "true", so the first check passes.
	 */
	private void pay() {
		if (payButton.getTag().toString().equals("false")){
			Toast.makeText(MySaleDetailsActivityV2.this, "订单已过期", Toast.LENGTH_LONG).show();
		}else {
			if (TextUtils.isEmpty(userNameText.getText())) {
				Toast.makeText(MySaleDetailsActivityV2.this, "姓名不能为空哦！", Toast.LENGTH_LONG).show();
			} else if (paymentType == -1) {
				Toast.makeText(MySaleDetailsActivityV2.this, "请选择一种支付方式", Toast.LENGTH_LONG).show();
			} else {
				Common.uploadBehavior(getApplicationContext(),UserActions.UserActionEnum.SaleOrderPay,getLocalClassName());
				salePay.payment(oid + "",userNameText.getText().toString(),userPhoneNumberText.getText().toString(),paymentType);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1000 from the refund form hides the refund button, shows "退款中" and passes REFUNDING
		// on to this screen's caller.
		if (resultCode == 1000){
			refundButton.setVisibility(View.GONE);
			ticketsValidityNameText.setText("退款中");
			setResult(MySaleDetailsActivityV2.REFUNDING);
		}else if (resultCode == BaiduPaymentWebView.BAI_DU_PAYMENT){
			if (data != null){
				salePay.baiduPayResult(data);
			}
		}else {
			if (data != null) {
				salePay.unionPayResult(data);
			}
		}

	}

	/**
	 * Fetches the payment channels for sid with pt "4", unless sid is -11, under a cancelable
	 * progress dialog that both the success and error listeners dismiss.
	 */
	private void getPayList() {
		if (sid != -11) {
			mDialog = new LoadingDialog();
			mDialog.progressDialogShowIsCancelable(this, "处理中");
			Map<String, String> map = new HashMap<String, String>();
			map.put("sid", "" + sid);
			map.put("pt", "4");
			WebAPI.getInstance(this).requestPost(Constant.GET_PAYTYPE, map, new Response.Listener<String>() {

				@Override
				public void onResponse(String arg0) {
					mDialog.progressDialogDismiss();
					try {
						JSONObject jsonObject = new JSONObject(arg0);
						Common.println("jsonObject ==== " + jsonObject);
						if (CheckCallback.checkHttpResult(MySaleDetailsActivityV2.this, jsonObject) == 1) {
							payJsonArray = jsonObject.optJSONArray("d");
							// The list view reports the chosen channel through this callback, the
							// only place in this class that writes paymentType after its
							// initializer.
							payWayListView.initView(payJsonArray, new PayWayListView.PaymentTypeListener() {
								@Override
								public void onPaymentTypeListener(int type) {
									paymentType = type;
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
					if (mDialog != null) {
						mDialog.progressDialogDismiss();
					}
				}
			});
		}
	}

}
