/*
 * build keeps the caller's list, adapter, parameter map and listener, and stacks a
 * PullToRefreshListView under a LoadingView in a FrameLayout. It wires the list's click, scroll
 * and touch events and then starts the first load. load records the page, marks a request as out
 * and posts it. Either onAnswer or onFailure then clears the loading flag, hides the footer and
 * ends the pull, so the fields page, loading and hasMore together decide when scrolling may ask
 * for more. The caller's list and map are changed in place, and one of the getView methods must
 * run before setNoData.
 */
package com.garravio.brinotra.widget.pull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list screen's body: requests a list from the server (POST with the caller's parameters, page
 * "pi" of "ps" rows), fills the caller's list and adapter from the answer's "d" array and hands
 * both back through onDataLoaded. Pulling down reloads page 1; scrolling to the end loads the
 * next page while pages come back full. A LoadingView covers the list while the first page
 * loads, and shows the failure (a tap retries) or the no-data message.
 */
public class PullToRefresh {

	public interface IPullToRefreshListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);

		/** Called after each answer with the whole answer and the list holding every row so far. */
		void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> list);
	}

	/** Touches on the list, and its return to the top. */
	public interface IScrollListener {
		void onTopListener();

		void onEventListener(MotionEvent event, boolean istop);
	}

	/**
	 * The number of rows in a page, and also the test for hasMore: a page with at least this many
	 * rows lets scrolling ask for the next one.
	 */
	static final int PAGE_SIZE = 10;

	protected Context context;
	private IScrollListener scrollListener;
	private String url, noData;
	private Map<String, String> params;
	private ArrayList<JSONObject> list;
	private BaseAdapter adapter;
	private IPullToRefreshListener listener;
	/**
	 * paging says whether pi and ps are sent. hasMore means the last page was full. loading means
	 * a request is out and blocks scroll loads. atTop records whether the list was at its top on
	 * the last scroll event.
	 */
	private boolean paging, hasMore, loading, atTop = true;
	/**
	 * The page last requested; onAnswer reads it to decide between replacing the rows and
	 * appending to them.
	 */
	private int page;
	private PullToRefreshListView pullView;
	private LoadingView loadingView;
	private View loadMore;

	public PullToRefresh(Context context) {
		this.context = context;
	}

	public void setScrollListener(IScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public View getView(String url, Map<String, String> params, ArrayList<JSONObject> list, BaseAdapter adapter,
			IPullToRefreshListener listener) {
		return getView(null, url, params, list, adapter, listener);
	}

	/** noData: the message shown when the first page is empty. */
	public View getView(String noData, String url, Map<String, String> params, ArrayList<JSONObject> list,
			BaseAdapter adapter, IPullToRefreshListener listener) {
		return build(noData, url, params, null, list, adapter, listener, true);
	}

	/** json: an answer already at hand (for example a cached one), shown as page 1 without a request. */
	public View getView(String url, Map<String, String> params, String json, ArrayList<JSONObject> list,
			BaseAdapter adapter, IPullToRefreshListener listener) {
		return build(null, url, params, json, list, adapter, listener, true);
	}

	/** One request for the whole list; pulling down repeats it. */
	public View getViewNoPaging(String url, Map<String, String> params, ArrayList<JSONObject> list,
			BaseAdapter adapter, IPullToRefreshListener listener) {
		return build(null, url, params, null, list, adapter, listener, false);
	}

	/** Shows the no-data message, for a caller that removed the last row. */
	public void setNoData() {
		// loadingView is created in build, so this needs a getView call first.
		if (noData == null) {
			loadingView.setNoData();
		} else {
			loadingView.setNoData(noData);
		}
	}

	private View build(String noData, String url, Map<String, String> params, String json,
			ArrayList<JSONObject> list, BaseAdapter adapter, IPullToRefreshListener listener, boolean paging) {
		this.noData = noData;
		this.url = url;
		this.params = params;
		this.list = list;
		this.adapter = adapter;
		this.listener = listener;
		this.paging = paging;
		FrameLayout root = new FrameLayout(context);
		root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		pullView = new PullToRefreshListView(context);
		loadingView = new LoadingView(context);
		root.addView(pullView);
		root.addView(loadingView);
		final ListView listView = pullView.getRefreshableView();
		View footer = LayoutInflater.from(context).inflate(R.layout.listview_footer, listView, false);
		loadMore = footer.findViewById(R.id.listview_footer_loadmoredata);
		// The footer cannot be selected. It holds the load-more view that is shown while a later
		// page loads.
		listView.addFooterView(footer, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// There is no list header, so the footer's position equals the list size, and
				// clicks on it never reach the caller.
				if (position < PullToRefresh.this.list.size()) {
					PullToRefresh.this.listener.onItemClick(parent, view, position, id);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// The list counts as at its top when position 0 is shown with its top edge not
				// above the list. An empty list also counts as at its top.
				boolean top = first == 0 && (view.getChildCount() == 0 || view.getChildAt(0).getTop() >= 0);
				// atTop starts true, so onTopListener fires only on a return to the top after
				// scrolling away, not on every scroll while the list stays there.
				if (top && !atTop && scrollListener != null) {
					scrollListener.onTopListener();
				}
				atTop = top;
				// total includes the footer. For example, with 10 rows the total is 11, and first
				// 3 with visible 8 reaches 11, so page 2 loads. The check visible > 0 skips calls
				// made before layout, and loading blocks a second request while one is out.
				if (hasMore && !loading && visible > 0 && first + visible >= total) {
					load(page + 1);
				}
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (scrollListener != null) {
					scrollListener.onEventListener(event, atTop);
				}
				return false;
			}
		});
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				load(1);
			}
		});
		loadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load(1);
			}
		});
		// A null or empty json means a normal first load. A cached answer that does not parse
		// falls back to a request.
		if (json == null || json.length() == 0) {
			load(1);
		} else {
			// page must be 1 before onAnswer, so that the cached rows replace the list instead of
			// being appended to it.
			page = 1;
			try {
				onAnswer(new JSONObject(json));
			} catch (JSONException e) {
				load(1);
			}
		}
		return root;
	}

	private void load(int page) {
		this.page = page;
		loading = true;
		// The loading cover shows only for page 1 on an empty list. A pull over existing rows
		// shows the pull label instead, and a later page shows the footer.
		if (page == 1 && list.isEmpty()) {
			loadingView.setShowLoading(true);
		} else if (page > 1) {
			loadMore.setVisibility(View.VISIBLE);
		}
		// pi and ps are written into the caller's own map, so that map carries the current page on
		// each request.
		if (paging) {
			params.put("pi", "" + page);
			params.put("ps", "" + PAGE_SIZE);
		}
		WebAPI.getInstance(context).requestPost(url, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					onAnswer(new JSONObject(response));
				} catch (JSONException e) {
					// An answer that is not JSON is handled the same way as a network error.
					onFailure(null);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onFailure(null);
			}
		});
	}

	private void onAnswer(JSONObject answer) {
		// A check result other than 1 takes the failure path with the answer, so that the server's
		// message can be shown.
		if (CheckCallback.checkHttpResult(context, answer) != 1) {
			onFailure(answer);
			return;
		}
		loading = false;
		loadMore.setVisibility(View.GONE);
		pullView.onRefreshComplete();
		// Page 1 replaces the rows; later pages append to them.
		if (page == 1) {
			list.clear();
		}
		int rows = addRows(answer, list);
		// For example, a page of 10 rows keeps hasMore true and a page of 7 ends the paging.
		// Without paging, hasMore is always false.
		hasMore = paging && rows >= PAGE_SIZE;
		adapter.notifyDataSetChanged();
		// After any successful answer, an empty list shows the no-data view; otherwise the cover
		// is hidden.
		if (list.isEmpty()) {
			setNoData();
		} else {
			loadingView.setVisibility(View.GONE);
		}
		// This call comes after the adapter is notified, so the caller sees the list as it is
		// displayed.
		listener.onDataLoaded(answer, list);
	}

	/** Adds the answer's rows to list and returns how many the answer held. */
	protected int addRows(JSONObject answer, ArrayList<JSONObject> list) {
		// Rows come from "d", and a missing array counts as zero rows. A subclass may change what
		// a page adds, but the number it returns still decides hasMore.
		JSONArray d = answer.optJSONArray("d");
		int n = d == null ? 0 : d.length();
		for (int i = 0; i < n; i++) {
			list.add(d.optJSONObject(i));
		}
		return n;
	}

	/**
	 * A failed page 1 with nothing shown yet gets the failure view; a failed later page stops the
	 * paging until the next pull.
	 */
	private void onFailure(JSONObject answer) {
		loading = false;
		// Clearing hasMore keeps the scroll listener from retrying straight away when the list is
		// still at its end.
		hasMore = false;
		loadMore.setVisibility(View.GONE);
		pullView.onRefreshComplete();
		// When rows are already shown, a failure changes nothing visible beyond ending the pull
		// and hiding the footer.
		if (list.isEmpty()) {
			String message = answer == null ? null : CheckCallback.getMessage(context, answer);
			// A network or parse failure passes no answer, and therefore no message. A null result
			// from CheckCallback.getMessage takes the same path as a missing message.
			if (message == null) {
				loadingView.setShowLoading(false);
			} else {
				loadingView.setMessage(message);
			}
		}
	}
}
