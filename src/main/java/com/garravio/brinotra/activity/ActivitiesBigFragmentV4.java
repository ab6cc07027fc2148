/*
 * Loads a paged JSON list into a pull-to-refresh ListView. getList posts page number, page size
 * and the hot flag, and setList appends the returned "d" array. Scrolling to the last row fetches
 * the next page, and pulling down reloads from page 1. The flags loading, noMore and downRefresh
 * coordinate these paths, and loadFailed undoes the page step when a request fails. Subclasses
 * change only the hooks: url, hot flag, title row, adapter and details class.
 */
package com.garravio.brinotra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First tab of ActivitiesMainFragmentV4: pages of the mall's hot activities as big cards, ended
 * ones last under a title row (an entry without "id"); a tap opens ActivitiesDetailsActivityV4.
 * The other lists of the V4 tabs extend it with their own request, adapter and details screen.
 */
public class ActivitiesBigFragmentV4 extends Fragment implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, OnRefreshListener {
	protected ArrayList<JSONObject> list = new ArrayList<JSONObject>();
	private BaseAdapter mAdapter;
	private View view;
	private LoadingView mLoadingView;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * The server pages are one-based. This index is advanced before a request and rolled back by
	 * loadFailed if the request fails.
	 */
	private int pageIndex = 1;
	/**
	 * Updated by onScroll, and compared with the row count to detect that the user has reached the
	 * bottom.
	 */
	private int visibleLastIndex = 0;
	/**
	 * True while a pull-down reload is in flight. It tells setList to replace the list instead of
	 * appending, and tells loadFailed to close the refresh header.
	 */
	private boolean downRefresh = false;
	/**
	 * Ensures that at most one title row is inserted across all pages, until a pull-down reload
	 * clears the list.
	 */
	private boolean hasTitle = false;
	/**
	 * Blocks a second page request while one is pending.
	 */
	private boolean loading = false;
	/**
	 * Set when a page comes back with no entries, which stops further scroll loading until the
	 * next pull-down reload.
	 */
	private boolean noMore = false;

	protected String getUrl() {
		return Constant.MALL_ACTIVITY_LIST;
	}

	/** Whether the list holds only the mall's hot entries. */
	protected boolean isHot() {
		return true;
	}

	/** Whether ended entries get the title row, which only the card adapters show. */
	protected boolean hasExpiredTitle() {
		return true;
	}

	protected BaseAdapter getAdapter(ArrayList<JSONObject> list) {
		return new ActivitiesBigAdapterV4(getActivity(), list);
	}

	protected Class<?> getDetailsClass() {
		return ActivitiesDetailsActivityV4.class;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activities_big_v4, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getList();
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
		ListView listView = mPullToRefreshListView.getRefreshableView();
		mAdapter = getAdapter(list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
		getList();
	}

	private void getList() {
		// The full-page loading view is shown only for the very first page. A pull-down reload
		// already shows its own header indicator.
		if (pageIndex == 1 && !downRefresh) {
			mLoadingView.setShowLoading(true);
		}
		loading = true;
		Map<String, String> map = new HashMap<String, String>();
		// Pages hold 10 entries, so page 3 asks for the entries from the 21st to the 30th.
		map.put("pi", "" + pageIndex);
		map.put("ps", "10");
		if (isHot()) {
			map.put("hot", "1");
		}
		WebAPI.getInstance(getActivity()).requestPost(getUrl(), map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				loading = false;
				try {
					setList(new JSONObject(response));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loading = false;
				loadFailed();
			}
		});
	}

	/**
	 * After a failure on page 2, for example, pageIndex drops back to 1, so the next scroll to the
	 * bottom asks for page 2 again.
	 */
	private void loadFailed() {
		mLoadingView.setShowLoading(false);
		if (downRefresh) {
			downRefresh = false;
			mPullToRefreshListView.onRefreshComplete();
		} else if (pageIndex > 1) {
			pageIndex--;
		}
	}

	private void setList(JSONObject jObj) {
		// Any result other than 1 is handled like a network failure.
		int m = CheckCallback.checkHttpResult(getActivity(), jObj);
		if (m != 1) {
			loadFailed();
			return;
		}
		mLoadingView.setVisibility(View.GONE);
		// The old rows are dropped only once the reload has succeeded, so a failed reload keeps
		// the list that is already shown.
		if (downRefresh) {
			list.clear();
			hasTitle = false;
			downRefresh = false;
			mPullToRefreshListView.onRefreshComplete();
		}
		JSONArray d = jObj.optJSONArray("d");
		// An empty or missing page ends scroll loading.
		if (d == null || d.length() == 0) {
			noMore = true;
		}
		for (int i = 0; d != null && i < d.length(); i++) {
			JSONObject item = d.optJSONObject(i);
			// The first entry with "pre" equal to 1 gets an empty object inserted before it as the
			// title row. For example, entries a (pre 0), b (pre 1) and c (pre 1) become a, title,
			// b, c.
			if (hasExpiredTitle() && !hasTitle && item.optInt("pre", 0) == 1) {
				list.add(new JSONObject());
				hasTitle = true;
			}
			list.add(item);
		}
		// Reached only when the first page, or a reload, is empty.
		if (list.isEmpty()) {
			mLoadingView.setNoData();
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// The title row has no "id", so it opens nothing, and rows whose item is not a JSONObject
		// are ignored as well.
		if (item instanceof JSONObject && ((JSONObject) item).optInt("id", -1) != -1) {
			Intent intent = new Intent(getActivity(), getDetailsClass());
			intent.putExtra("pid", ((JSONObject) item).optInt("id"));
			startActivity(intent);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView v, int scrollState) {
		// The next page is asked for when scrolling stops on the last row, unless one is loading
		// or the last page came back empty.
		if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == v.getCount() - 1 && !loading && !noMore) {
			pageIndex++;
			getList();
		}
	}

	@Override
	public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onRefresh() {
		// Resets paging so that the reload starts again from page 1, and re-enables scroll
		// loading.
		downRefresh = true;
		noMore = false;
		pageIndex = 1;
		getList();
	}
}
