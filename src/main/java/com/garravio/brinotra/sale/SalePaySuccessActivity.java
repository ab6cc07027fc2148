/*
 * Runs two chained POSTs for one order. The status request decides which of the paid and unpaid
 * view groups is visible, then starts the details request, which fills in the name, the amount and
 * the voucher row. Both requests go through post, which sends only "oid", drives the shared
 * LoadingView and passes the parsed JSON on only when the result check gives 1. The refresh button
 * repeats the whole chain.
 */
package com.garravio.brinotra.sale;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.user.sale.MySaleTicketsListActivity;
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

/**
 * 特卖支付结果页: after a payment the order ("oid", a numeric string) is asked for its state
 * (SALE_REFRESH_ORDER_STATUS, "gs" 1 paid); a paid order shows its voucher, an unpaid one a
 * refresh button.
 */
public class SalePaySuccessActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read once in onCreate and sent as the only parameter of every request.
	 */
	private String oid;
	private LoadingView loadingPage;
	private LinearLayout ticketsLin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupon_pay_success);
		oid = getIntent().getStringExtra("oid");
		Header header = (Header) findViewById(R.id.groupon_pay_success_header);
		header.setHeaderText("交易详情");
		header.setLeftClickListener(this);
		loadingPage = (LoadingView) findViewById(R.id.groupon_pay_success_loadingpage);
		ticketsLin = (LinearLayout) findViewById(R.id.groupon_pay_success_tickets_list_lin);
		findViewById(R.id.groupon_pay_success_check_all_tickets_button).setOnClickListener(this);
		findViewById(R.id.groupon_pay_success_refresh_button).setOnClickListener(this);
		getOrderStatus();
	}

	/**
	 * Shows the loading state first. A result of 1 hides the loading page and calls listener; any
	 * other result leaves the page in place showing CheckCallback's message. A network error only
	 * stops the spinner, and a response that cannot be parsed is printed and leaves the page
	 * loading.
	 */
	private void post(String url, final Response.Listener<JSONObject> listener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid);
		loadingPage.setShowLoading(true);
		WebAPI.getInstance(this).requestPost(url, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (CheckCallback.checkHttpResult(SalePaySuccessActivity.this, json) == 1) {
						loadingPage.setVisibility(View.GONE);
						listener.onResponse(json);
					} else {
						loadingPage.setMessage(CheckCallback.getMessage(SalePaySuccessActivity.this, json));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingPage.setShowLoading(false);
			}
		});
	}

	private void getOrderStatus() {
		post(Constant.SALE_REFRESH_ORDER_STATUS, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				// Only a "gs" of 1 counts as paid; a missing "gs" reads as 0 and so counts as
				// unpaid.
				boolean paid = json.optInt("gs") == 1;
				int[] yes = {R.id.groupon_pay_success_yes, R.id.groupon_pay_success_tickets_list_lin,
						R.id.groupon_pay_success_check_all_tickets_button, R.id.groupon_pay_success_tickets,
						R.id.groupon_pay_success_yes_msg};
				int[] no = {R.id.groupon_pay_success_no, R.id.groupon_pay_success_no_msg,
						R.id.groupon_pay_success_refresh_button};
				// The two groups always take opposite visibility, so exactly one of the paid and
				// unpaid layouts shows.
				for (int id : yes) {
					findViewById(id).setVisibility(paid ? View.VISIBLE : View.GONE);
				}
				for (int id : no) {
					findViewById(id).setVisibility(paid ? View.GONE : View.VISIBLE);
				}
				// Details are fetched only after the status, because whether a voucher row gets
				// built depends on paid.
				getOrderData(paid);
			}
		});
	}

	private void getOrderData(final boolean paid) {
		post(Constant.SALE_ORDER_DETAILS, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				JSONObject d = json.optJSONObject("d");
				((TextView) findViewById(R.id.groupon_pay_success_goods_name_text)).setText(d.optString("n"));
				((TextView) findViewById(R.id.groupon_pay_success_actual_money_text)).setText("¥" + d.optString("tp"));
				// Cleared first so that repeated refreshes do not stack up voucher rows.
				ticketsLin.removeAllViews();
				JSONObject cd = d.optJSONObject("cd");
				// At most one voucher row is built, from the "cd" object: "vn" goes in the number
				// text and "v" in the name text. No row is built when the order is unpaid or "cd"
				// is absent.
				if (paid && cd != null) {
					View ticket = LayoutInflater.from(SalePaySuccessActivity.this)
							.inflate(R.layout.groupon_pay_success_ticket_item, null);
					((TextView) ticket.findViewById(R.id.groupon_pay_success_ticket_item_name_num_text))
							.setText(cd.optString("vn"));
					((TextView) ticket.findViewById(R.id.groupon_pay_success_ticket_item_name_text))
							.setText(cd.optString("v"));
					ticketsLin.addView(ticket);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The tickets button opens the voucher list and closes this screen. Any click other than
		// the two buttons, such as the header's left button, just closes the screen.
		if (v.getId() == R.id.groupon_pay_success_check_all_tickets_button) {
			startActivity(new Intent(this, MySaleTicketsListActivity.class));
			finish();
		} else if (v.getId() == R.id.groupon_pay_success_refresh_button) {
			getOrderStatus();
		} else {
			finish();
		}
	}
}
