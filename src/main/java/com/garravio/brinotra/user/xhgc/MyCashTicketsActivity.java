/*
 * Shows the details of one coupon taken from the JSON string in the "json" extra. The "ct" extra
 * chooses the kind: 1 for a cash coupon, 2 for a raffle ticket. setMyCouponsInfo fills the large
 * ticket widget with the merchant, name, formatted code, QR image and expiry date, and fills the
 * explanation text. The back button finishes the screen; check_ticket opens
 * PreferentialDetailsActivityV3 with pid.
 */
package com.garravio.brinotra.user.xhgc;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV3;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.MyPreferentialTicketBig;
import com.garravio.brinotra.widget.header.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠卡券的详情
 */
public class MyCashTicketsActivity extends BaseActivity implements View.OnClickListener {
	private Header header;
	private int pid;

	private TextView explanationInfo;
	private TextView explanationUrl;
	private MyPreferentialTicketBig ticket;
	private Drawable drawable;
	private String weixin; // 微信
	private String sina; // 新浪微博
	private int spd;
	private String shareUrl; // 分享路径
	private final int GET_DETAILS = 1;

	private final int DOWN_IMG = 2;

	private int cid = 0;
	private int ct = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_ccash_tickets);
		Intent intent = getIntent();
		// Both extras default to -1 when absent, and then neither ct branch below matches.
		cid = intent.getIntExtra("cid", -1);
		ct = intent.getIntExtra("ct", -1);  //券类型：1 现金券，2 抽奖券
		Common.println("cid::::::::::::::::" + cid);
		getViews();
		setOnClickListener();
		// This must run after getViews(), because it writes into the views found there.
		setMyCouponsInfo(getIntent().getStringExtra("json"));
	}

	private void getViews() {
		ticket = (MyPreferentialTicketBig) findViewById(R.id.ticket);
		header = (Header) findViewById(R.id.header);
		explanationInfo = (TextView) findViewById(R.id.explanation_info);
		explanationUrl = (TextView) findViewById(R.id.explanation_url);
		// Both known types set the same title; any other ct leaves the header's default text.
		if (ct == 1) {
			header.setHeaderText("券详情");
		} else if (ct == 2) {
			 header.setHeaderText("券详情");
		}
		
	}

	private void setOnClickListener() {
		header.setLeftClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.new_back) {
			finish();
		} else if (id == R.id.check_ticket) {  //进入优惠详情
			Intent intent = new Intent(this,PreferentialDetailsActivityV3.class);
			intent.putExtra("pid", pid);
			startActivity(intent);
		}
	}
	
	/**
	 * 设置优惠劵信息
	 */
	protected void setMyCouponsInfo(String sjson) {
		try {
			JSONObject json = new JSONObject(sjson);
			ticket.setShopName(json.optString("mn"));
			// Only cash coupons get the price with a 元 suffix.
			if (ct == 1) {
				ticket.setTicketName(json.optString("pri")+"元");
			}
			explanationInfo.setText(json.optString("rma"));
			ticket.setTicketName(json.optString("zpn"));
			// getString throws if gc is missing, so the QR image and expiry date below are never
			// set in that case.
			ticket.setQrNumber("券号:" + Common.resolveString(4, json.getString("gc")));
			// The QR image encodes the raw gc value at 146 by 146.
			ticket.setTicketQrImg(new QRCode().create2DCode(json.optString("gc"), 146, 146));
			// The expiry date is shown as received; the raffle list adapter, by contrast,
			// reformats the same field.
			String et = json.getString("ed");
			ticket.setTicketTime("有效期至:" + et);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
