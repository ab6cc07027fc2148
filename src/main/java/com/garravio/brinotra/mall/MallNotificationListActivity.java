/*
 * Shows the mall notification list page by page, ten rows at a time, and opens the detail screen
 * for a tapped row. getNotificationList posts the 1-based page index pi and page size ps, and
 * getResult appends each returned object to mData, the same JSONArray the adapter renders. A
 * scroll listener asks for page pi + 1 once the list comes to rest with the footer row in view,
 * unless noMoreData was set by a short or empty page. The footer row switches between a loading
 * child and a no-more-data child, and the full-page loading view is used only for the first page.
 */
package com.garravio.brinotra.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallNotificationListActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout btnBack;
	private TextView txtTitle;
	private ListView mListView;
	private LoadingView mLoadingView;
	public View listview_footer;
	public View listview_footer_loading, listview_footer_nodata,
			listview_footer_roundfooter;
	private MallNotificationListAdapter mAdapter;
	/**
	 * Passed to the adapter by reference, so appending here and calling notifyDataSetChanged is
	 * how new rows appear; it is never cleared in this class.
	 */
	private JSONArray mData;

	private final int GET_NOTIFICATION = 1;

	/**
	 * Page 1 is the first request; the scroll listener raises it before each further load and
	 * getResult lowers it again when that page comes back empty.
	 */
	private int pi = 1;
	private int ps = 10;

	/**
	 * Once true, scrolling to the footer no longer starts a request; this class never sets it back
	 * to false.
	 */
	private boolean noMoreData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_notificationlist);
		setupViews();
		getNotificationList(true);

	}

	protected void setupViews() {
		btnBack = (LinearLayout) findViewById(R.id.new_back);
		txtTitle = (TextView) findViewById(R.id.text);
		txtTitle.setText("商场通知");

		listview_footer = LayoutInflater.from(this).inflate(
				R.layout.listview_footer, null);
		listview_footer_loading = listview_footer
				.findViewById(R.id.listview_footer_loadmoredata);
		listview_footer_nodata = listview_footer
				.findViewById(R.id.listview_footer_nomoredata);
		listview_footer_roundfooter = listview_footer
				.findViewById(R.id.listview_footer_roundfooter);
		// Only the loading and no-more-data children of the footer are switched later; this one
		// stays hidden.
		listview_footer_roundfooter.setVisibility(View.GONE);

		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);

		mListView = (ListView) findViewById(R.id.notification_list);
		mData = new JSONArray();
		mAdapter = new MallNotificationListAdapter(this, mData,
				R.layout.mall_notificationlist_item, mListView);
		// Adding the footer as not selectable keeps taps on it from reaching the item click
		// listener, so every clicked position is a real row in mData.
		mListView.addFooterView(listview_footer, null, false);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// The list has no header views, so the clicked position is the same index in
					// mData.
					JSONObject model = mData.getJSONObject(position);
					Intent intent = new Intent(MallNotificationListActivity.this,MallNotificationDetailsActivity.class);
					intent.putExtra("nid", model.getInt("id"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Updated by onScroll and read when scrolling stops, so it holds the index of the last
			// row on screen at that moment.
			int visibleLastIndex = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemsLastIndex = mAdapter.getCount() - 1;
				// visibleLastIndex counts the footer row, so the last reachable index is one past
				// the last item. For example, 10 items give itemsLastIndex 9 and lastIndex 10, so
				// the match is on the footer row.
				int lastIndex = itemsLastIndex + 1;
				// Loads more only when scrolling has fully stopped on the footer, so a fling past
				// the end starts at most one request.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex && !noMoreData) {
					// Advanced before the request; if that page comes back empty, getResult steps
					// it back.
					pi += 1;
					getNotificationList(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, firstVisibleItem 3 with 8 rows visible gives index 10.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
		btnBack.setOnClickListener(this);
	}

	/**
	 * 获取商场通知列表
	 */
	@SuppressWarnings("deprecation")
	protected void getNotificationList(boolean refresh) {
		// The first page uses the full-screen loading view and later pages use the footer spinner.
		if (pi == 1) {
			mLoadingView.setShowLoading(true);
		} else {
			showFooterLoading(true);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("pi", "" + pi);
		map.put("ps", "" + ps);
		WebAPI.getInstance(this).requestPost(Constant.GET_NOTIFICATIONLIST,
				map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						getResult(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only logged, so the footer or loading view keeps showing its spinner.
						Common.println("error:" + error.getMessage());
					}
				});
	}

	/**
	 * 分析数据
	 * 
	 * @param response
	 */
	@SuppressWarnings("deprecation")
	protected void getResult(String response) {
		try {
			JSONObject jObj = new JSONObject(response);
			int status = jObj.getInt("m");
			if (status == 1) {
				JSONArray arr = jObj.getJSONArray("d");
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						mData.put(arr.getJSONObject(i));
					}
					mAdapter.notifyDataSetChanged();
					// A page shorter than ps is the last one, so 7 rows with ps 10 set noMoreData.
					if (arr.length() < ps)
						noMoreData = true;
				} else {
					noMoreData = true;
					// Stepping back keeps pi on the last page that returned rows.
					if (pi > 1)
						pi -= 1;
				}
				// After every successful reply the footer shows its no-more-data child in place of
				// the spinner.
				showFooterLoading(false);
				if (pi == 1 && mData.length() == 0) {

					// An empty first page switches the loading view to its no-data state instead
					// of hiding it.
					mLoadingView.setNoData();
				} else {
					mLoadingView.setVisibility(View.GONE);
				}
			} else {

				// A non-1 status takes the loading view out of its spinner state, even when the
				// request was for a later page.
				mLoadingView.setShowLoading(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示读取loading
	 * 
	 * @param show
	 */
	public void showFooterLoading(boolean show) {
		// Forces the footer visible and then shows exactly one of its two children.
		listview_footer.setVisibility(View.VISIBLE);
		if (show) {
			listview_footer_loading.setVisibility(View.VISIBLE);
			listview_footer_nodata.setVisibility(View.GONE);
		} else {
			listview_footer_loading.setVisibility(View.GONE);
			listview_footer_nodata.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
