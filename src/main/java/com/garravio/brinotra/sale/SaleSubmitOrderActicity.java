/*
 * Shows the order summary from the "data" extra and prefills the buyer's name and phone from
 * UserData. On submit it validates them with CheckParams and POSTs pid, spid, count, name and
 * phone. Only a result of 1 moves on: SalePayActivity gets the response's "oid" and the sale's
 * "sid", and this screen closes. Other results and network errors leave the screen as it is.
 */
package com.garravio.brinotra.sale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单: the flash-sale choice from the details ("data": pid, sid, n, count, spid, cp, s, c, desc)
 * with the buyer's name and phone. Submitting buys and locks the items (GET_SALE_DETAILS_LOCK) and
 * opens the new unpaid order's payment (SalePayActivity).
 */
public class SaleSubmitOrderActicity extends BaseActivity implements View.OnClickListener {

	private JSONObject data;
	private MyEditText nameEdit, phoneEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_submit_order);
		try {
			data = new JSONObject(getIntent().getStringExtra("data"));
		} catch (JSONException e) {
			// An extra that is not valid JSON leaves an empty object, so every opt read below
			// yields its default (empty text, or 0).
			data = new JSONObject();
		}
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText("确认订单");
		header.setLeftClickListener(this);
		int count = data.optInt("count");
		double price = data.optDouble("cp");
		setText(R.id.sale_submit_name, data.optString("n"));
		// Size and colour are joined by a space, and trim drops that space when either is empty;
		// for example "L" and "" give "L".
		setText(R.id.sale_submit_specification, (data.optString("s") + " " + data.optString("c")).trim());
		setText(R.id.sale_submit_price, "￥" + data.optString("cp"));
		setText(R.id.sale_submit_count, "" + count);
		// The raw double product is passed as text to Common.decimalPlace with 2 places. For
		// example, cp 19.9 and count 3 multiply to 59.699999999999996 before that call.
		setText(R.id.sale_submit_total, "￥" + Common.decimalPlace("" + price * count, 2));
		setText(R.id.sale_submit_desc, data.optString("desc"));
		nameEdit = (MyEditText) findViewById(R.id.sale_submit_user_name);
		phoneEdit = (MyEditText) findViewById(R.id.sale_submit_phone);
		nameEdit.setText(UserData.getUserName(this));
		phoneEdit.setText(UserData.getUserPhone(this));
		findViewById(R.id.sale_submit_button).setOnClickListener(this);
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	@Override
	public void onClick(View v) {
		// Every click whose id is not new_back is handled as the submit button.
		if (v.getId() == R.id.new_back) {
			finish();
			return;
		}
		CheckParams params = new CheckParams(this);
		String name = nameEdit.getText().toString(), phone = phoneEdit.getText().toString();
		// The name is checked before the phone, and each check also gets its edit view. A failed
		// check stops here without sending any request.
		if (!params.isName(name, nameEdit) || !params.isPhone(phone, phoneEdit)) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", data.optString("pid"));
		map.put("spid", data.optString("spid"));
		// The quantity is sent under "c" as the text of "count", for example "3".
		map.put("c", data.optString("count"));
		map.put("un", name);
		map.put("mb", phone);
		WebAPI.getInstance(this).requestPost(Constant.GET_SALE_DETAILS_LOCK, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (CheckCallback.checkHttpResult(SaleSubmitOrderActicity.this, json) == 1) {
						Intent intent = new Intent(SaleSubmitOrderActicity.this, SalePayActivity.class);
						// The new order is identified by the order id from this response, not by
						// anything in data.
						intent.putExtra("oid", json.optInt("oid"));
						intent.putExtra("sid", data.optInt("sid"));
						startActivity(intent);
						finish();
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
}
