/*
 * Builds one inflated row for each shop in the JSON text passed as slArray and stacks the rows in
 * a LinearLayout, with no adapter and no recycling. Each row's listeners capture that row's own
 * shop object, so every tap acts on the shop its row was built for.
 */
package com.garravio.brinotra.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.shop.ShopDetailsActivityV4;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.header.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 适用商户: every shop of a groupon ("slArray", the details' shop list as JSON text), in the rows
 * the details show its first shop in; a row opens the shop, its phone calls it.
 */
public class GrouponAppropriateShopListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupon_appropriate_shop_list);
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText("适用商户");
		header.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout lin = (LinearLayout) findViewById(R.id.groupon_shop_list_lin);
		JSONArray shops;
		try {
			shops = new JSONArray(getIntent().getStringExtra("slArray"));
		} catch (JSONException | NullPointerException e) {
			shops = new JSONArray();
		}
		for (int i = 0; i < shops.length(); i++) {
			final JSONObject shop = shops.optJSONObject(i);
			// The name is shown as sn(mn); for example, sn "A" and mn "B" give "A(B)".
			View row = LayoutInflater.from(this).inflate(R.layout.groupon_details_shopitem, null);
			((TextView) row.findViewById(R.id.groupon_details_shopitem_name))
					.setText(String.format("%s(%s)", shop.optString("sn"), shop.optString("mn")));
			TextView floor = (TextView) row.findViewById(R.id.groupon_details_shopitem_floor);
			floor.setText(shop.optString("f"));
			// The floor and phone views are hidden when their field is empty or absent, since
			// optString returns "" in both cases.
			floor.setVisibility(TextUtils.isEmpty(shop.optString("f")) ? View.GONE : View.VISIBLE);
			View phone = row.findViewById(R.id.groupon_details_shopitem_phone_img);
			phone.setVisibility(TextUtils.isEmpty(shop.optString("tel")) ? View.GONE : View.VISIBLE);
			phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Common.callPhone(shop.optString("tel"), GrouponAppropriateShopListActivity.this);
				}
			});
			row.findViewById(R.id.groupon_details_shopitem_shop).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GrouponAppropriateShopListActivity.this, ShopDetailsActivityV4.class);
					// The shop is passed to the details screen as the int extra sid, and a missing
					// id gives 0.
					intent.putExtra("sid", shop.optInt("id"));
					startActivity(intent);
				}
			});
			lin.addView(row);
		}
	}
}
