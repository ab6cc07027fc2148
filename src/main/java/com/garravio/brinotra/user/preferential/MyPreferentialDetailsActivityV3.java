/*
 * Shows one promotion coupon that the user holds. The "cid" and "ct" extras from the Intent drive
 * the request and the header text. getMyCouponsInfo posts the cid to PROMOTION_COUPON_DETAIL and
 * puts the response's "d" fields into the MyPreferentialTicketBig widget: type, shop, name,
 * verification number, QR image and expiry. The same response stores pid and the spd flag, which
 * decide whether the check-ticket button opens PreferentialDetailsActivityV3. When a usage link is
 * present, tapping it runs wfjAuth, which posts to WFJ_AUTH and opens the returned URL in a web
 * view.
 */
package com.garravio.brinotra.user.preferential;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV3;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.OpenUrlWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyPreferentialTicketBig;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠券详情
 * 
 */
public class MyPreferentialDetailsActivityV3 extends SNSActivity implements
		View.OnClickListener {
	private final int GET_DETAILS = 1;
	private final int DOWN_IMG = 2;

	private MyPreferentialTicketBig ticket;
	private Header header;
	private Button checkTicket;
	private String sina;
	private String shareUrl;
	private String weixin;
	private int spd; // 是否显示查看优惠按钮 0否 1是
	private LoadingView mLoadingView;
	private Drawable drawable;
	/**
	 * cid and ct come from the Intent and are -1 when absent. pid stays 0 until a successful
	 * response sets it, so a check-ticket tap before then sends 0.
	 */
	private int cid = 0;
	private int pid = 0;
	private int ct = 0;
	LoadingDialog dialog;
	private TextView explanationInfo;
	private TextView explanationUrl;

	/**
	 * No messages are used by this screen, so incoming handler messages are ignored.
	 */
	@Override
	public void getResult(Message msg) {
	}
	
	/**
	 * Shows a progress dialog and posts UserData.getUserPwd as "p". The dialog closes on both
	 * success and error, and only m equal to 1 opens the returned "url".
	 */
	public void wfjAuth(){
		dialog = new LoadingDialog();
		dialog.progressDialogShow(MyPreferentialDetailsActivityV3.this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("p", UserData.getUserPwd(MyPreferentialDetailsActivityV3.this));
		WebAPI.getInstance(MyPreferentialDetailsActivityV3.this).requestPost(
				Constant.WFJ_AUTH, map, new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						Common.println(arg0);
						dialog.progressDialogClose();
						try {
							JSONObject jo = new JSONObject(arg0);
							int m = jo.optInt("m");
							if (1 == m) {
								Intent intent = new Intent(MyPreferentialDetailsActivityV3.this, OpenUrlWebViewActivity.class);
								intent.putExtra("title", "示例购物平台");
								intent.putExtra("url", jo.optString("url"));
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						dialog.progressDialogClose();
					}
				});
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ct must be read before getViews, because getViews branches on it to set the header text.
		setContentView(R.layout.user_mycouponsdetails_v3);
		Intent intent = getIntent();
		cid = intent.getIntExtra("cid", -1);
		ct = intent.getIntExtra("ct", -1);
		Common.println("cid::::::::::::::::" + cid);
		getViews();
		setOnClickListener();
		getMyCouponsInfo();
	}

	private void getViews() {
		ticket = (MyPreferentialTicketBig) findViewById(R.id.ticket);
		header = (Header) findViewById(R.id.header);
		checkTicket = (Button) findViewById(R.id.check_ticket);
		explanationInfo = (TextView) findViewById(R.id.explanation_info);
		explanationUrl = (TextView) findViewById(R.id.explanation_url);
		if (ct == 1) {
			header.setHeaderText("券详情");
		} else if (ct == 2) {
			header.setHeaderText("券详情");
		} else {
			header.setHeaderText("券详情");
		}
		
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// Tapping the failed loading view sends the same cid request again.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 重新加载数据
				getMyCouponsInfo();
			}
		});
	}

	private void setOnClickListener() {
		// The header's left control and the check-ticket button share this activity's onClick,
		// which dispatches on the view id.
		header.setLeftClickListener(this);
		checkTicket.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.check_ticket) {
			Intent intent = new Intent(this,PreferentialDetailsActivityV3.class);
			// pid comes from the last successful detail response and is 0 before that.
			intent.putExtra("pid", pid);
			startActivity(intent);
		}
	}

	protected void getMyCouponsInfo() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", "" + cid);
		WebAPI.getInstance(this).requestPost(Constant.PROMOTION_COUPON_DETAIL, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						try {
							// The loading view is hidden before parsing. Only m equal to -1 shows
							// it again as failed.
							mLoadingView.setVisibility(View.GONE);
							JSONObject jo = new JSONObject(arg0);
							int m = CheckCallback.checkHttpResult(MyPreferentialDetailsActivityV3.this, jo);
							if (1 == m) {
								sina = jo.optString("sr");
								shareUrl = jo.optString("wu");
								weixin = jo.optString("wr");

								// 商铺名 券名 券描述 到期时间 使用说明 二维码
								jo = jo.optJSONObject("d");
								spd = jo.optInt("spd");
								// An spd of 1 shows the button and 0 hides it. Any other value
								// keeps the layout's visibility.
								if (spd == 1) {
									checkTicket.setVisibility(View.VISIBLE);
								}else if(spd == 0){
									checkTicket.setVisibility(View.GONE);
								}
								ticket.setTicketType(jo.optInt("tt"));
								ticket.setShopName(jo.optString("csn"));
								ticket.setTicketName(jo.optString("n"));
								pid = jo.optInt("pid");
								explanationInfo.setText(jo.optString("d"));
								// Unlike the text it shows, a tap on the usage link starts
								// wfjAuth. A missing or null "surl" leaves the view as the layout
								// sets it.
								if (!jo.isNull("surl")) {
									explanationUrl.setText(jo.optString("surl"));
									explanationUrl.setVisibility(View.VISIBLE);
									explanationUrl.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											wfjAuth();
										}
									});
								}
								// The number reads as "vn", a colon, then "v" passed through
								// Common.resolveString with 4. A missing "vn" or "v" throws, so
								// the QR code and expiry are never filled.
								ticket.setQrNumber(jo.getString("vn") + ":"
										+ Common.resolveString(4, jo.getString("v")));
								// The QR code is drawn at 146 by 146 from "qrc", not from "v".
								ticket.setTicketQrImg(new QRCode().create2DCode(
										jo.optString("qrc"), 146, 146));
								// The expiry is shown as year.month.day, without the time.
								String et = Common.formatDateTime(jo.getString("et"), "yyyy.MM.dd");
								ticket.setTicketTime("有效期至:" + et);
							} else if (-1 == m) {
								mLoadingView.setShowLoading(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Common.println("error:" + arg0.getMessage());
						mLoadingView.setShowLoading(false);
					}
				});
	}

}
