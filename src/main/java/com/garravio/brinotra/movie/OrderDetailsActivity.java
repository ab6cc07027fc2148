/*
 * Shows a pending movie ticket order loaded from the server, counts down the time left to pay, and
 * lets the user choose a payment method, pay, or cancel the order to release its seats. onCreate
 * reads oid, sid, fid and type from the launching intent. getOrderDetails then fills the views,
 * starts the countdown runnable and calls getPayList, which picks a payment method and prices it
 * from the order's "pay" array through getPaymentPrice. submit sends the order down one of four
 * paths based on the chosen payment type, and PaymentListener opens the tickets screen once
 * payment succeeds. The countdown sets the shared expired flag, and submit checks it before
 * paying.
 */
package com.garravio.brinotra.movie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.pay.MoviePay;
import com.garravio.brinotra.pay.PaymentListActivityV2;
import com.garravio.brinotra.pay.PaymentUtil;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.movie.MyMovieOrderListActivity;
import com.garravio.brinotra.user.movie.MyMovieTicketsActivityV2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.BaiduPaymentWebView;
import com.garravio.brinotra.widget.CleanEditText;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.RichTextView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout mLayout,back,home;
	private TextView rightText,text;
	private TextView overTime,movieName,movieTime,movieAddress,ticketDetails;
	private CleanEditText etMobilePhone;
	private RichTextView priceText;
	private TextView paymentTypeText,submitText;
	/**
	 * Result code returned, along with the order id, when cancellation succeeds.
	 */
	public static final int UNLOCK_SEAT = 500;
	public static final int PAY_TYPE=4;
	/**
	 * number holds the ticket count "c". type decides how the back key behaves in onKeyDown.
	 */
	private int number=-1,type=-1;
	/**
	 * paymnetType holds the "pt" of the selected method and stays -1 until getPayList or
	 * onActivityResult picks one. The values 99 and 6 get their own branches in submit.
	 */
	private int paymnetType=-1,cinema_id;
	private LoadingView mLoadingView;
	private String oid,holdMinutes;
	/**
	 * Amount due for the selected method. getPaymentPrice sets it to -1 when no price entry
	 * matches.
	 */
	private double price;
	private int sid=-1,fid=-1;
	private MoviePay moviePay;
	/**
	 * payJsonArray lists the methods from GET_PAYTYPE. payPriceJsonArray holds the per-method
	 * prices from the order's "pay" field.
	 */
	private JSONArray payJsonArray,payPriceJsonArray;
	/**
	 * currentDate is the server time "dt", startDate is the order time "ct", and endDate is the
	 * end of the payment hold derived from startDate and "wt".
	 */
	private Date currentDate,startDate,endDate;
	private LoadingDialog cencelDialog;
	/**
	 * Seconds since the countdown started. Adding it to the server time makes the countdown follow
	 * server time rather than the device clock.
	 */
	private int elapsedSeconds=1;
	/**
	 * Set by the countdown when the hold runs out. Once it is true, submit refuses to pay.
	 */
	private boolean expired=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_order_details);
		// Created before any request so that payment results can reach PaymentListener.
		moviePay = new MoviePay(this,new PaymentListener());
		oid=getIntent().getStringExtra("oid");
		sid = getIntent().getIntExtra("sid", -1);
		fid = getIntent().getIntExtra("fid", -1);
		Common.println("OrderDetailsActivity:sid:"+sid+", fid:"+fid);
		type=getIntent().getIntExtra("type", -1);
		setupViews();
		setOnClickListener();
		getOrderDetails();
	}
	private void setupViews() {
		priceText = (RichTextView) findViewById(R.id.price);
		paymentTypeText=(TextView)findViewById(R.id.payment_type);
		submitText=(TextView)findViewById(R.id.submit);
		etMobilePhone = (CleanEditText) findViewById(R.id.ordersumbit_phone);
		// The phone number comes from the order's "mb" field and cannot be edited here.
		etMobilePhone.setEnabled(false);
		etMobilePhone.setBackgroundResource(R.drawable.edit_bg);
		
		back = (LinearLayout) findViewById(R.id.new_back);
		ImageView leftImg = (ImageView) findViewById(R.id.left_img);
		leftImg.setImageResource(R.drawable.ic_movie_title);
		home = (LinearLayout) findViewById(R.id.new_share);
		home.setVisibility(View.VISIBLE);
		ImageView rightImg = (ImageView)findViewById(R.id.right_img);
		rightImg.setVisibility(View.GONE);
		rightText=(TextView) findViewById(R.id.right_text);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("取消");
		overTime=(TextView)findViewById(R.id.order_paytimetips);
		movieName=(TextView)findViewById(R.id.order_moviename);
		movieAddress=(TextView)findViewById(R.id.order_movieaddress);
		movieTime=(TextView)findViewById(R.id.order_movietime);
		ticketDetails=(TextView)findViewById(R.id.order_movietickets);
		mLoadingView=(LoadingView)findViewById(R.id.loadingpage);
		mLayout=(LinearLayout)findViewById(R.id.pay_type);
		text=(TextView)findViewById(R.id.text);
		text.setText("订单详情");
		// Tapping the failed-load view repeats the whole order request.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getOrderDetails();
			}
		});
	}
	private void setOnClickListener() {
		back.setOnClickListener(this);
		home.setOnClickListener(this);
		paymentTypeText.setOnClickListener(this);
		submitText.setOnClickListener(this);
	}
	public void onClick(View v) {
		// new_share is the header button labelled "取消". It cancels only when the confirmation
		// dialog calls back with 1.
		if(v.getId()==R.id.new_share){
			LoadingDialog ad=new LoadingDialog();
			ad.alertDialogCallback(this, "提示", "订单取消座位将被释放,确认删除该订单么？", "确认", "取消",
					new LoadingDialog.CallbackListener() {
				@Override
				public void callback(int type) {
					if (type == 1) {
						cencelOrder();
					}
				}
			});
		}else if(v.getId()==R.id.new_back){
			// Returns to the order list with CLEAR_TOP and passes sid and fid back. Tag -1 is sent
			// as is.
			Intent intent = new Intent(this,MyMovieOrderListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("tag", -1);
			intent.putExtra("sid", sid);
			intent.putExtra("fid", fid);
			startActivityForResult(intent, 3333);
		}else if(v.getId()==R.id.submit){
			submit(price);
		}else if(v.getId()==R.id.payment_type){
			Common.println("payJsonArray:"+payJsonArray);
			// A null list is ignored. Two or more methods open the chooser with request 2222.
			// Exactly one does nothing, because getPayList has already fixed it. An empty list
			// shows a toast.
			if(payJsonArray!=null){
				if(payJsonArray.length()>1){// 如果有2个以上的支付方式，则显示支付方式选择界面
					Intent intent=new Intent(this,PaymentListActivityV2.class);
					intent.putExtra("data", payJsonArray.toString());
					startActivityForResult(intent, 2222);
				}
				if(payJsonArray.length()==0){// 如果后台返回的支付方式为空，则提示商家暂不支持在线支付
					Toast.makeText(this, "商家暂不支持在线支付", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * Posts sid with pt=1. On success it stores the method list, picks one method and shows its
	 * name and price. Network errors are silently ignored.
	 */
	private void getPayList(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid+"");
		map.put("pt", "1");
		WebAPI.getInstance(this).requestPost(Constant.GET_PAYTYPE, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				Common.println("getPayList response: "+arg0);
				try {
					JSONObject jsonObject=new JSONObject(arg0);
					int m =CheckCallback.checkHttpResult(OrderDetailsActivity.this,jsonObject);
					if(m==1){
						paymentTypeText.setVisibility(View.VISIBLE);
						payJsonArray=jsonObject.optJSONArray("d");
						JSONObject temp=null;
						// With a single method, the selector drawable is removed and that method
						// is used. Otherwise PaymentUtil.getSelectPayment picks from the list,
						// which may be null.
						if(payJsonArray != null && payJsonArray.length()==1){
							paymentTypeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);// 如果支付方式只剩一个，则默认显示，并且不让用户选
							temp=payJsonArray.optJSONObject(0);
						}else{
							temp=PaymentUtil.getSelectPayment(OrderDetailsActivity.this,payJsonArray);
						}
						if(temp!=null){
							paymentTypeText.setText(temp.optString("pn"));
							paymnetType=temp.optInt("pt");
							// Relies on payPriceJsonArray. getPayList is called only from
							// getOrderDetails, and only after that array is stored.
							price=getPaymentPrice(paymnetType);
							priceText.setText(R.dimen.size_14, new String[]{"应付金额",price+"","元"}, new int[]{R.color.text_666666,R.color.text_df380f,R.color.text_666666});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				
			}
		});
	}
	private void getOrderDetails(){
		// Shows the loading state, posts oid with _apiversion=1, and on success fills every order
		// view.
		mLoadingView.setShowLoading(true);
		Map<String,String> map = new HashMap<String, String>();
		map.put("oid", oid);
		map.put("_apiversion", "1");
		WebAPI.getInstance(this).requestPost(Constant.GET_ORDER_INFO, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject=new JSONObject(arg0);
					int m=CheckCallback.checkHttpResult(OrderDetailsActivity.this, jsonObject);
					// The loading view is hidden before the result is checked. It is shown again
					// when m is not 1 or the network fails, so the user can retry. A JSON error
					// leaves it hidden.
					mLoadingView.setVisibility(View.GONE);
					if(1==m){
						jsonObject=jsonObject.getJSONObject("d");
						Common.println("mArray:::"+payJsonArray);
						etMobilePhone.setText(jsonObject.optString("mb"));
						movieAddress.setText(jsonObject.getString("mn")+" "+jsonObject.getString("sn")+" "+jsonObject.getString("hn"));
						number=jsonObject.optInt("c");
						movieTime.setText(jsonObject.getString("st"));
						ticketDetails.setText(number+"张("+jsonObject.getString("t")+")");
						String ct = jsonObject.getString("ct");
						movieName.setText(jsonObject.getString("n"));
						holdMinutes=jsonObject.getString("wt");
						cinema_id=jsonObject.getInt("cid");
						// The countdown runs only when "wt" is present. Removing pending callbacks
						// and resetting elapsedSeconds first keeps a reload from running two
						// timers.
						if(!TextUtils.isEmpty(holdMinutes)){
							startDate=Common.getDate(ct);
							String dt = jsonObject.getString("dt");
							currentDate = Common.getDate(dt);
							endDate=Common.getendDate(startDate,Integer.parseInt(holdMinutes));
							mHandler.removeCallbacks(runnable);
							elapsedSeconds=1;
							mHandler.postAtTime(runnable, 1000);
						}
						// Stored before getPayList runs, because that callback prices the chosen
						// method from this array.
						payPriceJsonArray=jsonObject.optJSONArray("pay");
						getPayList();
					}else{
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
	private void cencelOrder() {
		// Records the cancel action, shows a progress dialog and posts oid. The dialog is closed
		// on both the success and the error path.
		Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MovieOrderCancel, getLocalClassName());
		cencelDialog=new LoadingDialog();
		cencelDialog.progressDialogShowIsCancelable(this, "释放座位中...");
		Map<String,String> map = new HashMap<String, String>();
		map.put("oid", oid);
		WebAPI.getInstance(this).requestPost(Constant.CENCEL_MOVIE_ORDER, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				cencelDialog.progressDialogClose();
				try {
					JSONObject jsonObject=new JSONObject(arg0);
					// Reads "m" directly instead of through checkHttpResult. A failure shows the
					// server's message through CheckCallback.Toast.
					boolean bool=jsonObject.getInt("m")==1;
					if(bool){
						Intent intent = new Intent();
						intent.putExtra("oid", oid);
						// The caller receives UNLOCK_SEAT with the oid so it can refresh its copy
						// of the order.
						setResult(UNLOCK_SEAT, intent);
						finish();
						Toast.makeText(OrderDetailsActivity.this, "取消订单成功", Toast.LENGTH_SHORT).show();
					}else{
						CheckCallback.Toast(OrderDetailsActivity.this, jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				cencelDialog.progressDialogClose();
				mLoadingView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Hands the order to VipPaymentActivity. The price is passed as a string, along with the phone
	 * number and the cinema id.
	 */
	private void vipPay(Double price){
		Intent intent = new Intent(OrderDetailsActivity.this,VipPaymentActivity.class);
		intent.putExtra("oid", oid);
		intent.putExtra("sid", sid);
		intent.putExtra("price", "" + price);
		intent.putExtra("mb", etMobilePhone.getText().toString());
		intent.putExtra("cinema_id", cinema_id);
		startActivity(intent);
	}
	private void submit(final Double price){
		// Does nothing unless the user is logged in. An empty or invalid phone number shows the
		// same alert and stops.
		if(UserUtil.isLogin(this)){
			if(TextUtils.isEmpty(etMobilePhone.getText())){
				LoadingDialog ld=new LoadingDialog();
				ld.alertDialog(this, "提示", "请输入正确的手机号码,取票信息将通过该号码发送给您。", "我知道了");
				return ;
			}else if(!new CheckParams(this).isPhoneNumber(etMobilePhone.getText().toString())){
				LoadingDialog ld=new LoadingDialog();
				ld.alertDialog(this, "提示", "请输入正确的手机号码,取票信息将通过该号码发送给您。", "我知道了");
				return ;
			}else{
				Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MovieOrderPay, getLocalClassName());
				// Expiry is checked before the payment type. Type 99 (points) and type 6 (VIP) are
				// handled before the price check, so they proceed even when price is -1.
				if(!expired){
					if(paymnetType==99){
						LoadingDialog ad=new LoadingDialog();
						ad.alertDialogCallback(this, "提示", "使用" + String.valueOf(price) + "积分兑换,确认该订单么？", "确认", "取消",
								new LoadingDialog.CallbackListener() {
							@Override
							public void callback(int type) {
								if (type == 1) {
									// Points exchange runs only after the user confirms in the
									// dialog.
									moviePay.moviePointPay(oid, String.valueOf(price)+"", etMobilePhone.getText().toString());
								}
							}
						});
					}else if(paymnetType==6){
						vipPay(price);
					}else if(price<=0){
						Toast.makeText(this, "支付价格有误", Toast.LENGTH_SHORT).show();	
					}else{
						// All other types go to MoviePay.payment with the price as a string.
						// Results come back through PaymentListener or onActivityResult.
						moviePay.payment(oid+"", price+"", etMobilePhone.getText().toString(), paymnetType);
					}
				}else{
					Toast.makeText(this, "订单已过期", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Type 1 asks for confirmation and cancels the order on back, consuming the key. Type 2
		// closes the screen directly. Otherwise the key is passed to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(type==1){
				LoadingDialog ad=new LoadingDialog();
				ad.alertDialogCallback(this, "提示", "订单取消后将无法恢复,确认删除该订单么？", "确认", "取消",
						new LoadingDialog.CallbackListener() {
					@Override
					public void callback(int type) {
						if (type == 1) {
							cencelOrder();
						}
					}
				});
				// Consuming the key keeps the screen open while the dialog is showing.
				return true;
			}else if(type==2){
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	Handler mHandler = new Handler();
    /**
     * Runs once per second. Each run adds elapsedSeconds to the server time and shows the
     * remaining time until endDate. For example, with dt at 12:05:00 the third run compares
     * 12:05:03 against endDate.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
        	Calendar calendar = Calendar.getInstance();
        	calendar.setTime(currentDate);
        	calendar.add(Calendar.SECOND, elapsedSeconds);// 服务器时间加上已过去的秒数
        	Date temp = calendar.getTime();
        	String time=Common.countdown(temp, endDate);// 计算剩余的支付时间
        	String str;
        	// The timer stops, expired is set and zeros are shown in two cases: the countdown text
        	// is empty, or the computed time has reached endDate. Only while time remains is the
        	// next run scheduled.
        	if(!TextUtils.isEmpty((time))){
        		if (endDate.getTime() > temp.getTime()) {
    	    		str = "1、我们将保留订单<font color=\"#FF0000\">" + holdMinutes + "</font>分钟，您还有<font color=\"#FF0000\">" + time + "</font>完成支付。";
    	    		mHandler.postDelayed(this, 1000);
    	    	}else{
    	    		mHandler.removeCallbacks(runnable);
    	    		expired=true;
    	    		str = "1、我们将保留订单<font color=\"#FF0000\">" + holdMinutes + "</font>分钟，您还有<font color=\"#FF0000\">00:00:00</font>完成支付。";
    	    	}
        	}else{
        		mHandler.removeCallbacks(runnable);
        		expired=true;
        		str = "1、我们将保留订单<font color=\"#FF0000\">" + holdMinutes + "</font>分钟，您还有<font color=\"#FF0000\">00:00:00</font>完成支付。";
        	}
        	overTime.setText(Html.fromHtml(str));
        	
        	// Incremented after each run, so the next run is one second further on.
        	elapsedSeconds++;
        }
    };
	/**
	 * Scans the price entries and uses the first one whose "pt" matches. It returns -1 when
	 * nothing matches or the matching "p" is empty. For example, with pay [{pt:4,p:"35.5"}], pt 4
	 * gives 35.5 and pt 6 gives -1.
	 */
	private Double getPaymentPrice(int pt){
		Double price=-1d;
		Common.println("getPaymentPrice:"+payPriceJsonArray);
		for(int i=0;i<payPriceJsonArray.length();i++){
			JSONObject jsonObject=payPriceJsonArray.optJSONObject(i);
			if(pt==jsonObject.optInt("pt")){
				String p=jsonObject.optString("p");
				if(!TextUtils.isEmpty(p)){
					price=Double.parseDouble(p);
				}
				break;
			}
		}
		return price;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Compares the result code, not the request code, with 2222. The chosen method is reread
		// through PaymentUtil rather than taken from data.
		if(resultCode==2222){// 从支付方式选择界面返回后，读取所选的支付方式
			JSONObject temp=PaymentUtil.getSelectPayment(this, payJsonArray);
			if(temp!=null){
				paymentTypeText.setText(temp.optString("pn"));
				paymnetType=temp.optInt("pt");
				price=getPaymentPrice(paymnetType);
				priceText.setText(R.dimen.size_14, new String[]{"应付金额",price+"","元"}, new int[]{R.color.text_666666,R.color.text_df380f,R.color.text_666666});
			}
		}else if(resultCode==BaiduPaymentWebView.BAI_DU_PAYMENT){
			if(data != null){
				moviePay.baiduPayResult(data);
			}
		}else{
			if(data!=null){
				moviePay.unionPayResult(data);
			}
		}
	}
	/**
	 * On success it returns result 3333, finishes, and opens the tickets screen with the paid oid,
	 * sid and fid. Failed payments are ignored here.
	 */
	class PaymentListener implements PaymentV2.IPaymentResultListener {
		@Override
		public void paymentResult(int paymenttype, boolean bool, String oid) {
			if (bool) {
				setResult(3333);
				finish();
				Intent intent = new Intent();
				intent.setClass(OrderDetailsActivity.this,MyMovieTicketsActivityV2.class);
				intent.putExtra("oid", oid);
				intent.putExtra("sid", sid);
				intent.putExtra("fid", fid);
				startActivityForResult(intent, 3333);
			}
		}
	}
}
