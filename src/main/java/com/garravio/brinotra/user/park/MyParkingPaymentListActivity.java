package com.garravio.brinotra.user.park;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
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
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		getData();
	}

	private void getData() {
		mLoadingView.setShowLoading(true);
		WebAPI.getInstance(this).requestPost(Constant.PARK_PAYMENT_LIST, new HashMap<String, String>(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							if (CheckCallback.checkHttpResult(MyParkingPaymentListActivity.this, json) != 1) {
								mLoadingView.setShowLoading(false);
								return;
							}
							JSONArray orders = json.optJSONArray("d");
							if (orders == null || orders.length() == 0) {
								mLoadingView.setNoData();
								return;
							}
							mLoadingView.setVisibility(View.GONE);
							show(orders);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingView.setShowLoading(false);
					}
				});
	}

	private void show(final JSONArray orders) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < orders.length(); i++) {
			JSONObject order = orders.optJSONObject(i);
			Map<String, String> row = new HashMap<String, String>();
			row.put("n", order.optString("n") + "  " + order.optString("cph"));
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
				if (order.optInt("s") == 2) {
					Intent intent = new Intent(MyParkingPaymentListActivity.this, MyParkingInvoiceActivity.class);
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
