/*
 * Two independent loads fill the screen. getMember POSTs JOYCITY_MEMBER once and writes the card
 * number, grade and points into the card views. A PullToRefresh list over VIP_GIFT_LIST fills the
 * lin container through MemberRightListAdapter. Neither load waits on the other, and a failed
 * member request leaves the card views as the layout has them.
 */
package com.garravio.brinotra.shdyc.user.member;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mall 42's member card package (its user centre's "my card", "type" 1): the member's card
 * (JOYCITY_MEMBER: number "cn", grade "ct", points "p") above the rights its points buy (the
 * card's gift list, MemberRightListAdapter).
 */
public class MemberCardPackageActivity extends BaseActivity implements View.OnClickListener {

	private TextView cardNumber;
	private TextView cardRating;
	private TextView score;
	/**
	 * Holds the rows the PullToRefresh view fills; tapping a row does nothing.
	 */
	private ArrayList<JSONObject> arrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_card);
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText("会员卡包");
		header.setLeftClickListener(this);
		cardNumber = (TextView) findViewById(R.id.card_number);
		cardRating = (TextView) findViewById(R.id.card_rating);
		score = (TextView) findViewById(R.id.score);
		// Started before the list is built; its response only touches the three card views.
		getMember();
		arrayList = new ArrayList<JSONObject>();
		View view = new PullToRefresh(this).getView(Constant.VIP_GIFT_LIST, new HashMap<String, String>(), arrayList,
				new MemberRightListAdapter(this, arrayList), new PullToRefresh.IPullToRefreshListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					}

					@Override
					public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> list) {
						arrayList = list;
					}
				});
		((LinearLayout) findViewById(R.id.lin)).addView(view);
	}

	private void getMember() {
		WebAPI.getInstance(this).requestPost(Constant.JOYCITY_MEMBER, new HashMap<String, String>(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (CheckCallback.checkHttpResult(MemberCardPackageActivity.this, jsonObject) == 1) {
						// For example, cn "8801", ct "Gold" and p "120" show as No.8801, Gold and
						// 120积分.
						JSONObject d = jsonObject.optJSONObject("d");
						cardNumber.setText("No." + d.optString("cn"));
						cardRating.setText(d.optString("ct"));
						score.setText(d.optString("p") + "积分");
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

	@Override
	public void onClick(View v) {
		// new_back closes the screen; other ids are ignored.
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
