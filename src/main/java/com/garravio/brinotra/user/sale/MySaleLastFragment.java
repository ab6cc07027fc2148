/*
 * Shows a paged list of the user's sale orders of type 3, the third tab of MySaleMainActivity.
 * getList posts page pi of size ps, and setData appends the returned rows to the list shared with
 * MySaleAdapter. Stopping the scroll on the footer row raises pi and fetches the next page.
 * isLoading blocks a second request while one is pending, and an empty page sets hasMore to false,
 * which stops further loading. Tapping an unpaid row with a positive "oid" opens
 * MySaleDetailsActivity.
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

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MySaleLastFragment extends Fragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Inflated in onCreateView and searched in getViews, which runs later from onActivityCreated,
	 * so the view exists when the lookups happen.
	 */
	private View view;
	private LoadingView mLoadingView;
	private PullToRefreshListView mPullToRefreshListView;
	private Activity mActivity;

	private MySaleAdapter mAdapter;

	private View listviewFooter;
	private ListView mListView;
	private View loading;

	private final int GET_CUSTOMERS_LIST = 0;
	/**
	 * Updated by onScroll and compared in onScrollStateChanged with the footer's position.
	 */
	private int visibleLastIndex = 0;
	private List<JSONObject> list;

	/**
	 * Pages are 1-based. Only page 1 shows the full-page loading view and the "no data" message;
	 * later pages use the footer spinner.
	 */
	private int pi = 1;
	private int ps = 10;
	private boolean isLoading = false;
	private boolean hasMore = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_sale_list, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		getViews();
		setAdapter();
		getList();
	}

	private void getViews() {
		// Only the footer's load-more spinner is used; the round footer part is hidden.
		listviewFooter = LayoutInflater.from(mActivity).inflate(
				R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter)
				.setVisibility(View.GONE);
		loading = (LinearLayout) listviewFooter
				.findViewById(R.id.listview_footer_loadmoredata);

		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getList();
			}
		});

		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.addFooterView(listviewFooter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
	}

	private void setAdapter() {
		list = new ArrayList<JSONObject>();
		// The 3 given to the adapter matches the "t" value of 3 sent in getList.
		mAdapter = new MySaleAdapter(mActivity, list, 3);
		mListView.setAdapter(mAdapter);

	}

	private void setData(JSONObject obj) {
		int m = CheckCallback.checkHttpResult(mActivity, obj);

		if (m == 1) {
			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			// An empty page sets hasMore to false, and nothing shown here sets it back to true.
			// That message appears only when the very first page is empty.
			if (obj.optJSONArray("d").length() > 0) {
				for (int i = 0; i < obj.optJSONArray("d").length(); i++) {
					list.add(obj.optJSONArray("d").optJSONObject(i));
				}
				mAdapter.notifyDataSetChanged();
			} else {
				hasMore = false;
				if (pi == 1) {
					mLoadingView.setNoData("没有此类订单");
				}
			}
		} else if (m == -1) {
			mLoadingView.setShowLoading(false);
		} else if (m == -2) {
			mLoadingView.setMessage(CheckCallback.getMessage(mActivity, obj));
		}
	}

	private void getList() {
		if (pi == 1) {
			mLoadingView.setShowLoading(true);
		}
		// Set before the request and cleared in both callbacks, so onScrollStateChanged cannot
		// start a second page while one is pending.
		isLoading = true;

		Map<String, String> params = new HashMap<String, String>();
		params.put("pi", pi + "");
		params.put("ps", ps + "");
		params.put("t", "3");
		WebAPI.getInstance(mActivity).requestPost(
				Constant.SALE_GET_MY_ORDER, params, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						isLoading = false;
						Common.println(response);
						try {
							setData(new JSONObject(response));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					// A failed page hides the footer spinner and rolls back the page number.
					public void onErrorResponse(VolleyError arg0) {
						isLoading = false;
						loading.setVisibility(View.GONE);
						if (pi > 1) {
							pi--;
						} else {
							mLoadingView.setShowLoading(false);
						}
					};
				});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The footer row is counted in the list positions, so tapping it makes arg2 equal
		// list.size(); such positions are skipped.
		if (arg2 >= list.size()) {
			return;
		}
		JSONObject obj = list.get(arg2);
		int pay=obj.optInt("pay");
		// Only orders with pay 0 open the details screen; taps on other rows are ignored.
		if (pay==0) {
			int oid=obj.optInt("oid");
			if (oid > 0) {
				Intent i=new Intent(mActivity, MySaleDetailsActivity.class);
				i.putExtra("oid", oid);
				mActivity.startActivity(i);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastIndex equals the adapter's row count, which is the footer's position. With 10 rows
		// at positions 0 to 9, the footer sits at 10, so a stop with the last visible row at 10
		// loads page 2.
		int itemsLastIndex = mAdapter.getCount() - 1;
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && !isLoading && hasMore) {
			// An idle stop on the footer requests the next page unless a request is pending or
			// the last page was empty.
			pi++;
			getList();
			loading.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row, counting the footer.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
}
