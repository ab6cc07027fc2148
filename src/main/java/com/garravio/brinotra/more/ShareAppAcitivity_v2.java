/*
 * Fetches share texts and links from the GET_SHAREAPPDOCS endpoint when the screen is created,
 * draws a QR code from one of them and only then attaches click listeners to the eight share
 * buttons. Each button calls the inherited shareSNS with its own target constant and the same four
 * fetched strings. If the fetch fails or CheckCallback rejects it, no listeners are attached and
 * no QR code is drawn.
 */
package com.garravio.brinotra.more;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.fragment.HeaderFragment;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.sns.SNSFragmentActivity;
import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAppAcitivity_v2 extends SNSFragmentActivity implements View.OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shareapp_v2);
		initView();
		getShareAppDocs();
	}

	
	final int GET_SHAREAPPDOCS = 1;

	HeaderFragment headerFragment;
	TextView shareapp_weixin_v2, shareapp_weixinfriend_v2,
			shareapp_sina_v2, shareapp_tencent_v2, shareapp_email_v2,
			shareapp_sms_v2,shareAppQQ,shareAppZONE;
	ImageView shareapp_code_v2;
	/**
	 * Filled by setShareAppDocs from the keys "sr", "wr", "wu" and "au", then passed to every
	 * shareSNS call.
	 */
	String sina, weixin,weixinfriend,shareUrl,QQUrl;

	private void initView() {
		shareapp_weixin_v2 = (TextView) findViewById(R.id.shareapp_weixin_v2);
		shareapp_weixinfriend_v2 = (TextView) findViewById(R.id.shareapp_weixinfriend_v2);
		shareapp_sina_v2 = (TextView) findViewById(R.id.shareapp_sina_v2);
		shareapp_tencent_v2 = (TextView) findViewById(R.id.shareapp_tencent_v2);
		shareapp_code_v2 = (ImageView) findViewById(R.id.shareapp_code_v2);
		shareapp_email_v2 = (TextView) findViewById(R.id.shareapp_email_v2);
		shareapp_sms_v2 = (TextView) findViewById(R.id.shareapp_sms_v2);
		shareAppQQ = (TextView) findViewById(R.id.shareapp_qq_v2);
		shareAppZONE = (TextView) findViewById(R.id.shareapp_zone_v2);
		getHeaderFragment();
	}

	public void getHeaderFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// An existing header instance is reused; replace puts it into the title container under
		// the tag "header".
		if (headerFragment == null) {
			headerFragment = HeaderFragment.newInstance("分享APP给好友");
		}
		ft.replace(R.id.shareapp_title_v2, headerFragment,
				"header");
		ft.commit();
	}

	/**
	 * Sizes the first four share buttons as squares so that four items and five margins fill the
	 * screen width.
	 */
	public void initData() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int iWidth = metric.widthPixels;
		int iMarginWidth = Common.dip2px(this, 12);
		// Example: a width of 1080 px and a 36 px margin give (1080 - 180) / 4 = 225 px per item.
		int iItemWidth = (iWidth - iMarginWidth * 5) / 4;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iItemWidth, iItemWidth);
		// Only a right margin is set, so each item is followed by one gap.
		lp.setMargins(0,0, iMarginWidth, 0);
		shareapp_weixin_v2.setLayoutParams(lp);
		shareapp_weixinfriend_v2.setLayoutParams(lp);
		shareapp_sina_v2.setLayoutParams(lp);
		shareapp_tencent_v2.setLayoutParams(lp);
	}

	/**
	 * Sends no parameters; a network error is only logged, and the buttons then stay without
	 * listeners.
	 */
	private void getShareAppDocs() {
		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(this).requestPost(Constant.GET_SHAREAPPDOCS, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						setShareAppDocs(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
					}
				});
	}

	/**
	 * Messages delivered to this callback from the superclass are ignored.
	 */
	@Override
	public void getResult(Message msg) {
	}

	public void setShareAppDocs(String response) {
		try {
			JSONObject jsonObj = new JSONObject(response);
			// Only result code 1 fills the fields and turns the buttons on.
			if (CheckCallback.checkHttpResult(this, jsonObj) == 1) {
				sina = jsonObj.optString("sr");
				Common.println("url: "+Common.getSinaUrl(sina));
				String url = Common.getSinaUrl(sina);
				QRCode qr = new QRCode();
				// The QR code encodes the link that Common.getSinaUrl builds from "sr", drawn at
				// 300 by 300.
				shareapp_code_v2.setImageBitmap(qr.create2DCode(url, 300, 300));
				shareUrl=jsonObj.optString("wu");
				weixin=jsonObj.optString("wr");
				QQUrl = jsonObj.optString("au");

				// Listeners are attached here, after the strings are set, so no share can start
				// with empty fields.
				shareapp_weixin_v2.setOnClickListener(this);
				shareapp_weixinfriend_v2.setOnClickListener(this);
				shareapp_sina_v2.setOnClickListener(this);
				shareapp_tencent_v2.setOnClickListener(this);
				shareapp_email_v2.setOnClickListener(this);
				shareapp_sms_v2.setOnClickListener(this);
				shareAppQQ.setOnClickListener(this);
				shareAppZONE.setOnClickListener(this);
				Common.println("shareUrl:"+shareUrl);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View v) {
		// Every branch passes the same four strings and differs only in the target constant; the
		// first branch takes its constant from SNSUtil and the others from SNSFragmentActivity.
		if(v.getId()==R.id.shareapp_weixin_v2){
			//微信好友
			shareSNS(SNSUtil.WEIXIN, sina, weixin, shareUrl, QQUrl);
		}else if(v.getId()==R.id.shareapp_weixinfriend_v2){
			//微信朋友圈
			shareSNS(SNSFragmentActivity.WEIXIN_CIRCLE, sina, weixin, shareUrl, QQUrl);
		}else if(v.getId()==R.id.shareapp_sina_v2){
			//微博
			shareSNS(SNSFragmentActivity.SINA, sina, weixin, shareUrl, QQUrl);
		}else if(v.getId()==R.id.shareapp_tencent_v2){
			//腾讯微博
			shareSNS(SNSFragmentActivity.TENCENT, sina, weixin, shareUrl, QQUrl);
		}else if(v.getId()==R.id.shareapp_email_v2){
			//邮箱
			shareSNS(SNSFragmentActivity.EMAIL, sina, weixin, shareUrl, QQUrl);
		}else if(v.getId()==R.id.shareapp_sms_v2){
			//短信
			shareSNS(SNSFragmentActivity.SMS, sina, weixin, shareUrl, QQUrl);
		}else if (v.getId() == R.id.shareapp_qq_v2) {
			// QQ
			shareSNS(SNSFragmentActivity.QQ, sina, weixin, shareUrl, QQUrl);
		}else if (v.getId() == R.id.shareapp_zone_v2) {
			// QQ空间
			shareSNS(SNSFragmentActivity.QZONE, sina, weixin, shareUrl, QQUrl);
		}
	}
}
