/*
 * Loads the refund details of one voucher by POSTing the "cid" and "oid" extras, then fills seven
 * text views from the answer's "d" object. The LoadingView covers the page until the server
 * reports success. On a server-side error it shows the server's message. On a network error it
 * only stops the spinner, so its fail click can call getData again.
 */
package com.garravio.brinotra.user.groupon;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 退款详情: the refund of one voucher ("cid" of order "oid"): its state, amount, reason and times. */
public class MyRefundDetailsActivity extends BaseActivity {

	private LoadingView mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_refund_details);
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText("退款详情");
		header.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retry reruns the same request with the same intent extras.
				getData();
			}
		});
		getData();
	}

	private void getData() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		// A missing extra is sent as "0".
		map.put("cid", "" + getIntent().getIntExtra("cid", 0));
		map.put("oid", "" + getIntent().getIntExtra("oid", 0));
		WebAPI.getInstance(this).requestPost(Constant.REFUND_DETAILS, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Only a result of 1 counts as success; anything else keeps the LoadingView
					// up, showing the message.
					if (CheckCallback.checkHttpResult(MyRefundDetailsActivity.this, json) == 1) {
						mLoadingView.setVisibility(View.GONE);
						JSONObject d = json.getJSONObject("d");
						setText(R.id.refund_details_name, d.optString("gn"));
						// The unit price arrives as text and is shown after the yuan sign, e.g.
						// "12.50" becomes "￥12.50".
						setText(R.id.refund_details_price, "￥" + d.optString("up"));
						setText(R.id.refund_details_code, d.optString("v"));
						// The state is shown as the server names it, not mapped locally.
						setText(R.id.refund_details_status, d.optString("pn"));
						setText(R.id.refund_details_reason, d.optString("r"));
						setText(R.id.refund_details_apply_time, d.optString("rat"));
						setText(R.id.refund_details_done_time, d.optString("rst"));
					} else {
						mLoadingView.setMessage(CheckCallback.getMessage(MyRefundDetailsActivity.this, json));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only the spinner stops; the LoadingView stays in place, so its fail click can
				// retry.
				mLoadingView.setShowLoading(false);
			}
		});
	}

	/**
	 * Every id passed here must be a TextView in my_refund_details.
	 */
	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}
}
