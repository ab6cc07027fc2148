/*
 * Shows one groupon deal, picked by the "gid" intent extra, by posting that id to the details
 * endpoint and filling the page from the JSON reply in setDetails. The reply's server time, start
 * time and end time decide the buy button state in setGrouponBuyStatus. Flash-sale deals also
 * drive a SeckillTimer from a runnable that reposts itself every second. Share links, the first
 * supporting shop and the whole shop array are kept in fields for the header share button and the
 * shop-list screen. The runnable is removed in onDestroy, and a failed load can be retried from
 * the loading view.
 */
package com.garravio.brinotra.groupon;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.shop.ShopDetailsActivityV4;
import com.garravio.brinotra.sns.SNSFragmentActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.RichWebViewUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.GgsjcUtil;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.GrouponWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.SeckillTimer;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrouponDetailsActivity extends SNSFragmentActivity implements View.OnClickListener {

	private int gid;
	private LoadingView loadingPage;

	private int sid;
	private TextView moreShops;

	private Intent i;
	private Header header;

	/**
	 * Whole reply of the last successful load; the share strings below and model are read out of
	 * it.
	 */
	private JSONObject jsonObj;
	private String weixin;
	private String sina;
	private String shareUrl;
	private String QQUrl;

	private ImageLoader loader;
	private int imgBgWidth;
	private int imgBgHeight;

	private WebView webview;
	private TextView content;

	private TextView remainTime;
	
	private ImageView freeBespeakIcon;

	private String strName;
	private String strPrice;
	private TextView titleName;
	private String strPhotoURL;
	
	/**
	 * Times from the reply, expected as "yyyy-MM-dd HH:mm:ss" text; transferToMillis turns each
	 * into epoch milliseconds, or 0 when the text does not match.
	 */
	private String endTime;
	private String curTime;
	private String startTime;
	private SeckillTimer seckillTimer;
	private boolean isMS;//是否秒杀
	/**
	 * Device time of the first timer tick; 0 means not yet recorded, and setCur writes it only
	 * once.
	 */
	private long cur = 0;

	private Handler handler = new Handler();
	/**
	 * Started only by setDetails for flash-sale deals. It moves the server's current time forward
	 * by the device time elapsed since the first tick, so the countdown follows server time rather
	 * than the device clock.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Reposting comes first, so the next tick is already queued before this one's work
			// runs; onDestroy is the only place that removes it.
			handler.postDelayed(this, 1000);
			long temp = System.currentTimeMillis();
			setCur(temp);
			// Example: on the first tick cur equals the device time, so ct is exactly the server
			// "ct"; one second later ct is server "ct" plus 1000 ms.
			long ct = transferToMillis(curTime) + System.currentTimeMillis() - cur; // 当前
			long st = transferToMillis(startTime); // 开始
			long et = transferToMillis(endTime); // 结束
			seckillTimer.init(ct, st, et);
		}
	};

	private NetworkImageView networkImageView;
	private TextView footerPrice;
	private TextView marketPrice;
	private TextView discount;
	private TextView buyButton;
	private RelativeLayout returnContentRel;
	
	private LinearLayout supportedShopnsLin;

	private String mValidTimeS;
	private String mValidTimeE;
	private RelativeLayout groupNotice;
	private TextView grouponPurchase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupon_details);

		// 使用ImageLoader加载网络图片
		loader = DownImage.getInstance(this).getImageLoader();
		
		Common.println("GrouponDetailsActivity-团购详情\n");
		i = getIntent();
		// With no "gid" extra, the field's default of 0 is kept and sent as the deal id.
		gid = i.getIntExtra("gid", gid);
		// Views must be looked up before getDetails, because the request callbacks write into
		// them.
		initView();
		getDetails();
		setOnClickListener();
	}

	private void setOnClickListener() {
		moreShops.setOnClickListener(this);
		networkImageView.setOnClickListener(this);

		header.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		header.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 统计分享
				Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShareAdd, getLocalClassName());
				share(sina, weixin, shareUrl, QQUrl);
			}
		});

		loadingPage.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDetails();
			}
		});

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.groupon_image) {
			// 统计查看图片
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd, getLocalClassName());
			// The tag is set in setDetails to the photo URL exactly as the server sent it, before
			// the png-to-jpg conversion used for loading.
			DownImage.getInstance(this).viewPhotos(v.getTag());
			
		} else if(v.getId() == R.id.groupon_return_content) {
			Intent intent=new Intent(this, GrouponWebViewActivity.class);
			intent.putExtra("gid", gid);
			startActivity(intent);			
		} else if (v.getId() == R.id.groupon_details_more_shops) {
			Intent intent = new Intent(this, GrouponAppropriateShopListActivity.class);
			// The shop array goes over as its JSON text; arr is filled in addSupportedShops.
			intent.putExtra("slArray", "" + arr);
			startActivity(intent);
		}
	}

	private void initView() {
		header = (Header) findViewById(R.id.groupon_details_header);
		header.setHeaderText("团购详情");
		header.setRightText("分享");

		loadingPage = (LoadingView) findViewById(R.id.loadingpage);
		returnContentRel = (RelativeLayout) findViewById(R.id.groupon_return_content);
		groupNotice = (RelativeLayout) findViewById(R.id.group_notice);
		//特定商场显示团购须知
		if (GgsjcUtil.isGgsjcByMid(this)){
			groupNotice.setVisibility(View.VISIBLE);
		}
		returnContentRel.setOnClickListener(GrouponDetailsActivity.this);
		networkImageView = (NetworkImageView) findViewById(R.id.groupon_image);
		
		footerPrice = (TextView) findViewById(R.id.groupon_details_footer_price);
		marketPrice = (TextView) findViewById(R.id.groupon_details_footer_marketprice);
		discount = (TextView) findViewById(R.id.groupon_detail_discount);
		buyButton = (TextView) findViewById(R.id.groupon_details_footer_buy);
		titleName = (TextView) findViewById(R.id.groupon_details_titlename);
		remainTime = (TextView) findViewById(R.id.groupon_details_remain_time);
		moreShops = (TextView) findViewById(R.id.groupon_details_more_shops);
		content = (TextView) findViewById(R.id.groupon_details_content);
		useRule = (TextView) findViewById(R.id.groupon_details_use_rule);
		freeBespeakIcon = (ImageView) findViewById(R.id.free_bespeak_icon);
		//团购购买人数标签
		grouponPurchase = (TextView) findViewById(R.id.groupon_purchase);

		webview = (WebView) findViewById(R.id.webview);
		supportedShopnsLin = (LinearLayout) findViewById(R.id.groupon_details_shop_supported);

		loadingPage = (LoadingView) findViewById(R.id.loadingpage);
		seckillTimer = (SeckillTimer) findViewById(R.id.groupon_details_seckill_timer);
		// 设置图片容器大小
		imgBgWidth = Common.getWidth(this);
		// The banner is kept at a 2:1 ratio, e.g. a screen width of 1080 gives a height of 540.
		imgBgHeight = imgBgWidth / 2;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgBgWidth, imgBgHeight);
		networkImageView.setLayoutParams(lp);
		networkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

	}
	/**
	 * Shows the spinner and posts the deal id. On success the raw reply goes to setDetails. On a
	 * network error only the spinner is hidden and the error message is logged.
	 */
	public void getDetails() {

		loadingPage.setShowLoading(true);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("gid", gid +"");
		WebAPI.getInstance(getApplicationContext()).requestPost(Constant.GET_GROUPONDETAILS_V2, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				Common.println("==============================\n result: " + result);
				setDetails(result);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingPage.setShowLoading(false);
				if (error != null) {
					Common.println(error.getMessage());
				}
			}
		});
	}

	@Override
	public void getResult(Message msg) {
	}

	private JSONObject model;
	private TextView useRule;

	/**
	 * Parses the reply. If the server status check passes, it hides the loading view and fills
	 * every section in turn. Times must be stored before setGrouponBuyStatus runs, and model must
	 * be set before addOrderDetails, addSupportedShops and joinGroupon, which all read it.
	 */
	public void setDetails(String str) {
		try {
			jsonObj = new JSONObject(str);
			// 1 is the success status; any other value shows the server's message on the loading
			// view instead.
			int m = CheckCallback.checkHttpResult(this, jsonObj);
			if (m == 1) {
				loadingPage.setVisibility(View.GONE);

				int r = jsonObj.optInt("r");
				sina = jsonObj.optString("sr");
				shareUrl = jsonObj.optString("wu");
				weixin = jsonObj.optString("wr");
				QQUrl = jsonObj.optString("au");
				// Missing required keys such as "d", "op" or "chtml" throw a JSONException. The
				// exception is caught at the end, so the sections after it stay unfilled.
				model = jsonObj.getJSONObject("d");

				//---------------------是否是秒杀或免预约-----------------------------------------
				isMS = model.optInt("ms")==1;
				if (isMS) {
					seckillTimer.setVisibility(View.VISIBLE);
					remainTime.setVisibility(View.GONE);
					freeBespeakIcon.setVisibility(View.VISIBLE);
					freeBespeakIcon.setBackground(getResources().getDrawable(R.drawable.ic_seckill));
				}else {
					// An "r" other than 0 or 1 leaves the icon as the layout had it.
					if (r == 0) {
						freeBespeakIcon.setVisibility(View.VISIBLE); //需要预约
						freeBespeakIcon.setBackground(getResources().getDrawable(R.drawable.ic_nobespeak));
					}else if (r == 1) {
						freeBespeakIcon.setVisibility(View.GONE); //免预约
					}
					seckillTimer.setVisibility(View.GONE);
					remainTime.setVisibility(View.VISIBLE);
					
				}
				//---------------------end----------------------------------------
				curTime = model.optString("ct"); //当前
				startTime = model.optString("startt"); //开始
				endTime = model.optString("endt"); //结束
				if(isMS) {//设置秒杀 倒计时
					// Calling run directly draws the first countdown at once and queues the
					// one-second repeats.
					runnable.run();
				}
				
				int storeCount = model.optInt("rc");//剩余数量
				strPhotoURL = model.optString("p");
				int isExpire = model.optInt("et"); //1过期，0剩余时间

				networkImageView.setTag(strPhotoURL);
				strName = model.optString("n");
				titleName.setText(strName);
				
				//购买人数标签
				//该商场没有此标签
				if (!Common.getMid(this).equals("47")) {
					// A count of 0 or less hides the label; a positive count shows it with the
					// user icon.
					if (model.optInt("bc") > 0) {
						grouponPurchase.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_user), null, null, null);
						grouponPurchase.setText("  "+model.optInt("bc")+"人已团");
						grouponPurchase.setTextColor(getResources().getColor(R.color.text_666666));
					} else {
						grouponPurchase.setVisibility(View.GONE);
					}
				}
				

				strPrice = model.optString("gp");
				mValidTimeS = model.optString("estartt");
				mValidTimeE = model.optString("eendt");
				// Example: "gp" 68 and "op" 100 give d = 0.68, then 68 / 10 = 6.8, shown as
				// "6.8折". The value is truncated, not rounded: 2 / 3 gives 66 / 10 = 6.6.
				double d = model.optDouble("gp") / model.optDouble("op");
				float discount_ = (float) ((int) (d * 100)) / 10;
				discount.setText(discount_ + "折");

				// Reads the "d" key inside the "d" object, which fills the usage-rule text.
				useRule.setText(model.getString("d"));

				// The URL is converted only after being stored as the tag, so the big-picture
				// viewer receives the unconverted URL.
				strPhotoURL = DownImage.getInstance(this).getURLpng2jpg(strPhotoURL);
				DownImage.getInstance(this).batchDownloadImg(loader, networkImageView, strPhotoURL, imgBgWidth, imgBgHeight);

				remainTime.setText(""+Common.daysBetweenWithHour(endTime));
				
				// The status comes from the server's time snapshot in this reply, so it changes
				// only when the page is loaded again.
				setGrouponBuyStatus(isExpire, storeCount);
				
				footerPrice.setText(strPrice);
				marketPrice.setText(model.getString("op"));

				marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //经过划线
				int rf = model.optInt("rf");
				
				if (rf == 1) {
					returnContentRel.setVisibility(View.VISIBLE);
				}else {
					returnContentRel.setVisibility(View.GONE);
				}
				//设置商品详情
				String html = model.getString("chtml");
				addOrderDetails(html);
				addSupportedShops();
				
				
			} else {
				loadingPage.setMessage(CheckCallback.getMessage(this, jsonObj));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares server "ct" with "startt" and "endt" to choose one of three windows: not started,
	 * running or ended. Inside the running window, a missing price, "et" = 1 and a stock of 0 or
	 * less are checked in that order. Example: ct 10:00, startt 09:00, endt 12:00, "et" 0 and "rc"
	 * 5 enable "立即抢购". Any unparsable time counts as 0.
	 */
	private void setGrouponBuyStatus(int isExpire, int storeCount) {
		if (transferToMillis(curTime) < transferToMillis(startTime)) { //当前时间 < 开始时间
			buyButton.setEnabled(false);
			buyButton.setBackgroundResource(R.drawable.gray_radius_2);
			buyButton.setText("即将开始");
		}else if(transferToMillis(curTime) >= transferToMillis(startTime) && transferToMillis(curTime) < transferToMillis(endTime)){ 
																						
			// 开始时间  <= 当前时间 < 结束时间-->剩余时间
			if(isMS) {
				// Inside the running window, a flash sale shows the text status instead of the
				// countdown.
				seckillTimer.setVisibility(View.GONE);
				remainTime.setVisibility(View.VISIBLE);
			}
			
			// With no price the footer shows "--" and the button stays disabled; the click
			// listener is not attached.
			if (null != strPrice && !("".equals(strPrice))) { //可以购买的情况
				if(isExpire == 1){ //1 已过期 
					buyButton.setEnabled(false);
					buyButton.setBackgroundResource(R.drawable.gray_radius_2);
					buyButton.setText("已结束");
					if(isMS) {
						remainTime.setText("已结束");
					}
				}else {//时间没过期
					if (storeCount <= 0) {//0 卖完了
						buyButton.setEnabled(false);
						buyButton.setBackgroundResource(R.drawable.gray_radius_2);
						buyButton.setText("卖光了");
						if(isMS) {
							remainTime.setText("已结束");
						}
					} else {
						//可以购买的情况
						buyButton.setEnabled(true);
						buyButton.setBackgroundResource(R.drawable.button_radius);
						buyButton.setText("立即抢购");
						if(isMS) {
							remainTime.setText("抢购中");
						}
					}
				}
				
				// The listener is attached in every priced case, but a disabled button does not
				// deliver the click.
				buyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						joinGroupon();
					}
				});
			} else {
				footerPrice.setText("--");
				buyButton.setEnabled(false);
			}
		}else { //结束时间  <= 当前时间 已结束
			buyButton.setEnabled(false);
			buyButton.setBackgroundResource(R.drawable.gray_radius_2);
			buyButton.setText("已结束");
			remainTime.setText("已结束");
		}
	}
	
	//跳转支付页面
	private void joinGroupon() {
		//判断是否已登录
		if (UserUtil.isLogin(this)) {
			Common.println("joinGroupon-title: " + strName);
			i = new Intent(GrouponDetailsActivity.this, GrouponBuyActivity.class);
			i.putExtra("gid", gid);
			// Stock is read again from model, so it matches the last loaded reply.
			i.putExtra("storeCount", model.optInt("rc"));
			i.putExtra("type", 1);
			i.putExtra("name", strName);
			i.putExtra("price", strPrice);
			startActivity(i);
		}
	}

	/**
	 * Sets the plain text from "c" first, but the second check decides the result: any non-empty
	 * "chtml" shows the web view and hides the text, whatever "c" holds.
	 */
	private void addOrderDetails(String html) {
		
		if (TextUtils.isEmpty(model.optString("c"))) {
			content.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
		} else {
			content.setVisibility(View.VISIBLE);
			webview.setVisibility(View.GONE);
			content.setText(model.optString("c"));
		}
		
		if (TextUtils.isEmpty(model.optString("chtml"))) {
			webview.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
		}else {
			webview.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
			// Removing child views clears what an earlier load added, before the HTML is set
			// again.
			webview.removeAllViews();
			RichWebViewUtil.setWebView(this, webview, html);
		}

	}
	
	/**
	 * Renders only the first shop of "sl" as a row and keeps the whole array in arr for the "more
	 * shops" screen. An empty or missing array throws when it is read, which is caught, so no row
	 * is added.
	 */
	private void addSupportedShops() {
		try {
			View view = null;
			final String tel;
			arr = model.getJSONArray("sl");
			// Cleared first so that a reload through the retry listener does not stack duplicate
			// rows.
			supportedShopnsLin.removeAllViews();
			view = LayoutInflater.from(this).inflate(R.layout.groupon_details_shopitem, null);
			
			supportedShopName = (TextView) view.findViewById(R.id.groupon_details_shopitem_name);
			supportedShopFloor = (TextView) view.findViewById(R.id.groupon_details_shopitem_floor);
			phoneImageView = (ImageView) view.findViewById(R.id.groupon_details_shopitem_phone_img);
			supportedShopItem = (LinearLayout) view.findViewById(R.id.groupon_details_shopitem_shop);
			
			
			supportedShopName.setText(String.format("%s(%s)",arr.getJSONObject(0).getString("sn"),arr.getJSONObject(0).getString("mn")));
			if (arr.getJSONObject(0).optString("f") != null && !(arr.getJSONObject(0).optString("f").equals(""))) {
				supportedShopFloor.setText(arr.getJSONObject(0).optString("f"));
			}else {
				supportedShopFloor.setVisibility(View.GONE);
			}
			
			sid = arr.getJSONObject(0).getInt("id");
			// The shop id travels on the view's tag and is parsed back to an int when the row is
			// tapped.
			supportedShopItem.setTag(sid);
			supportedShopItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					i = new Intent(GrouponDetailsActivity.this, ShopDetailsActivityV4.class);
					i.putExtra("sid", Integer.parseInt(v.getTag().toString()));
					startActivity(i);
				}
			});
			// The literal "null" is also treated as having no phone. A non-string value here is
			// read as its text, and a JSON null reads as "null".
			tel = arr.getJSONObject(0).optString("tel");//电话
			if(TextUtils.isEmpty(tel) || "null".equals(tel)){
				phoneImageView.setVisibility(View.GONE);
			}
			phoneImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 统计电话
					Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.PhoneCall, getLocalClassName());
					if (tel != null && !TextUtils.isEmpty(tel)) {
						Common.callPhone(tel, GrouponDetailsActivity.this);
					} else {
						Toast.makeText(GrouponDetailsActivity.this, "商户没有预留电话！", Toast.LENGTH_SHORT).show();
					}
				}
			});

			supportedShopnsLin.addView(view);

			// The link appears only when more shops exist than the one row shown, e.g. 3 shops
			// give "查看全部3家商户".
			if (arr.length() > 1) {
				moreShops.setVisibility(View.VISIBLE);
				moreShops.setText("查看全部" + arr.length() + "家商户");
			} else {
				moreShops.setVisibility(View.GONE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@SuppressLint("SimpleDateFormat")
	private long transferToMillis(String time){
		 // A new formatter is built on each call; any text not matching this pattern is logged and
		 // yields 0.
		 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		 long time1=0;
		try {
			time1 = format.parse(time).getTime(); 
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		return time1;
	}
	

	/**
	 * 当前时间只获取一次用来计算
	 */
	private void setCur(long c) {
		// Only the first non-zero call is kept, so later ticks measure elapsed time from the first
		// one.
		if (cur == 0) {
			cur = c;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown ticks, which would otherwise keep reposting after the screen is
		// gone.
		handler.removeCallbacks(runnable);
	}

	private TextView supportedShopName;
	private TextView supportedShopFloor;
	private ImageView phoneImageView;
	private LinearLayout supportedShopItem;
	private JSONArray arr;
}
