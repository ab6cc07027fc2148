/*
 * Pages through the user's sale orders with t=1 and shows them in a pull-to-refresh list using
 * MySaleAdapter. getList posts pi and ps, and setData either appends the returned d array or, on
 * page one or a refresh, clears the list first. The refresh flag tells both paths whether a pull
 * gesture needs completing. Scrolling the footer into view advances pi, and a pull or payment
 * result resets it to 1. onActivityCreated must run getViews, setAdapter and getList in that
 * order, because each needs what the previous one set up.
 */
package com.garravio.brinotra.user.sale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.sale.SalePayActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MySaleWaitFragment extends Fragment implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {
	/**
	 * The footer's load-more row, shown while a next page is fetched and hidden when a successful
	 * response is handled.
	 */
	private View loading;
	private List<JSONObject> list;
	private View view;
	private Activity mActivity;
	private MySaleAdapter mAdapter;
	private LoadingView mLoadingView;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	/**
	 * True between a refresh request and its response, so the handlers know to call
	 * onRefreshComplete and replace the rows.
	 */
	private boolean refresh = false;
	private View listviewFooter;
	/**
	 * Adapter position of the last row on screen, updated by onScroll and compared with the
	 * footer's position in onScrollStateChanged.
	 */
	private int visibleLastIndex = 0;
	/**
	 * pi is the 1-based page number and ps the page size, both sent with each request.
	 */
	private int pi = 1;
	private int ps = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is kept because getViews looks up the loading page and the list inside
		// it later.
		view = inflater
				.inflate(R.layout.my_sale_list, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		getViews();
		setAdapter(-1);
		getList();
	}

	private void getViews() {
		listviewFooter = LayoutInflater.from(mActivity).inflate(
				R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter)
				.setVisibility(View.GONE);
		loading = (LinearLayout) listviewFooter
				.findViewById(R.id.listview_footer_loadmoredata);

		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getList();
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// The footer is added here, before setAdapter attaches the adapter to this list.
		mListView.addFooterView(listviewFooter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	private void setAdapter(int oid) {
		// A new empty list is handed to the adapter. setData later clears it in place with
		// removeAll, so the adapter keeps seeing the same object.
		list = new ArrayList<JSONObject>();
		mAdapter = new MySaleAdapter(mActivity, list, 1);
		mListView.setAdapter(mAdapter);
	}

	private void setData(JSONObject jsonObject) {
		// checkHttpResult codes: 1 means data to show, -1 stops the loading animation, and -2
		// shows the server's message. Other values change nothing.
		int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
		if (m == 1) {
			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			if (jsonObject.optJSONArray("d").length() > 0) {
				// Page one or a refresh replaces the old rows; later pages append. For example,
				// after two pages of 10, a pull sets pi=1, so the next response clears all 20 rows
				// before adding its own.
				if (refresh || pi == 1) {
					list.removeAll(list);
					mPullToRefreshListView.onRefreshComplete();
					refresh = false;
				}
				for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
					list.add(jsonObject.optJSONArray("d").optJSONObject(i));
				}
				mAdapter.notifyDataSetChanged();
			} else {
				if (refresh || pi == 1) {
					list.removeAll(list);
					mAdapter.notifyDataSetChanged();
					mPullToRefreshListView.onRefreshComplete();
					refresh = false;
				}
				// An empty page beyond the first leaves the rows untouched, and only page one
				// shows the no-orders message.
				if (pi == 1)
					mLoadingView.setNoData("没有此类订单");
			}
		} else if (m == -1) {
			mLoadingView.setShowLoading(false);
		} else if (m == -2) {
			mLoadingView.setMessage(CheckCallback.getMessage(mActivity,
					jsonObject));
		}
	}

	private void getList() {
		// The full-page loader appears only for a first load, not during a pull refresh, which has
		// its own indicator.
		if (pi == 1 && !refresh)
			mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("pi", pi + "");
		map.put("ps", ps + "");
		map.put("t", "1");
		WebAPI.getInstance(mActivity).requestPost(
				Constant.SALE_GET_MY_ORDER, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println(response);
						try {
							setData(new JSONObject(response));
						} catch (JSONException e) {
							// A body that is not valid JSON is only logged, leaving the list and
							// loading state as they were.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request ends the pull animation when refreshing, or hides the
						// first-page loader, then shows a network toast.
						if (refresh) {
							mPullToRefreshListView.onRefreshComplete();
							refresh = false;
						} else if (pi == 1) {
							mLoadingView.setShowLoading(false);
						}
						Toast.makeText(mActivity, "网络连接失败，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastIndex equals the adapter count, which is the footer's position. With 10 orders, rows
		// are 0–9 and the footer is 10, so stopping with position 10 on screen requests page pi+1.
		int itemsLastIndex = mAdapter.getCount() - 1;
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			pi++;
			getList();
			loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Positions at or past the list size, such as the footer row, are ignored.
		if (arg2 >= list.size())
			return;
		JSONObject jsonObject = list.get(arg2);
		// pay 0 means unpaid: an order with a positive oid opens SalePayActivity with its oid and
		// sid and waits for PAYMENT_OK. Any other pay value only shows a processing toast.
		int payStatus = jsonObject.optInt("pay");
		if (payStatus == 0) {
			int oid = jsonObject.optInt("oid");
			int sid = jsonObject.optInt("sid");
			if (oid > 0) {
				Intent intent = new Intent(mActivity, SalePayActivity.class);
				intent.putExtra("oid", oid);
				intent.putExtra("sid", sid);
				startActivityForResult(intent, PaymentV2.PAYMENT_OK);
			}
		} else {
			Toast.makeText(mActivity, "正在处理您的支付，请稍候", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	private void refresh() {
		// Setting the flag before getList makes the response clear the list and complete the pull
		// gesture.
		refresh = true;
		pi = 1;
		getList();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("requestCode:" + requestCode + ":resultCode:"
				+ resultCode);
		// Both a successful payment and result 5000 reload the list from page one through
		// refresh().
		if (PaymentV2.PAYMENT_OK == resultCode) {
			refresh();
		} else if (resultCode == 5000) {
			refresh();
		}
	}

}
