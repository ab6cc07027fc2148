/*
 * Loads the mall's coupons into a pull-to-refresh list, ten per request. onActivityCreated sets up
 * the views and fetches page 1. Coming to rest on the footer row raises pageIndex and fetches the
 * next page. Pull-to-refresh resets to page 1 and sets downRefresh, so that answer replaces the
 * rows instead of adding to them. setList appends each page's "d" array to the shared list and
 * refreshes the adapter, and a tapped row opens the details screen with its "id".
 */
package com.garravio.brinotra.preferential;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefreshBase.OnRefreshListener;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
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
 * The old coupon tab, as ActivitiesFragment is for activities: pages of the mall's coupons with
 * pull-to-refresh and load-more on scroll; a tap opens PreferentialDetailsActivityV2.
 */
@SuppressLint("ValidFragment")
public class PreferentialFragment extends Fragment implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, OnRefreshListener {

	public interface Callback {
		public void startFragment();
	}

	private View view;
	private View loading;
	private LoadingView mLoadingView;
	private PullToRefreshListView mPullToRefreshListView;
	private PreferentialAdapterV2 mAdapter;
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private Callback callback;
	/**
	 * When false, the back button is hidden instead of wired. Only the two-argument constructor
	 * changes it.
	 */
	private boolean isShowBack = true;
	/**
	 * True while a pull-to-refresh request is pending. It makes the next good answer clear the
	 * list, and it is reset on success and on a network error.
	 */
	private boolean downRefresh = false;
	/**
	 * The 1-based page number, sent as "pi".
	 */
	private int pageIndex = 1;
	/**
	 * The index of the last visible row as counted by the ListView, footer included. onScroll
	 * keeps it up to date.
	 */
	private int visibleLastIndex = 0;

	public PreferentialFragment() {
	}

	public PreferentialFragment(Callback callback) {
		this.callback = callback;
	}

	public PreferentialFragment(boolean isShowBack, Callback callback) {
		this.isShowBack = isShowBack;
		this.callback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activities_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View footer = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer, null);
		// Only the load-more part of the footer is used, and it stays hidden until a next page is
		// requested.
		footer.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
		loading = footer.findViewById(R.id.listview_footer_loadmoredata);
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getList();
			}
		});
		View back = view.findViewById(R.id.new_back);
		if (isShowBack) {
			back.setOnClickListener(this);
		} else {
			back.setVisibility(View.INVISIBLE);
		}
		((TextView) view.findViewById(R.id.text)).setText("商场优惠");
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
		ListView listView = mPullToRefreshListView.getRefreshableView();
		listView.addFooterView(footer);
		mAdapter = new PreferentialAdapterV2(getActivity(), list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
		getList();
	}

	private void getList() {
		// The full-page loading view is shown only for a first load or a retry. Load-more and
		// pull-to-refresh have their own indicators.
		if (pageIndex == 1 && !downRefresh) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("pi", "" + pageIndex);
		// Ten items are asked for per page.
		map.put("ps", "10");
		WebAPI.getInstance(getActivity()).requestPost(Constant.GET_DISCOUNTLIST, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					setList(new JSONObject(response));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error the full-page view, the footer indicator and a pending
				// pull-to-refresh are all cleared.
				mLoadingView.setShowLoading(false);
				loading.setVisibility(View.GONE);
				if (downRefresh) {
					downRefresh = false;
					mPullToRefreshListView.onRefreshComplete();
				}
			}
		});
	}

	private void setList(JSONObject jObj) {
		loading.setVisibility(View.GONE);
		// Any result other than 1 stops here. The footer is already hidden and the loading view
		// stops spinning, but the rows are left unchanged.
		int m = CheckCallback.checkHttpResult(getActivity(), jObj);
		if (m != 1) {
			mLoadingView.setShowLoading(false);
			return;
		}
		mLoadingView.setVisibility(View.GONE);
		JSONArray d = jObj.optJSONArray("d");
		// The list is cleared only after a good answer, so a failed refresh keeps the old rows on
		// screen.
		if (downRefresh) {
			list.clear();
			downRefresh = false;
			mPullToRefreshListView.onRefreshComplete();
		}
		// A missing "d" array adds nothing. If the list is still empty after that, the no-data
		// view is shown.
		for (int i = 0; d != null && i < d.length(); i++) {
			list.add(d.optJSONObject(i));
		}
		if (list.isEmpty()) {
			mLoadingView.setNoData();
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			getActivity().finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// getItemAtPosition is used instead of the list so that the footer row fails the
		// instanceof check and is skipped.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof JSONObject) {
			Intent intent = new Intent(getActivity(), PreferentialDetailsActivityV2.class);
			intent.putExtra("pid", ((JSONObject) item).optInt("id"));
			startActivity(intent);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView v, int scrollState) {
		// The footer is the last row: stopping on it asks for the next page.
		if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == v.getCount() - 1) {
			// The page number is raised before the request is sent, and the footer indicator is
			// shown right after it.
			pageIndex++;
			getList();
			loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, with rows 5 to 12 visible, firstVisibleItem is 5 and visibleItemCount is 8,
		// so the index is 12.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onRefresh() {
		// downRefresh is set before the request so that setList replaces the rows instead of
		// appending page 1 to them.
		downRefresh = true;
		pageIndex = 1;
		getList();
	}
}
