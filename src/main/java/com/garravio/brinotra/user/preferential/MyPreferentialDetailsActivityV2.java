/*
 * Shows the details of one of the user's coupons. onCreate reads the coupon id "tid" from the
 * Intent, builds the views and posts it to MY_COUPONS_DETAILS. The response callback fills the
 * shop, description, validity, status badge, usage link and QR code, and keeps the share strings
 * for the share button. A picture path in the response is fetched on a background thread, which
 * stores the drawable in a field and sends DOWN_IMG; getResult then sets it on the image view.
 * When the usage link is tapped, wfjAuth posts to WFJ_AUTH and opens the returned URL in a web
 * view.
 */
package com.garravio.brinotra.user.preferential;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.OpenUrlWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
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
public class MyPreferentialDetailsActivityV2 extends SNSActivity implements
		View.OnClickListener {
	/**
	 * Message code that the image thread sends once downDrawable is ready. getResult acts only on
	 * this code.
	 */
	private final int GET_DETAILS = 1;
	private final int DOWN_IMG = 2;

	private TextView txtTitle;
	private TextView shopName;
	private TextView couponsName;
	private TextView couponsInfo;
	private TextView time;
	private TextView explanationInfo;
	private TextView explanationUrl;
	private TextView qrText;
	private ImageView qr;
	private ImageView img;
	private ImageView right;
	private LinearLayout back;
	private LinearLayout share;
	/**
	 * sina, shareUrl, weixin and QQUrl stay null until a successful details response fills them,
	 * so a share tapped before that passes nulls to share.
	 */
	private String sina;
	private String shareUrl;
	private String weixin;
	private String QQUrl;
	private int spd;
	private LoadingView mLoadingView;
	/**
	 * downUrl and downDrawable are written by the download thread and read after the DOWN_IMG
	 * message, so the message must be sent only after downDrawable is assigned.
	 */
	String downUrl;
	private Drawable downDrawable;
	/**
	 * Coupon id from the Intent. It is -1 when the extra is absent and is then sent to the server
	 * as the string "-1".
	 */
	private int tid = 0;
	LoadingDialog dialog;

	@Override
	public void getResult(Message msg) {
		// Runs when a message arrives on the inherited handler. Any code other than DOWN_IMG is
		// ignored.
		switch (msg.what) {
		case DOWN_IMG:
			// 显示图片
			img.setImageDrawable(downDrawable);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Shows a progress dialog and posts the value from UserData.getUserPwd as "p". When the
	 * response has m equal to 1, it opens OpenUrlWebViewActivity with the response's "url".
	 */
	public void wfjAuth(){
		dialog = new LoadingDialog();
		dialog.progressDialogShow(MyPreferentialDetailsActivityV2.this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("p", UserData.getUserPwd(MyPreferentialDetailsActivityV2.this));
		WebAPI.getInstance(MyPreferentialDetailsActivityV2.this).requestPost(
				Constant.WFJ_AUTH, map, new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						Common.println(arg0);
						// The dialog is closed before parsing, so it closes even when the body is
						// not valid JSON. The error listener closes it as well.
						dialog.progressDialogClose();
						try {
							JSONObject jo = new JSONObject(arg0);
							int m = jo.optInt("m");
							// Any m other than 1 closes the dialog and does nothing else.
							if (1 == m) {
								Intent intent = new Intent(MyPreferentialDetailsActivityV2.this, OpenUrlWebViewActivity.class);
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
		setContentView(R.layout.user_mycouponsdetails_v2);
		tid = getIntent().getIntExtra("tid", -1);
		Common.println("tid::::::::::::::::" + tid);
		// The views must be found before the listeners are set and the request is sent, because
		// the response callback writes straight into these fields.
		getViews();
		setOnClickListener();
		getMyCouponsInfo();
	}

	private void getViews() {
		back = (LinearLayout) findViewById(R.id.new_back);
		share = (LinearLayout) findViewById(R.id.new_share);
		share.setVisibility(View.VISIBLE);
		shopName = (TextView) findViewById(R.id.shop_name);
		couponsName = (TextView) findViewById(R.id.coupons_name);
		couponsInfo = (TextView) findViewById(R.id.info);
		time = (TextView) findViewById(R.id.time);
		explanationInfo = (TextView) findViewById(R.id.explanation_info);
		explanationUrl = (TextView) findViewById(R.id.explanation_url);
		qrText = (TextView) findViewById(R.id.qr_text);
		txtTitle = (TextView) findViewById(R.id.text);
		txtTitle.setText("券详情");
		img = (ImageView) findViewById(R.id.img);
		right = (ImageView) findViewById(R.id.right);
		qr = (ImageView) findViewById(R.id.qr);

		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// On a load failure, tapping the loading view sends the same tid request again.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 重新加载数据
				getMyCouponsInfo();
			}
		});
	}

	private void setOnClickListener() {
		back.setOnClickListener(this);
		share.setOnClickListener(this);
		img.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			// 分享
			Common.uploadBehavior(getApplicationContext(),
					UserActions.UserActionEnum.ShareAdd, getLocalClassName());
			share(sina, weixin, shareUrl, QQUrl);
		}else if(v.getId() == R.id.img){
			Common.uploadBehavior(getApplicationContext(),
					UserActions.UserActionEnum.ShowBigPicAdd, getLocalClassName());
			// The tag is the raw "p" path set by the details response. Until that response has a
			// non-empty "p", the tag is null.
			DownImage.getInstance(this).viewPhotos(v.getTag());
		}
	}

	protected void getMyCouponsInfo() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("tid", "" + tid);
		WebAPI.getInstance(this).requestPost(Constant.MY_COUPONS_DETAILS, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						try {
							// The loading view is hidden on every response before parsing. Only m
							// equal to -1 shows it again in its failed state.
							mLoadingView.setVisibility(View.GONE);
							JSONObject jo = new JSONObject(arg0);
							int m = CheckCallback.checkHttpResult(MyPreferentialDetailsActivityV2.this, jo);
							if (1 == m) {
								sina = jo.optString("sr");
								shareUrl = jo.optString("wu");
								weixin = jo.optString("wr");
								QQUrl = jo.optString("au");

								// 商铺名 券描述 到期时间 使用说明 二维码
								jo = jo.optJSONObject("d");
								// A shop name of "A" and "mn" of "B" display as "A(B)".
								shopName.setText(jo.optString("sn") + "("
										+ jo.optString("mn") + ")");
								spd = jo.optInt("spd");
								couponsInfo.setText(jo.optString("c"));
								explanationInfo.setText(jo.optString("d"));
								// An explicit JSON null or a missing "surl" skips this block. An
								// empty string reaches the isEmpty check and is also skipped.
								if(!jo.isNull("surl")){
									String url = jo.optString("surl");
									String surl = jo.optString("url");
									if (!TextUtils.isEmpty(url)) {
										Common.println("surl:::::::::::::::::::" + url);
										explanationUrl.setText(Html.fromHtml("马上用券  <font color=\"#2626FF\"> <u>"+url+"</u> </font>"));
										explanationUrl.setVisibility(View.VISIBLE);
										explanationUrl.setMovementMethod(LinkMovementMethod.getInstance());
										// A tap runs wfjAuth, which opens the authorised URL from
										// WFJ_AUTH rather than the text shown in the view.
										explanationUrl.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												wfjAuth();
											}
										});
									}
								}
								// 验证码 是否显示二维码(true/false) 失效日期
								qrText.setText("验证码:"
										+ Common.resolveString(4, jo
												.getString("v")));
								// Only an "sv" of 1 keeps the QR view visible. The bitmap is
								// created either way, at 200 by 200, from "v".
								boolean sv = jo.optInt("sv") == 1 ? true : false;
								if (!sv) {
									qr.setVisibility(View.GONE);
								}
								qr.setImageBitmap(new QRCode().create2DCode(
										jo.optString("v"), 200, 200));
								// "et" is reformatted through Common.formatDateTime to the
								// year/month/day hour:minute:second pattern.
								String et = Common.formatDateTime(jo.getString("et"), "yyyy/MM/dd HH:mm:ss");
								time.setText("有效期至:" + et);
								int st = jo.optInt("st");
								// An "st" of -1 shows the ic_use badge and 0 shows ic_exp. Any
								// other value leaves the right view as the layout defines it.
								if (st == -1) {
									right.setImageResource(R.drawable.ic_use);
									right.setVisibility(View.VISIBLE);
								} else if(st == 0) {
									right.setImageResource(R.drawable.ic_exp);
									right.setVisibility(View.VISIBLE);
								}
								String p = jo.optString("p");
								if(!TextUtils.isEmpty(p)){
									img.setTag(p);
									// The path is expanded by getFullImgURL to a 60 by 60 image
									// URL before it is downloaded.
									downLoadImg(p, 60, 60);
								}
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
						// Network errors also switch the loading view to its failed state for
						// retry.
						mLoadingView.setShowLoading(false);
					}
				});
	}

	/**
	 * 下载图片
	 */
	protected void downLoadImg(Object imgURL,int width,int height) {
		// A null path starts no thread, so the image keeps its layout default.
		if (imgURL != null){

			downUrl = imgURL.toString();
			downUrl = Common.getFullImgURL(downUrl, width, height, 1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Exceptions from the fetch are printed and no DOWN_IMG is sent, so the
						// image stays unchanged.
						downDrawable = ImageUtil
								.getDrawableFromUrl(downUrl);
						Message msg = new Message();
						msg.what = DOWN_IMG;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
}
