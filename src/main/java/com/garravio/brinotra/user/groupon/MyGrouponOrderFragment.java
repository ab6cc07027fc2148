/*
 * Lists one type of groupon order with pull-to-refresh and runs the pay flow for unpaid ones. A
 * pay tap records the row in paying, fetches the shop's pay ways, and opens a chooser for request
 * 2222 through the host activity. The activity must then call payTypeResult, and forward
 * unionPayResult or baiduPayResult for those payments. A successful payment asks the server for
 * the order's status, then reloads the list and calls paid, which subclasses may override. Cancel
 * and refund results from the details screen (request 1000) also arrive through the activity.
 */
package com.garravio.brinotra.user.groupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.garravio.brinotra.data.PaymentData;
import com.garravio.brinotra.pay.GrouponPay;
import com.garravio.brinotra.pay.PaymentListActivityV2;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.pull.PullToRefresh;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的团购订单: the user's groupon orders of one type (1 unpaid, 2 paid; GET_CUSTOMERS_LIST "t").
 * A row opens the order's details; an unpaid row's pay button asks the shop's pay ways, lets the
 * user choose one (PaymentListActivityV2, answered through the activity as payTypeResult) and pays.
 */
@SuppressLint("ValidFragment")
public class MyGrouponOrderFragment extends Fragment {

	/**
	 * Sent as the t parameter and also passed to the adapter.
	 */
	private final int type;
	protected Activity activity;
	private FrameLayout lin;
	private ArrayList<JSONObject> list;
	private MyGrouponAdapter adapter;
	private GrouponPay grouponPay;
	/** The order whose pay button was tapped last. */
	private JSONObject paying;

	public MyGrouponOrderFragment(Context context, int type) {
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// An empty container; load swaps the pull list into it, so a reload replaces the old view.
		lin = new FrameLayout(inflater.getContext());
		return lin;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The activity is first available here, so GrouponPay and the first load wait until this
		// point.
		activity = getActivity();
		grouponPay = new GrouponPay(activity, new PaymentV2.IPaymentResultListener() {
			@Override
			public void paymentResult(int payType, boolean isPayOk, String oid) {
				if (isPayOk) {
					refreshStatus(oid);
				}
			}
		});
		load();
	}

	private void load() {
		list = new ArrayList<JSONObject>();
		adapter = new MyGrouponAdapter(activity, list, type, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's tag is read as the row index into list; the chosen row stays in
				// paying for the whole pay flow.
				paying = list.get(Integer.parseInt(v.getTag().toString()));
				getPayList();
			}
		});
		Map<String, String> map = new HashMap<String, String>();
		// The type goes as text, for example "2" for paid orders.
		map.put("t", "" + type);
		lin.removeAllViews();
		lin.addView(new PullToRefresh(activity).getView(Constant.GET_CUSTOMERS_LIST, map, list, adapter,
				new PullToRefresh.IPullToRefreshListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(activity, MyGrouponDetailsActivityV2.class);
						intent.putExtra("oid", list.get(position).optInt("oid"));
						intent.putExtra("sid", list.get(position).optInt("sid"));
						activity.startActivityForResult(intent, 1000);
					}

					@Override
					public void onDataLoaded(JSONObject result, ArrayList<JSONObject> loaded) {
						// list follows the rows last loaded, so row taps and the pay button's
						// index read current data.
						list = loaded;
					}
				}));
	}

	private void getPayList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", "" + paying.optInt("sid"));
		map.put("pt", "3");
		WebAPI.getInstance(activity).requestPost(Constant.GET_PAYTYPE, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (CheckCallback.checkHttpResult(activity, json) == 1) {
						// The d array is handed to the chooser as JSON text.
						choosePayWay(json.optJSONArray("d"));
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

	/** Lets the user choose one of the pay ways; the choice comes back as payTypeResult. */
	protected void choosePayWay(JSONArray payWays) {
		Intent intent = new Intent(activity, PaymentListActivityV2.class);
		intent.putExtra("data", payWays.toString());
		activity.startActivityForResult(intent, 2222);
	}

	/** 去支付: pays the chosen order the way the user chose. */
	public void payTypeResult() {
		// PaymentData holds the chosen type as a string. A non-numeric value would throw
		// NumberFormatException here.
		pay(Integer.parseInt(PaymentData.getPaymentType(activity)));
	}

	protected void pay(int payType) {
		Common.uploadBehavior(activity, UserActions.UserActionEnum.GrouponOrderPay, getClass().getName());
		// All payment fields come from the row in paying, so a pay tap must come before this call.
		grouponPay.payment(paying.optInt("oid"), paying.optString("up"), paying.optString("c"), paying.optString("mb"),
				paying.optString("gid"), payType);
	}

	private void refreshStatus(String oid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid);
		WebAPI.getInstance(activity).requestPost(Constant.GROUPON_REFRESH_STATUS, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (CheckCallback.checkHttpResult(activity, json) == 1) {
						// The list reloads whether or not the order is paid; paid learns which
						// case applies from gs equal to 1.
						load();
						paid(json.optInt("gs") == 1);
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

	/** After a payment the list shows the orders anew; status is true when the order is now paid. */
	protected void paid(boolean status) {
	}

	/** 取消订单: the cancelled order ("oid") leaves the list. */
	public void cancleOrderResult(Intent data) {
		// Without data or an oid extra, the oid is -1.
		int oid = data == null ? -1 : data.getIntExtra("oid", -1);
		// Walking backwards keeps indexes valid while removing, and every row with that oid is
		// removed, not just the first.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).optInt("oid") == oid) {
				list.remove(i);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** 申请退款: the refunded order's vouchers changed, so the list is loaded anew. */
	public void refundResult(Intent data) {
		load();
	}

	public void unionPayResult(Intent data) {
		grouponPay.unionPayResult(data);
	}

	public void baiduPayResult(Intent data) {
		grouponPay.baiduPayResult(data);
	}
}
