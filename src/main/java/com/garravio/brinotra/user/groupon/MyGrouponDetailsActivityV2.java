/*
 * Shows one group-buy order and lets the user pay for it, cancel it, or start a refund, depending
 * on the payment status the server returns. onCreate reads the order id from the intent, binds the
 * views in getViews and posts requestOrderInfo. That response builds mOrderInfo and hands it to
 * initData. For an unpaid order, initData calls getPayList, whose list reports the chosen method
 * into paymentType, and onClick later reads it. Payment outcomes come back through the GrouponPay
 * listener or onActivityResult, and a successful payment replaces this screen with the success
 * screen.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.groupon.GrouponPaySuccessActivity;
import com.garravio.brinotra.pay.GrouponPay;
import com.garravio.brinotra.pay.PayWayListView;
import com.garravio.brinotra.pay.PaymentUtil;
import com.garravio.brinotra.pay.PaymentV2;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGrouponDetailsActivityV2 extends BaseActivity implements
		OnClickListener {

	private static final String TAG = "======== MyGrouponDetailsActivityV2 ========\n";
	/**
	 * Result code returned to the caller by cancelOrder, together with the cancelled order's oid,
	 * so the caller can tell a cancellation apart from the 1000 result forwarded after a refund.
	 */
	public static final int CANCEL_ORDER = 111;
	private LoadingView mLoadingView;
	private Header mHeader;
	private NetworkImageView mImgView;
	private TextView mPrice, mSinglePrice;
	private TextView mTitle, mOrderNumber, mOrderTime, mQuantity, mBuyerName,
			mBuyerPhone;
	private LinearLayout mTicketsView, mTicketsLayout;
	private TextView mPayText, mRefundText, mPayPrice, mOriPayPrice, payWays;
	private View mPayLayout;
	private OrderInfo mOrderInfo = null;
	private ImageLoader mImageLoader;
	private ScrollView scrollView;
	private GrouponPay grouponPay;
	/**
	 * Order id taken from the intent. It stays -1 when the extra is missing, and that -1 is still
	 * sent to the server as the "oid" parameter.
	 */
	private int mOid = -1;
	/**
	 * Both are strings from OrderInfo, filled only for unpaid orders in initData, and parsed as
	 * doubles when the points payment is chosen in onClick.
	 */
	private String point, totalPoint;
	private PayWayListView payWayListView;
	/**
	 * Shop id from the intent, sent as the "sid" parameter when fetching the payment method list.
	 */
	private int sid = -1;
	/**
	 * Method picked in payWayListView. -1 means nothing has been picked yet, and onClick refuses
	 * to pay in that case; 1001 selects the points branch.
	 */
	private int paymentType = -1;
	/**
	 * Stays null until a getPayList response carries a "d" array. It is also what onActivityResult
	 * passes to PaymentUtil for result code 2222.
	 */
	private JSONArray payJsonArray;
	private boolean firstPay = false;
	Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_groupon_details_v2);

		mOid = getIntent().getIntExtra("oid", -1);
		sid = getIntent().getIntExtra("sid", -1);
		firstPay = getIntent().getBooleanExtra("firstpay", false);
		// A successful payment of any type goes straight to grouponRefreshStatus, which leaves
		// this screen. A failed payment is only logged.
		grouponPay = new GrouponPay(this, new PaymentV2.IPaymentResultListener() {

			@Override
			public void paymentResult(int type, boolean isPaySuccess, String oid) {
				Common.println("isPayOk: " + isPaySuccess + ", oid: " + oid);
				if (isPaySuccess) {
					grouponRefreshStatus(oid);
				}
			}
		});
		getViews();
		requestOrderInfo(mOid);
		mImageLoader = DownImage.getInstance(this).getImageLoader();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.order_detail_header);
		mHeader.setHeaderText("订单详情");
		mHeader.setLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right header button stays hidden until initData finds an unpaid order and turns it
		// into a cancel button.
		mHeader.setRightVisibility(View.GONE);
		mImgView = (NetworkImageView) findViewById(R.id.order_detail_img);
		mSinglePrice = (TextView) findViewById(R.id.order_detail_price);
		mTitle = (TextView) findViewById(R.id.order_detail_name);
		mOrderNumber = (TextView) findViewById(R.id.order_detail_number);
		mOrderTime = (TextView) findViewById(R.id.order_detail_order_time);
		mQuantity = (TextView) findViewById(R.id.order_detail_order_quantity);
		mPrice = (TextView) findViewById(R.id.order_detail_order_price);
		mBuyerName = (TextView) findViewById(R.id.order_detail_buyer_name);
		mBuyerPhone = (TextView) findViewById(R.id.order_detail_buyer_phone);
		mTicketsView = (LinearLayout) findViewById(R.id.order_detail_order_tickets);
		mRefundText = (TextView) findViewById(R.id.order_detail_refund);
		mRefundText.setOnClickListener(this);
		mTicketsLayout = (LinearLayout) findViewById(R.id.order_detail_tickets_layout);
		scrollView = (ScrollView) findViewById(R.id.order_detail_scrollView);

		mPayLayout = findViewById(R.id.order_detail_pay_layout);
		mPayText = (TextView) findViewById(R.id.order_detail_pay);
		mPayText.setOnClickListener(this);
		mPayPrice = (TextView) findViewById(R.id.order_detail_pay_price);
		mOriPayPrice = (TextView) findViewById(R.id.order_detail_pay_old_price);
		payWays = (TextView) findViewById(R.id.order_detail_payway);
		payWayListView = (PayWayListView) findViewById(R.id.order_detail_pay_way_list_view);
		mLoadingView = (LoadingView) findViewById(R.id.order_detail_loadingpage);
		// A click on the failed-load page repeats the same order request, so the user can retry
		// after a network error.
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestOrderInfo(mOid);
			}
		});
	}

	/**
	 * Fills the shared fields first, then picks a layout by payStatus. 2 or -3 shows the tickets,
	 * 1 shows payment, and any other status leaves visibility as the layout sets it. The last
	 * canRefund check hides the refund entry for every status, including statuses 2 and -3, where
	 * cf decides the visibility first.
	 */
	private void initData() {
		if (mOrderInfo != null) {
			DownImage.getInstance(this).batchDownloadImg(mImageLoader,
					mImgView, mOrderInfo.getImgUrl(),
					Common.dip2px(this, 180), Common.dip2px(this, 130));
			mTitle.setText(mOrderInfo.getGrouponName());
			mOrderNumber.setText(mOrderInfo.getNo() + "");
			mOrderTime.setText(mOrderInfo.getCreateTime());
			mQuantity.setText(mOrderInfo.getQuantity() + "");
			mBuyerPhone.setText(mOrderInfo.getPhone());
			mBuyerName.setText(mOrderInfo.getBuyerName());
			mPrice.setText(mOrderInfo.getTotalPrice() + "");
			// The pay bar shows the same total as the order section with a currency suffix. The
			// original price underneath is struck through.
			mPayPrice.setText(mOrderInfo.getTotalPrice() + "元");
			mSinglePrice.setText(mOrderInfo.getSinglePrice() + "");
			mOriPayPrice.setText(mOrderInfo.getOriginalPrice() + "元");
			// setFlags replaces every flag on the paint, not only the strike-through one.
			mOriPayPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			Common.println("mOrderInfo.getCanRefund(): "
					+ mOrderInfo.getCanRefund());

			if (mOrderInfo.getPayStatus() == 1) {
			}

			if (mOrderInfo.getPayStatus() == 2
					|| mOrderInfo.getPayStatus() == -3) {
				int cf = mOrderInfo.getCanRefund();
				// A cf value other than 0 or 1 leaves the refund entry as it was.
				if (cf == 0) {
					mRefundText.setVisibility(View.GONE);
				} else if (cf == 1) {
					mRefundText.setVisibility(View.VISIBLE);
				}
				payWays.setVisibility(View.GONE);
				payWayListView.setVisibility(View.GONE);
				mTicketsLayout.setVisibility(View.VISIBLE);
				mPayLayout.setVisibility(View.GONE);
				// Rebuilds the ticket rows from mOrderInfo. Paid orders are the only ones with
				// tickets on show.
				setTicketInfo();
			}

			if (mOrderInfo.getPayStatus() == 1 /*未支付*/) {
				payWays.setVisibility(View.VISIBLE);
				payWayListView.setVisibility(View.VISIBLE);
				mTicketsLayout.setVisibility(View.GONE);
				mRefundText.setVisibility(View.GONE);
				mPayLayout.setVisibility(View.VISIBLE);
				mHeader.setRightText("取消");
				mHeader.setRightClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						cancel();
					}
				});
				mHeader.setRightVisibility(View.VISIBLE);

				// These strings feed the points check in onClick when paymentType is 1001.
				point = mOrderInfo.getPoint();
				totalPoint = mOrderInfo.getTotalPoint();
				// The method list exists only after an earlier getPayList response, as happens on
				// a reload after a refund. On a first load payJsonArray is null, so the points
				// option is added later by getPayList itself.
				if (mOrderInfo.getIsSupportPointPay() && payJsonArray != null)
					payWayListView.addScorePayment(""
							+ totalPoint);
				getPayList();
			}


			if (mOrderInfo.getCanRefund() == 0) {
				mRefundText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The loading page is shown before the request. Only a result that CheckCallback rates 1
	 * replaces mOrderInfo, fills the views and hides the loading page. Other results put the
	 * server message on the loading page. A JSON parse error is only printed, so the loading state
	 * stays on screen.
	 */
	private void requestOrderInfo(int oid) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("oid", oid + "");

		mLoadingView.setShowLoading(true);
		WebAPI.getInstance(this).requestPost(Constant.GET_GROUPON_MY_ORDER_V2,
				paramMap, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Common.println(TAG + "getOrderInfo: " + result);
						try {
							JSONObject obj = new JSONObject(result);
							if (CheckCallback.checkHttpResult(
									MyGrouponDetailsActivityV2.this, obj) == 1) {
								JSONObject jsonObject = obj
										.getJSONObject("d");
								mOrderInfo = new OrderInfo(jsonObject);
								Common.println(mOrderInfo.toString());
								initData();
								mLoadingView.setVisibility(View.GONE);
							} else {
								mLoadingView.setMessage(CheckCallback
										.getMessage(
												MyGrouponDetailsActivityV2.this,
												obj));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Stops the spinner, leaving the loading page's failure click (set in
						// getViews) as the way to retry.
						mLoadingView.setShowLoading(false);
						if (error != null)
							Common.println("error: " + error.getMessage());
					}
				});
	}

	// 获取支付列表
	private void getPayList() {
		Map<String, String> paramMap = new HashMap<String, String>();
		// The "pt" value is sent unchanged with every request.
		paramMap.put("sid", sid + "");
		paramMap.put("pt", "3");
		WebAPI.getInstance(MyGrouponDetailsActivityV2.this).requestPost(
				Constant.GET_PAYTYPE, paramMap, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println("getPayList: " + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (CheckCallback.checkHttpResult(
									MyGrouponDetailsActivityV2.this,
									jsonObject) == 1) {

								// A response without a "d" array hides the method list, so
								// paymentType stays -1 and paying is refused.
								if (jsonObject.optJSONArray("d") == null) {
									payWayListView.setVisibility(View.GONE);

								} else {

									payJsonArray = jsonObject
											.optJSONArray("d");
									
									payWayListView
											.initView(
													payJsonArray,
													new PayWayListView.PaymentTypeListener() {

														@Override
														public void onPaymentTypeListener(
																int payType) {
															// Only the last reported choice is kept. onClick
															// reads it when the pay button is pressed.
															paymentType = payType;
														}
													});

									// The list is set up even without order data. Only the points
									// option needs mOrderInfo.
									if (mOrderInfo == null)
										return;
									// Here the option is labelled with the order's point cost
									// (getPoint). The reload path in initData labels it with the
									// user's total points instead.
									if (mOrderInfo.getIsSupportPointPay()) {
										payWayListView
												.addScorePayment(""
														+ mOrderInfo
																.getPoint());
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							Common.println("error: " + error.getMessage());
						}
					}
				});
	}

	private void cancel() {
		LoadingDialog dialog = new LoadingDialog();
		// Only a callback with type 1 goes on to cancel. Any other type closes the dialog and
		// leaves the order alone.
		dialog.alertDialogCallback(this, "消息", "订单取消后将无法恢复！确认删除该订单吗？", "确定",
				"取消", new LoadingDialog.CallbackListener() {

					@Override
					public void callback(int type) {
						if (type == 1)
							cancelOrder();
					}
				});
	}

	/**
	 * Needs mOrderInfo, which is set whenever the cancel button is reachable, because initData
	 * creates that button. The behavior event is uploaded before the request is sent, so it is
	 * recorded even if cancelling fails. On success the screen finishes with CANCEL_ORDER. A
	 * failed or unparseable response leaves the screen open without any message.
	 */
	private void cancelOrder() {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("oid", mOrderInfo.getOid() + "");

		Common.uploadBehavior(getApplicationContext(),
				UserActions.UserActionEnum.GrouponOrderCancel, getLocalClassName());

		WebAPI.getInstance(MyGrouponDetailsActivityV2.this).requestPost(
				Constant.PAY_CANCELORDER_V2, paramMap,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Common.println("cancel order: " + result);
						try {
							JSONObject obj = new JSONObject(result);
							if (CheckCallback.checkHttpResult(
									MyGrouponDetailsActivityV2.this, obj) == 1) {
								Toast.makeText(
										MyGrouponDetailsActivityV2.this,
										"您已成功取消该订单", Toast.LENGTH_SHORT)
										.show();
								Intent intent = new Intent();
								intent.putExtra("oid", mOrderInfo.getOid());
								setResult(CANCEL_ORDER, intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null)
							Common.println("error: " + error.getMessage());
					}
				});

	}

	@SuppressWarnings("deprecation")
	private void setTicketInfo() {
		// Clearing first keeps rows from piling up when an order reload calls this again.
		mTicketsView.removeAllViews();
		ArrayList<TicketInfo> list = mOrderInfo.getmTicketInfo();
		if (list != null && list.size() > 0) {
			for (TicketInfo info : list) {
				// Inflating with a null parent means the item root's own layout_* attributes are
				// ignored, so addView gives it the LinearLayout defaults.
				View view = LayoutInflater.from(this).inflate(
						R.layout.my_groupon_order_ticket_item, null);
				final TextView mTicketIdCode = (TextView) view
						.findViewById(R.id.identifying_code);
				final TextView mTicketPwd = (TextView) view
						.findViewById(R.id.ticket_pwd);
				final TextView mTicketStatus = (TextView) view
						.findViewById(R.id.ticket_pay_status);
				final TextView mDeadLine = (TextView) view
						.findViewById(R.id.ticket_deadline);
				final ImageView mImage = (ImageView) view
						.findViewById(R.id.ticket_right_img);
				mTicketPwd.setText(info.getVcode());
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = null;
						// Only tickets with status 1 open anything. payStatus 0 opens the ticket
						// screen with just the cid. payStatus 1, 2 and 3 open the refund details
						// with both cid and oid. Any other combination leaves intent null, so the
						// click does nothing.
						if (info.getStatus() == 1 && info.getPayStatus() == 0) {
							// 有效期
							intent = new Intent(MyGrouponDetailsActivityV2.this,
									MyGrouponTicketsActivityV2.class);
							intent.putExtra("cid", info.getCid());
						} else if (info.getStatus() == 1
								&& info.getPayStatus() == 1) {
							// 退款中
							intent = new Intent(MyGrouponDetailsActivityV2.this,
									MyRefundDetailsActivity.class);
							intent.putExtra("cid", info.getCid());
							intent.putExtra("oid", mOrderInfo.getOid());
						} else if (info.getStatus() == 1
								&& info.getPayStatus() == 2) {
							// 退款成功
							intent = new Intent(MyGrouponDetailsActivityV2.this,
									MyRefundDetailsActivity.class);
							intent.putExtra("cid", info.getCid());
							intent.putExtra("oid", mOrderInfo.getOid());
						} else if (info.getStatus() == 1
								&& info.getPayStatus() == 3) {
							// 退款失败
							intent = new Intent(MyGrouponDetailsActivityV2.this,
									MyRefundDetailsActivity.class);
							intent.putExtra("cid", info.getCid());
							intent.putExtra("oid", mOrderInfo.getOid());
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
				});

				// Status 2 reads as used and every other status except 1 reads as expired. Both
				// are drawn in grey with the arrow hidden, to match the click handler, which
				// ignores them.
				if (info.getStatus() != 1) {
					if (info.getStatus() == 2) {
						mTicketStatus.setText("已使用");
					} else {
						mTicketStatus.setText("已过期");
					}
					mDeadLine.setText(info.getPassTime());
					mTicketStatus.setTextColor(getResources().getColor(
							R.color.text_999999));
					mTicketIdCode.setTextColor(getResources().getColor(
							R.color.text_999999));
					mTicketPwd.setTextColor(getResources().getColor(
							R.color.text_999999));
					mDeadLine.setTextColor(getResources().getColor(
							R.color.text_999999));
					mImage.setVisibility(View.GONE);
				} else {
					mTicketIdCode.setTextColor(getResources().getColor(
							R.color.text_333333));
					mTicketPwd.setTextColor(getResources().getColor(
							R.color.text_333333));
					mTicketStatus.setTextColor(getResources().getColor(
							R.color.text_333333));
					// payStatus - 0为有效期，1为退款中，2为已退款， 3为退款失败
					if (info.getPayStatus() == 0) {
						mTicketStatus.setText("有效期");
						mDeadLine.setText(info.getPassTime());
						mDeadLine.setTextColor(getResources().getColor(
								R.color.text_333333));
					} else if (info.getPayStatus() == 1) {
						mTicketStatus.setText("退款中");
						mDeadLine.setText(info.getPassTime());
						mDeadLine.setTextColor(getResources().getColor(
								R.color.text_999999));
					} else if (info.getPayStatus() == 2) {
						mTicketStatus.setText("已退款");
						mDeadLine.setText(info.getPassTime());
						mDeadLine.setTextColor(getResources().getColor(
								R.color.text_999999));
					} else {
						mTicketStatus.setText("退款失败");
						mDeadLine.setText(info.getPassTime());
						mDeadLine.setTextColor(getResources().getColor(
								R.color.text_999999));
					}
				}
				mTicketsView.addView(view);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_detail_pay:
			if(firstPay) {
				  
			}
			Common.println(TAG + "paymentType: " + paymentType);
			// Nothing is charged and no behavior is uploaded until a method has been picked from
			// the list.
			if (paymentType == -1) {
				Toast.makeText(this, "请选择一种支付方式", Toast.LENGTH_LONG).show();
			} else {
				Common.uploadBehavior(getApplicationContext(),
						UserActions.UserActionEnum.GrouponOrderPay, getLocalClassName());
				if (paymentType == 1001) {
					// Points are refused when the user has none or the order costs more than they
					// hold. For example, point "500" with totalPoint "300" gives 500 > 300, so the
					// dialog opens. point "200" with "300" goes on to paymentForPoint.
					if (Double.parseDouble(totalPoint) == 0
							|| Double.parseDouble(point) > Double
									.parseDouble(totalPoint)) {

						// 此时应该显示 您的积分不够
						LoadingDialog dialog = new LoadingDialog();
						// The dialog only informs. Its callback does nothing, so the user stays
						// here to pick another method.
						dialog.alertDialogCallback(this, "消息", "很抱歉，本次缴费需花费"
								+ point + "积分，您当前积分为" + totalPoint + "。", "确定",
								new LoadingDialog.CallbackListener() {
									@Override
									public void callback(int type) { }
								});
					} else {
						grouponPay.paymentForPoint(
								mOid,
								mOrderInfo.getSinglePrice() + "",
								mOrderInfo.getQuantity() + "",
								mOrderInfo.getPhone(),
								mOrderInfo.getGid() + "", 99,point);
					}

				} else {
					// The order is paid with unit price and quantity rather than the total. The
					// chosen paymentType is passed through to GrouponPay.
					grouponPay.payment(mOid, mOrderInfo.getSinglePrice() + "",
							mOrderInfo.getQuantity() + "", mOrderInfo.getPhone(),
							mOrderInfo.getGid() + "", paymentType);
				}

			}
			break;

		case R.id.order_detail_refund:
			// Request code 1000 starts the refund reason screen with the order id and quantity.
			// onActivityResult branches on the result code, not on this request code.
			Intent intent = new Intent(this, MyRefundReasonActivityV2.class);
			intent.putExtra("oid", mOrderInfo.getOid());
			intent.putExtra("num", mOrderInfo.getQuantity());
			intent.putExtra("type", 0);
			startActivityForResult(intent, 1000);
			break;
		case R.id.title_rel:

			break;
		}
	}

	/**
	 * The paid oid arrives as a string and is forwarded unchanged. Finishing here keeps the back
	 * button from returning to the now-paid order.
	 */
	public void grouponRefreshStatus(String oid) {
		Intent intent = new Intent(this, GrouponPaySuccessActivity.class);
		intent.putExtra("oid", oid);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After result 1000 the refund entry is hidden at once, the 1000 result is passed on to
		// this screen's caller, and the order is reloaded so the tickets show their new refund
		// state.
		if (resultCode == 1000) {
			mRefundText.setVisibility(View.GONE);
			setResult(1000, data);
			getViews();
			requestOrderInfo(mOid);
		} else if (resultCode == 2222) {
			// Result 2222 only looks up and logs the selected payment. It starts no payment and
			// changes no state.
			JSONObject jsonObject = PaymentUtil.getSelectPayment(this,
					payJsonArray);
			Common.println("pay result: " + jsonObject.toString());
			
		} else if (resultCode == BaiduPaymentWebView.BAI_DU_PAYMENT) {
			if (data != null) {
				grouponPay.baiduPayResult(data);
			}
		} else {
			if (data != null) {
				grouponPay.unionPayResult(data);
			}
		}
	}
}
