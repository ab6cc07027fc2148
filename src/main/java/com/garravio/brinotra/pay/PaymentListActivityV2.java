/*
 * Lets the user pick a pay way from the list the caller passes in. onCreate parses the "data"
 * extra into the adapter and marks the row whose type equals the stored one. A tap writes only
 * that row's "pt" through PaymentData, then answers RESULT and closes.
 */
package com.garravio.brinotra.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.PaymentData;
import com.garravio.brinotra.widget.header.Header;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 选择支付方式: lists the pay ways its caller hands in ("data", a JSON array of {pt, pn}) with the
 * one chosen before marked; a tap stores the way (PaymentData) and answers RESULT, after which the
 * caller reads it back through PaymentUtil.
 */
public class PaymentListActivityV2 extends BaseActivity {

	/** The result code the callers check for a chosen way. */
	public static final int RESULT = 2222;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_list_v2);
		((Header) findViewById(R.id.header)).setHeaderText("选择支付方式");
		JSONArray payWays;
		try {
			// A missing or malformed "data" extra falls into the catch, and the screen shows an
			// empty list instead of failing.
			payWays = new JSONArray(getIntent().getStringExtra("data"));
		} catch (JSONException | NullPointerException e) {
			payWays = new JSONArray();
		}
		final PayWayListAdapter adapter = new PayWayListAdapter(this, payWays);
		try {
			// The stored type is text. When it does not parse as an int, for example when nothing
			// has been stored yet, -1 is passed as the chosen type.
			adapter.setChoosedType(Integer.parseInt(PaymentData.getPaymentType(this)));
		} catch (NumberFormatException e) {
			adapter.setChoosedType(-1);
		}
		ListView list = (ListView) findViewById(R.id.payment_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only "pt" is kept, and the caller finds the full entry again with
				// PaymentUtil.getSelectPayment.
				PaymentData.setPaymentType(PaymentListActivityV2.this, adapter.getItem(position).optString("pt"));
				setResult(RESULT);
				finish();
			}
		});
	}
}
