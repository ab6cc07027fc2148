/*
 * Shows a paged list of malls for one city, lets the user switch city, and hands the chosen mall
 * back to the caller. onCreate reads the city and coordinates from the launching Intent, builds
 * the views and adapter, then requests page 1. getMallList posts the page, page size, city and,
 * when set, the coordinates, and then replaces or extends mArrayList, the list the adapter reads.
 * Scrolling to the footer row while idle requests the next page until the list reaches the
 * server's total count. Tapping a row stores its id through MallData and finishes with result
 * MALL_LIST, and a city change from the picker reloads from page 1.
 */
package com.garravio.brinotra.mall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.city.CityListActivity;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallListActivityV2 extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	public final int GET_MALLLIST = 0x0001;
	/**
	 * Result code set when a mall is picked, for the caller's onActivityResult to compare against.
	 */
	public static final int MALL_LIST = 500;

	private LinearLayout back;
	private LinearLayout share;
	private TextView right_text;
	private TextView text;
	private ImageView right_img;

	public ListView mlistView;
	public MallListAdapterV2 mAdapter;
	public LoadingView mLoadingView;
	private View listviewFooter;
	private View loading;
	/**
	 * A value of "-1" in either lng or lat means no coordinates, and getMallList then leaves both
	 * out of the request.
	 */
	private String lng = "-1";
	private String lat = "-1";
	/**
	 * Adapter position of the last row on screen, footer included; onScroll writes it and
	 * onScrollStateChanged compares it.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Total mall count from the server; while it is 0, before the first successful reply, the
	 * scroll check never asks for another page.
	 */
	private int datasize = 0;
	/**
	 * True while a request is in flight, so the scroll listener cannot start a second one.
	 */
	private boolean isLoading = false;
	/**
	 * Page numbers start at 1; page 1 shows the full-screen loading view and replaces the list
	 * instead of appending to it.
	 */
	public int pageIndex = 1;
	public int pageSize = 10;

	/**
	 * The same list object is handed to mAdapter, so rows added here appear after
	 * notifyDataSetChanged.
	 */
	private List<JSONObject> mArrayList;

	private String city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_list_v2);
		city = getIntent().getStringExtra("city");
		lng = getIntent().getStringExtra("lng");
		lat = getIntent().getStringExtra("lat");
		String recentCurrentMid = null;
		if (TextUtils.isEmpty(recentCurrentMid)
				|| TextUtils.isEmpty(recentCurrentMid)) {
			lng = "-1";
			lat = "-1";
		}
		getViews();
		setOnClickListener();
		setAdapter();
		getMallList();
	}

	private void getViews() {
		// The footer becomes one extra row after the adapter's items, so its position equals
		// mArrayList.size(); onItemClick and onScrollStateChanged depend on that.
		listviewFooter = LayoutInflater.from(this).inflate(
				R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter)
				.setVisibility(View.GONE);
		loading = (LinearLayout) listviewFooter
				.findViewById(R.id.listview_footer_loadmoredata);
		mlistView = (ListView) findViewById(R.id.list);
		mlistView.addFooterView(listviewFooter);

		back = (LinearLayout) findViewById(R.id.new_back);
		share = (LinearLayout) findViewById(R.id.new_share);
		right_text = (TextView) findViewById(R.id.right_text);
		text = (TextView) findViewById(R.id.text);
		right_img = (ImageView) findViewById(R.id.right_img);

		share.setVisibility(View.VISIBLE);
		right_img.setVisibility(View.GONE);
		right_text.setVisibility(View.VISIBLE);
		right_text.setText("切换城市");

		if (TextUtils.isEmpty(city)) {
			text.setText("商场选择");
		} else {
			text.setText(city + "商场选择");
		}

		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// Retrying after a failed load sends the current pageIndex again.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMallList();
			}
		});
	}

	private void setOnClickListener() {
		back.setOnClickListener(this);
		share.setOnClickListener(this);
		mlistView.setOnItemClickListener(this);
		mlistView.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			Intent intentBin = new Intent(this, CityListActivity.class);
			intentBin.putExtra("city", city);
			startActivityForResult(intentBin, 1000);
		}
	}

	private void setAdapter() {
		mArrayList = new ArrayList<JSONObject>();
		mAdapter = new MallListAdapterV2(mArrayList, this);
		mlistView.setAdapter(mAdapter);
	}

	public void getMallList() {
		if (pageIndex == 1) {
			mLoadingView.setShowLoading(true);
		}
		isLoading = true;
		// replace removes every 市 in the name, so the server gets the city without that character.
		if (!TextUtils.isEmpty(city)) {
			city = city.replace("市", "");
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("pi", "" + pageIndex);
		map.put("ps", "" + pageSize);
		map.put("c", city);
		// Coordinates are sent only when both are set; a single "-1" drops both.
		if (!lng.equals("-1") && !lat.equals("-1")) {
			map.put("lng", "" + lng);
			map.put("lat", "" + lat);
		}

		WebAPI.getInstance(this).requestPost(Constant.GET_MALL_LISTT_V2, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						isLoading = false;
						try {
							JSONObject jObj = new JSONObject(response);
							// checkHttpResult decides the outcome: 1 is handled as success, -1
							// only hides the loading view, and any other value changes nothing on
							// screen.
							int rt = CheckCallback.checkHttpResult(
									MallListActivityV2.this, jObj);
							if (rt == 1) {
								mLoadingView.setVisibility(View.GONE);
								// Total count from the server; paging stops once the list holds
								// this many items.
								datasize = jObj.optInt("c");
								loading.setVisibility(View.GONE);
								JSONArray listData = jObj.getJSONArray("d");
								// An empty page after page 1 leaves the list as it was.
								if (listData.length() > 0) {
									if (pageIndex == 1) {
										// removeAll on itself empties the list, so page 1, first
										// load or after a city change, replaces the old rows.
										mArrayList.removeAll(mArrayList);
									}

									for (int i = 0; i < listData.length(); i++) {
										mArrayList.add(listData
												.optJSONObject(i));
									}

									mAdapter.notifyDataSetChanged();
								} else {
									// Only an empty first page shows the no-data view.
									if (pageIndex == 1
											&& listData.length() == 0) {
										mLoadingView.setNoData();
									}
								}
							} else if (rt == -1) {
								mLoadingView.setShowLoading(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Clears the busy flag; the list and pageIndex stay as they were.
						isLoading = false;
						Common.println("error:" + error.getMessage());
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		// With 10 items the footer sits at position 10; if onScroll saw first=4 and count=7,
		// visibleLastIndex is 10, and page 2 is requested when fewer than datasize items are held.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && !isLoading
				&& mArrayList.size() < datasize) {
			// pageIndex is advanced before the call so getMallList asks for the next page.
			pageIndex++;
			getMallList();
			loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example first=4 and count=7 gives 10, the footer row when 10 items are loaded.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// A position at or past the list size is the footer row, which has no data behind it.
		if (arg2 >= mArrayList.size()) {
			return;
		}
		JSONObject jObject = mArrayList.get(arg2);
		if (jObject != null) {
			String mid = jObject.optString("id");
			// The chosen id goes through MallData instead of the result Intent.
			MallData.setMid(this, mid);
			setResult(MALL_LIST);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1000 after the city picker triggers a reload, and the new city is read from
		// MallData rather than from the returned Intent.
		if (resultCode == 1000) {
			city = MallData.getCity(this);
			text.setText(city + "商场选择");
			// Resetting to page 1 makes the reply replace the old city's rows.
			pageIndex = 1;
			getMallList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
