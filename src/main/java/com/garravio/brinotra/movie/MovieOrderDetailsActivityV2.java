/*
 * Shows one movie order, lets the user pay for it or cancel it, and counts down the time left to
 * pay. On start, getOrderDetails fetches the order by its oid and fills the views. It then starts
 * a countdown runnable based on server time. It also calls getPayList, which builds a radio list
 * of payment methods for the cinema and prices each one from the order's "pay" array. The selected
 * type and price live in fields that submit reads, and the runnable sets expired to block payment.
 * Cancelling releases the seats, and results from payment screens are passed on to MoviePay.
 */
package com.garravio.brinotra.movie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.PaymentData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.pay.MoviePay;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.movie.MyMovieOrderListActivityV2;
import com.garravio.brinotra.user.movie.MyMovieTicketsActivityV2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.BaiduPaymentWebView;
import com.garravio.brinotra.widget.LoadingView;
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
 * 电影订单详情界面
 */

public class MovieOrderDetailsActivityV2 extends BaseActivity implements View.OnClickListener {

	/** 影院id */
	private int sid = -1;
	/** 场次id */
	private int fid = -1;
	/** 订单oid */
	private String oid;
	/** 选中座位 */
	private TextView movieSelectedSeat;
	/** 总金额 */
	private TextView totalPrice;
	/** 下单手机号 */
	private TextView orderSumbitPhone;
	/** 订单编号 */
	private TextView orderNumber;
	/** 下单时间 */
	private TextView orderTime;
	/** 提示信息 */
	private TextView orderPayTimeTips;
	private TextView orderMovieInfo;
	/** 电影名称 */
	private TextView movieName;
	/** 影院地址 */
	private TextView movieAddress;
	/** 场次时间 */
	private TextView movieTime;
	/** 座位数 */
	private int number = -1;
	/** 支付类型 */
	private int paymnetType = -1;
	/** 实际价格 */
	private TextView actualPrice;
	/** 跳转状态 */
	private int type = -1;
	/** 支付选择 */
	private LinearLayout payLin;
	/**  支付订单 */
	private TextView submitText;
	/**  影院id */
	private int cinemaId;
	/**  经过时间 */
	private int elapsedSeconds = 1;
	/**  订单过期 */
	private boolean expired = false;
	/***    初始化组件 */
	private void setupViews() {
		
		header = (Header) findViewById(R.id.header);
		orderPayTimeTips = (TextView) findViewById(R.id.order_paytimetips);
		orderNumber = (TextView) findViewById(R.id.order_number);
		orderTime = (TextView) findViewById(R.id.order_time);
		ImageView leftImg = (ImageView)findViewById(R.id.left_img);
		leftImg.setImageResource(R.drawable.ic_movie_title);
		
		header.setLeftImg(R.drawable.ic_movie_title);
		header.setHeaderText("订单详情");
		header.setRightText("取消");
		
		orderMovieInfo = (TextView) findViewById(R.id.order_movieinfo);
		movieName = (TextView) findViewById(R.id.order_moviename);
		movieAddress = (TextView) findViewById(R.id.order_movieaddress);
		movieTime = (TextView) findViewById(R.id.order_movietime);
		totalPrice = (TextView) findViewById(R.id.total_price);
		orderSumbitPhone = (TextView) findViewById(R.id.ordersumbit_phone);
		actualPrice = (TextView) findViewById(R.id.actual_price);
		movieSelectedSeat = (TextView) findViewById(R.id.movie_selected_seat);
		payLin = (LinearLayout) findViewById(R.id.pay_layout);
		submitText = (TextView) findViewById(R.id.submit);
		
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		
		// The header buttons and the submit text all go to this activity's onClick, which tells
		// them apart by view id.
		header.setRightClickListener(this);
		header.setLeftClickListener(this);
		submitText.setOnClickListener(this);
		
		// Tapping the failed-load view retries the whole load. Any screen that shows mLoadingView
		// as an error state, such as a failed order fetch or a failed cancel request, recovers
		// through this listener.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getOrderDetails();
			}
		});
		
		
	}

	private MoviePay moviePay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_order_details_v2);
		// Only a successful payment is handled here. It returns result 3333 to the caller, closes
		// this screen and opens the tickets screen for the same oid, sid and fid. A failed payment
		// leaves the screen open so another method can be tried.
		moviePay = new MoviePay(this, new PaymentV2.IPaymentResultListener() {
			@Override
			public void paymentResult(int payType, boolean isPayOk, String oid) {
				if (isPayOk) {
					setResult(3333);    //判断支付成功后，跳转到我的票券
					finish();
					Intent intent = new Intent();
					intent.setClass(MovieOrderDetailsActivityV2.this,
							MyMovieTicketsActivityV2.class);
					intent.putExtra("oid", oid);
					intent.putExtra("sid", sid);
					intent.putExtra("fid", fid);
					startActivityForResult(intent, 3333);
				}
			}
		});
		// sid picks which payment methods getPayList asks for and is passed to the card screen,
		// and type decides how the back key behaves. Missing int extras stay -1.
		oid = getIntent().getStringExtra("oid");
		sid = getIntent().getIntExtra("sid", -1);
		fid = getIntent().getIntExtra("fid", -1);
		Common.println("OrderDetailsActivity:sid:" + sid + ":" + "fid:" + fid);
		type = getIntent().getIntExtra("type", -1);
		setupViews();
		// The order must load first, because getPayList is only called from its success branch and
		// getPaymentPrice reads payPriceJsonArray from that response.
		getOrderDetails();
	}
	/** 获取订单 */
	private void getOrderDetails() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid);
		map.put("_apiversion", "1");
		WebAPI.getInstance(this).requestPost(Constant.GET_ORDER_INFO, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {

						Common.println("订单详情：" + arg0);
						try {
							JSONObject jsobject = new JSONObject(arg0);
							// 判断网络状态
							int m = CheckCallback.checkHttpResult(
									MovieOrderDetailsActivityV2.this, jsobject);
							// The loading view is hidden as soon as the reply parses as JSON. It
							// is shown again only when the result code is not 1, which gives the
							// user the retry tap.
							mLoadingView.setVisibility(View.GONE);
							if (m == 1) { // 1成功
								jsobject = jsobject.getJSONObject("d");
								orderSumbitPhone.setText(jsobject.optString("mb"));
								orderNumber.setText("订单编号："
										+ jsobject.optString("o"));
								orderTime.setText("下单时间："
										+ jsobject.optString("ct"));
								movieAddress.setText(jsobject.getString("mn")
										+ " " + jsobject.getString("sn") + " " + jsobject.getString("hn"));
								number = jsobject.optInt("c");
								String t = jsobject.getString("t"); //座位
								movieSelectedSeat.setText(t);
								double op = jsobject.optDouble("op"); //op：总价格
								totalPrice.setText(op + "");
								String ct = jsobject.getString("ct"); //时间
								movieTime.setText(jsobject.getString("st")); //场次时间
								movieName.setText(jsobject.getString("n")); //电影名称
								holdMinutes = jsobject.getString("wt");
								cinemaId = jsobject.getInt("cid");
								// Any pending tick is removed before a reload starts a new
								// countdown, so a retry never leaves two runnables updating the
								// same text. elapsedSeconds restarts at 1 for the same reason.
								mHandler.removeCallbacks(runnable);
								// The countdown only runs when "wt" is non-empty. Without it, the
								// tips text is never filled and expired stays false.
								if (!TextUtils.isEmpty(holdMinutes)) { //判断订单时间
									startDate = Common.getDate(ct);    //下单时间
									String dt = jsobject.getString("dt");        //当前时间
									// The countdown uses the server's "dt" time plus a counter of
									// elapsed seconds, not the device clock. For example, dt
									// 10:00:00 gives 10:00:01 on the first tick and 10:00:02 on
									// the second, each compared with endDate.
									currentDate = Common.getDate(dt);
									elapsedSeconds = 1;
									endDate = Common.getendDate(startDate,
											Integer.parseInt(holdMinutes));//订单过期时间
									mHandler.postAtTime(runnable, 1000);       //支付倒计时
								}
								// "pay" holds the price for each payment type. getPayList then
								// loads which types this cinema offers and looks up each row's
								// price here.
								payPriceJsonArray = jsobject.optJSONArray("pay");
								getPayList();

							} else { 
								mLoadingView.setVisibility(View.VISIBLE);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						mLoadingView.setVisibility(View.VISIBLE);
					}

				});
	}
	private JSONArray payPriceJsonArray;

	/**
	 * Asks for the payment methods of cinema sid with pt "1". The reply's "d" array has one object
	 * per method, holding its type "pt" and display name "pn", and one row is inflated for each.
	 */
	private void getPayList(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", "" + sid);
		map.put("pt", "1");
		WebAPI.getInstance(this).requestPost(Constant.GET_PAYTYPE, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						Common.println("getPayList response: " + arg0);
						try {
							JSONObject jsobject = new JSONObject(arg0);
							int checkHttpResult = CheckCallback.checkHttpResult(MovieOrderDetailsActivityV2.this, jsobject);
							if (checkHttpResult == 1) {
								payJsonArray = jsobject.optJSONArray("d");
								// The type stored by PaymentData is preselected when a row matches
								// it. With nothing stored, the first row is preselected instead.
								String defaultPt = PaymentData
										.getPaymentType(MovieOrderDetailsActivityV2.this);
								payLin.removeAllViews();
								for (int i = 0; payJsonArray != null && i < payJsonArray.length(); i++) {
									View view = LayoutInflater.from(
											MovieOrderDetailsActivityV2.this)
											.inflate(R.layout.payment_list_item_v2,
													null);
									ImageView paymentImg = (ImageView) view
											.findViewById(R.id.payment_list_item_img);
									TextView paymentNameText = (TextView) view
											.findViewById(R.id.payment_list_item_name);
									ImageView paymentRadioImg = (ImageView) view
											.findViewById(R.id.payment_list_item_radio);

									final JSONObject payJsonObject = payJsonArray
											.optJSONObject(i);
									// When a type is stored but no row matches it, no row is
									// selected. paymnetType and price keep their earlier values,
									// initially -1 and 0, so actualPrice shows the error text and
									// submit rejects the order with a toast.
									if (!TextUtils.isEmpty(defaultPt)) {
										if (payJsonObject.optString("pt").equals(
												defaultPt)) {
											//单选框选择了
											paymentRadioImg
													.setImageResource(R.drawable.btn_selected);
											paymnetType = payJsonObject
													.optInt("pt");
											price = getPaymentPrice(paymnetType);
										} else {
											paymentRadioImg
													.setImageResource(R.drawable.btn_unselected);
										}
									} else {
										if (i == 0) {
											paymentRadioImg
													.setImageResource(R.drawable.btn_selected);
											paymnetType = payJsonObject
													.optInt("pt");
											price = getPaymentPrice(paymnetType);
										} else {
											paymentRadioImg
													.setImageResource(R.drawable.btn_unselected);
										}
									}

									// This text is written once per row. After the loop it shows
									// the preselected row's price, or the error text when there
									// was no match or its "p" was empty or absent, since
									// getPaymentPrice then returns -1.
									if (price > 0) {
										actualPrice.setText("￥" + price);
									} else {
										actualPrice.setText("商场配置支付方式错误！");
									}

									// Types 2, 9, 5 and 11 get their own icons, and 5 and 11 share
									// one. Any other type keeps the image from the row layout.
									if (payJsonObject.optInt("pt") == 2) {
										paymentImg
												.setImageResource(R.drawable.ic_alipay);
									} else if (payJsonObject.optInt("pt") == 9) {
										paymentImg
												.setImageResource(R.drawable.wechat_logo);
									} else if (payJsonObject.optInt("pt") == 5) {
										paymentImg
												.setImageResource(R.drawable.ic_yinlian_pay);
									}else if (payJsonObject.optInt("pt") == 11) {
										paymentImg
												.setImageResource(R.drawable.ic_yinlian_pay);
									} 
									paymentNameText.setText(payJsonObject
											.optString("pn"));
									// The click handler walks every child of payLin and marks the
									// child at index x as selected. This works because the rows
									// are added in array order and payLin is emptied before each
									// rebuild, so child n is always array row n.
									final int x=i;
									view.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
										 /*   
										  *    通过点击条目布局，去判断选择的那个属于未选中状态，
										 *     既改改变为选中状态。并展示相关的选择的状态值
										 */
											for (int n = 0; n < payLin.getChildCount(); n++) {
												LinearLayout linearLayout = (LinearLayout) payLin
														.getChildAt(n);
												ImageView imageView = (ImageView) linearLayout
														.findViewById(R.id.payment_list_item_radio);
												if (n == x) {
													//单选按钮的设置样式为选中状态
													imageView
															.setImageResource(R.drawable.btn_selected);
													paymnetType = payJsonObject
															.optInt("pt");
													price = getPaymentPrice(paymnetType);
													if (price > 0) {
														actualPrice.setText("￥"
																+ price);
													} else {
														actualPrice
																.setText("商场配置支付方式错误！");
													}
												} else {
													imageView
															.setImageResource(R.drawable.btn_unselected);
												}
											}
										}
									});
									// Each successful response clears payLin before adding rows,
									// so calling getPayList twice shows every method once.
									payLin.addView(view);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					// A failed payment-method request is ignored, and any rows already shown stay
					// as they were.
					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				});
	}

	private double price;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		// Cancelling asks for confirmation first. In the dialog callback, 1 means the user
		// confirmed.
		case R.id.new_share:
			new LoadingDialog().alertDialogCallback(this, "提示", "订单取消座位将被释放,确认删除该订单么？", "确认", "取消", new LoadingDialog.CallbackListener() {
				
				@Override
				public void callback(int type) {
					if (type == 1) {
						Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MovieOrderCancel, getLocalClassName());
						cencelOrder();
					}
				}
			});
			break;
		case R.id.submit://支付
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MovieOrderPay, getLocalClassName());
			// The price passed is the one last set by preselection or by a row click.
			submit(price);
			break;
		case R.id.new_back:
			// Goes back to the order list with FLAG_ACTIVITY_CLEAR_TOP, which removes the
			// activities above an existing list screen instead of stacking a new one.
			Intent intent = new Intent(this, MyMovieOrderListActivityV2.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("tag", -1);
			intent.putExtra("sid", sid);
			intent.putExtra("fid", fid);
			startActivityForResult(intent, 3333);
			break;

		default:
			break;
		}
	}

	/**
	 * Does nothing when the user is not logged in, and only shows a toast once the countdown has
	 * set expired. Type 99 pays with points after a confirmation, type 6 hands off to the member
	 * card screen, and every other type needs a positive price before MoviePay is called.
	 */
	private void submit(final Double price) {
		if (UserUtil.isLogin(this)) {
			if(!expired){
			
				if(paymnetType == 99) {
					new LoadingDialog().alertDialogCallback(MovieOrderDetailsActivityV2.this,
							"提示", "使用" + price + "积分兑换,确认该订单么？", "确认", "取消",
							new LoadingDialog.CallbackListener() {
								@Override
								public void callback(int type) {
									if (type == 1) {
										// 订单id 计算金额 手机号码
										moviePay.moviePointPay(oid, "" + String.valueOf(price), orderSumbitPhone.getText().toString());
									}
								}
							});
				} else if (paymnetType == 6) {
					//会员卡支付
					vipPay(price);
				} else {
					if(price <= 0) {
						Toast.makeText(this, "支付价格有误", Toast.LENGTH_SHORT).show();
						return;
					}
					moviePay.payment("" + oid, "" + price, orderSumbitPhone.getText().toString(), paymnetType);
				}
			}else{
				Toast.makeText(this, "订单已过期", Toast.LENGTH_SHORT).show();
			}
		}

	}

	private void vipPay(Double price) {
		// The card screen is started with plain startActivity, so its outcome never reaches
		// onActivityResult here.
		Intent intent = new Intent(this, VipPaymentActivity.class);
		intent.putExtra("oid", oid);
		intent.putExtra("sid", sid);
		intent.putExtra("price", "" + price);
		intent.putExtra("mb", orderSumbitPhone.getText().toString());
		intent.putExtra("cinema_id", cinemaId);
		startActivity(intent);
	}

	private LoadingDialog cencelDialog;

	/** 取消订单,释放座位 */
	private void cencelOrder() {
		// The progress dialog is closed in both the success and the error callback before anything
		// else runs.
		cencelDialog = new LoadingDialog();
		cencelDialog.progressDialogShowIsCancelable(this, "释放座位中...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid);
		WebAPI.getInstance(this).requestPost(Constant.CENCEL_MOVIE_ORDER, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						cencelDialog.progressDialogClose();
						try {
							JSONObject jo = new JSONObject(arg0);
							// When "m" is 1, the caller gets UNLOCK_SEAT with the oid, and the
							// screen closes. Any other value is shown through CheckCallback.Toast,
							// and the screen stays open.
							boolean b = jo.getInt("m")==1;
							if(b){
								Intent intent = new Intent();
								intent.putExtra("oid", oid);
								setResult(UNLOCK_SEAT, intent);
								finish();
								Toast.makeText(MovieOrderDetailsActivityV2.this, "取消订单成功", Toast.LENGTH_SHORT).show();
							} else {
								 CheckCallback.Toast(MovieOrderDetailsActivityV2.this, jo);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						cencelDialog.progressDialogClose();
						// After a network failure the loading view is shown. Its retry reloads the
						// order details rather than repeating the cancel.
						mLoadingView.setVisibility(View.VISIBLE);
					}

				});
	}

	/** 返回键：type为1时提示取消订单，为2时直接关闭 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// type comes from the starting intent: 1 asks to cancel the order, 2 closes directly.
			// For type 1 the key is consumed; otherwise it is still passed to the superclass
			// afterwards, which may also close the screen.
			if (type == 1) {
				new LoadingDialog().alertDialogCallback(this, "提示",
						"订单取消后将无法恢复,确认删除该订单么？", "确认", "取消",
						new LoadingDialog.CallbackListener() {

							@Override
							public void callback(int type) {
								if (type == 1) {
									cencelOrder();
								}
							}
						});
				return true;
			} else if (type == 2) {
				finish();
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/** 支付金额 对应 支付类型 */
	private Double getPaymentPrice(int pt) {
		Common.println("getPaymentPrice:"+payPriceJsonArray);
		for (int i = 0; i < payPriceJsonArray.length(); i++) {
			JSONObject object = payPriceJsonArray.optJSONObject(i);
			if (pt == object.optInt("pt")) {
				String price = object.optString("p");
				if(!TextUtils.isEmpty(price)){
					return Double.parseDouble(price);
				}else{
					return -1d;
				}
			}
		}
		return -1d;
	}
	
	private Header header;
	private LoadingView mLoadingView;
	private Date startDate;
	private Date currentDate;
	private Date endDate;
	private String holdMinutes;

	private JSONArray payJsonArray;
	/**  延时 */
	Handler mHandler = new Handler();
	/**  每秒刷新支付倒计时 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Each tick shows the time between the server time plus elapsedSeconds and endDate.
			Calendar c = Calendar.getInstance();
			// currentDate and endDate are only set when "wt" is non-empty; the runnable is only
			// posted in that case.
			c.setTime(currentDate);
			c.add(Calendar.SECOND, elapsedSeconds); // 添加几秒的时间
			Date d = c.getTime();
			String strTime = Common.countdown(d, endDate);
			String html = "";
			// An empty countdown string, or an end time that has been reached, stops the ticks,
			// sets expired and shows 00:00:00. Otherwise the next tick is scheduled one second
			// later.
			if (!TextUtils.isEmpty(strTime)) {
				if (endDate.getTime() <= d.getTime()) {
					mHandler.removeCallbacks(runnable);
					expired = true;
					html = "<font color=\"%s\">我们将保留订单</font><font color=\"%s\">"
							+ holdMinutes
							+ "</font><font color=\"%s\">分钟，您还有</font><font color=\"%s\">"
							+ "00:00:00"
							+ "</font><font color=\"%s\">完成支付。</font>";
				} else {
					html = "<font color=\"%s\">我们将保留订单</font><font color=\"%s\">"
							+ holdMinutes
							+ "</font><font color=\"%s\">分钟，您还有</font><font color=\"%s\">"
							+ strTime + "</font><font color=\"%s\">完成支付。</font>";
					mHandler.postDelayed(this, 1000);
				}
			} else {
				mHandler.removeCallbacks(runnable);
				expired = true;
				html = "<font color=\"%s\">我们将保留订单</font><font color=\"%s\">"
						+ holdMinutes
						+ "</font><font color=\"%s\">分钟，您还有</font><font color=\"%s\">"
						+ "00:00:00"
						+ "</font><font color=\"%s\">完成支付。</font>";
			}
			String redColor = MovieOrderDetailsActivityV2.this
					.getResources().getString(R.color.red_text);
			// Drops the first three characters of the color string. For a value like "#ffcc0000"
			// this gives "#cc0000", a six-digit form that a font color tag accepts.
			redColor = "#" + redColor.substring(3, redColor.length());
			String greyColor = MovieOrderDetailsActivityV2.this
					.getResources().getString(R.color.dark_grey_text);
			greyColor = "#" + greyColor.substring(3, greyColor.length());
			// The five placeholders are filled in the order grey, red, grey, red, grey. The labels
			// are grey, and the hold minutes and remaining time are red.
			orderPayTimeTips.setText(Html.fromHtml(String.format(html,
					greyColor, redColor, greyColor, redColor,
					greyColor)));
		
			// The counter goes up after the text is drawn, so the next tick shows one second
			// later.
			elapsedSeconds++;
		}
	};
	
	/**
	 * The result code that tells the caller the order was cancelled and its seats released. The
	 * oid is sent as an extra.
	 */
	public static final int UNLOCK_SEAT = 500;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A Baidu payment result code goes to baiduPayResult. Any other result that carries data
		// is treated as a UnionPay result, and results without data are ignored.
		if(resultCode == BaiduPaymentWebView.BAI_DU_PAYMENT) {
			if(data != null)
				moviePay.baiduPayResult(data);
		} else {
			if(data != null)
				moviePay.unionPayResult(data);
		}
	}
}
