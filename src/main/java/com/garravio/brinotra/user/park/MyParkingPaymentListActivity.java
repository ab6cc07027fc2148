/*
 * onCreate asks LoadingView to load PARK_PAYMENT_LIST, and show maps each payment to a row of
 * place with plate, amount, time and state. Status 2 marks a payment as paid: its row reads as
 * paid with the invoice prompt, and a tap opens the invoice screen. Every other status reads as
 * unpaid, and taps on those rows are ignored. The list loads once per screen and is not reloaded
 * on return.
 */
package com.garravio.brinotra.user.park;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 停车缴费记录: the user's parking fee payments (from the user centre and after a fee is paid),
 * newest first. A paid one opens its invoice (MyParkingInvoiceActivity, the payment's id as
 * "plid").
 */
public class MyParkingPaymentListActivity extends BaseActivity implements View.OnClickListener {

	private LoadingView mLoadingView;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_parking_payment_list);
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText("缴费记录");
		header.setLeftClickListener(this);
		mListView = (ListView) findViewById(R.id.list);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.loadList(this, Constant.PARK_PAYMENT_LIST, new LoadingView.OnListLoadedListener() {
			@Override
			public void onListLoaded(JSONArray list) {
				show(list);
			}
		});
	}

	private void show(final JSONArray orders) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < orders.length(); i++) {
			JSONObject order = orders.optJSONObject(i);
			Map<String, String> row = new HashMap<String, String>();
			// Name and plate are joined by two spaces, e.g. n "P1" and cph "A123" give "P1  A123".
			row.put("n", order.optString("n") + "  " + order.optString("cph"));
			// The amount is shown in yuan, e.g. p "15" gives "缴费金额：15元".
			row.put("p", "缴费金额：" + order.optString("p") + "元");
			row.put("t", order.optString("ct"));
			row.put("s", order.optInt("s") == 2 ? "已支付 申请发票" : "未支付");
			rows.add(row);
		}
		mListView.setAdapter(new SimpleAdapter(this, rows, R.layout.my_parking_payment_item,
				new String[] { "n", "p", "t", "s" }, new int[] { R.id.name, R.id.price, R.id.time, R.id.state }));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject order = orders.optJSONObject(position);
				// Uses the same status test as the row label, so only rows shown as paid react to
				// a tap.
				if (order.optInt("s") == 2) {
					Intent intent = new Intent(MyParkingPaymentListActivity.this, MyParkingInvoiceActivity.class);
					// The invoice screen reads the payment's "oid" under the key "plid".
					intent.putExtra("plid", order.optInt("oid"));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
