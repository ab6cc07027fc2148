/*
 * Shows the user's coupons in a list with two tabs, one identified by type "1" and the other by
 * whatever tag the second tab view carries, each with its own row list and page counter. getList
 * posts the current tab and its page to the coupon endpoint, getResult puts the returned "d" array
 * into that tab's list and rebuilds the adapter, and reaching the footer row while scrolling bumps
 * the counter and asks for the next page. Tapping a tab either fetches it, when its list is empty,
 * or shows its kept rows again. A response or error for a tab that is no longer current is not
 * shown, and that tab's page counter is stepped back.
 */
package com.garravio.brinotra.user.preferential;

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

public class MyPreferentialActivityV2 extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {
	public final int GET_MYCOUPONS = 1;

	/**
	 * Spinner inside the list footer, shown while a further page loads and hidden when a response
	 * or a current-tab error arrives.
	 */
	private View loading;
	/**
	 * Footer row added below the items; its position equals the item count, which both onItemClick
	 * and onScrollStateChanged rely on.
	 */
	private View listviewFooter;
	public ListView mListView;
	public MyPreferentialAdapterV2 mAdapter;
	public LinearLayout back;
	public TextView txtTitle, textNew, textOld;
	/**
	 * Rows of the first tab, kept across tab switches so that switching back does not refetch
	 * them.
	 */
	private List<JSONObject> newList;
	private List<JSONObject> oldList;
	private LoadingView mLoadingView;

	/**
	 * Current tab; "1" selects newList and newPi everywhere, and any other value selects oldList
	 * and oldPi.
	 */
	private String type = "1";
	/**
	 * Index of the last row on screen, footer included, refreshed by onScroll.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Next page to ask for on each tab, starting at 1; page 1 means a fresh load that replaces the
	 * tab's rows.
	 */
	private int newPi = 1;
	private int oldPi = 1;
	/**
	 * Rows asked for per page, sent as "ps".
	 */
	private int ps = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_mycoupons_v2);
		getViews();
		setOnClickListener();
		getList();
		newList = new ArrayList<JSONObject>();
		oldList = new ArrayList<JSONObject>();
	}

	public void getViews() {
		// The footer comes from its own layout and only its load-more part is used; the round
		// footer part is hidden.
		listviewFooter = LayoutInflater.from(this).inflate(
				R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter)
				.setVisibility(View.GONE);
		loading = (LinearLayout) listviewFooter
				.findViewById(R.id.listview_footer_loadmoredata);
		mLoadingView = (LoadingView) this.findViewById(R.id.loadingpage);
		// Tapping the failed-load page retries the current tab at its current page.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getList();
			}
		});
		mListView = (ListView) findViewById(R.id.mycoupons_list);
		mListView.addFooterView(listviewFooter);
		back = (LinearLayout) findViewById(R.id.new_back);
		txtTitle = (TextView) findViewById(R.id.text);
		textNew = (TextView) findViewById(R.id.text_new);
		textOld = (TextView) findViewById(R.id.text_old);
		txtTitle.setText("我的优惠券");
	}

	/**
	 * Reloads the current tab from its first page whenever the activity comes back to the
	 * foreground.
	 */
	protected void onRestart() {
		super.onRestart();
		// Only the visible tab is reset, so the other tab keeps its rows and page counter.
		if (type.equals("1")) {
			newPi = 1;
		} else {
			oldPi = 1;
		}
		getList();
	}

	private void setOnClickListener() {
		back.setOnClickListener(this);
		textNew.setOnClickListener(this);
		textOld.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
	}

	private void setAdapter() {
		if (type.equals("1")) {
			mAdapter = new MyPreferentialAdapterV2(this, newList);
		} else {
			mAdapter = new MyPreferentialAdapterV2(this, oldList);
		}
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Handles a response for whichever tab is current when it arrives. A non-empty "d" array
	 * replaces the active list when its page counter is 1 and is appended to it otherwise. An
	 * empty array leaves the list as it is and shows the no-data text only when the page counter
	 * is 1.
	 */
	public void getResult(String result) {
		try {
			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			JSONObject jsonObject = new JSONObject(result);
			// The result code comes from CheckCallback: 1 means usable data, -1 turns the loading
			// page off, and any other code changes nothing here.
			int resultCode = CheckCallback.checkHttpResult(this, jsonObject);
			if (resultCode == 1) {
				JSONArray listData = jsonObject.getJSONArray("d");
				if (listData.length() > 0) {
					if (type.equals("1")) {
						if (newPi == 1) {
							// removeAll with the list itself empties it, so page 1 replaces the
							// old rows while later pages append to them.
							newList.removeAll(newList);
						}
					} else {
						if (oldPi == 1) {
							oldList.removeAll(oldList);
						}
					}
					for (int i = 0; i < listData.length(); i++) {
						JSONObject item = listData.optJSONObject(i);
						if (type.equals("1")) {
							newList.add(item);
						} else {
							oldList.add(item);
						}
					}
					// A new adapter is built after every page so the list shows the merged rows of
					// the active tab.
					setAdapter();
				} else {
					if (type.equals("1")) {
						if (newPi == 1) {
							mLoadingView.setNoData("暂无优惠券数据");
						}
					} else {
						if (oldPi == 1) {
							mLoadingView.setNoData("暂无优惠券数据");
						}
					}
				}
			} else if (resultCode == -1) {
				mLoadingView.setShowLoading(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.text_new) {
			setTextInfo(R.id.text_new);
			// type is taken from the tapped view's tag, so the first tab's tag has to be "1" for
			// the rest of the class to treat it as the first tab.
			type = v.getTag().toString();
			// An empty list means this tab has no rows yet, so it is fetched at its current page;
			// otherwise the kept rows are shown again without a request.
			if (newList != null && newList.size() == 0) {
				getList();
			} else {
				mLoadingView.setVisibility(View.GONE);
				mAdapter = new MyPreferentialAdapterV2(this, newList);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
		} else if (v.getId() == R.id.text_old) {
			type = v.getTag().toString();
			setTextInfo(R.id.text_old);
			if (oldList != null && oldList.size() == 0) {
				getList();
			} else {
				mLoadingView.setVisibility(View.GONE);
				mAdapter = new MyPreferentialAdapterV2(this, oldList);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 设置文字切换
	 * 
	 * @param id
	 */
	private void setTextInfo(int id) {
		if (id == R.id.text_new) {
			textNew.setTextColor(getResources().getColor(R.color.white_text));
			textNew.setBackgroundResource(R.drawable.ic_red_left_radius);
			textOld.setTextColor(getResources().getColor(R.color.red_text));
			textOld.setBackgroundResource(R.drawable.ic_app_bg_right_radius);
		}

		if (id == R.id.text_old) {
			textOld.setTextColor(getResources().getColor(R.color.white_text));
			textOld.setBackgroundResource(R.drawable.ic_red_right_radius);
			textNew.setTextColor(getResources().getColor(R.color.red_text));
			textNew.setBackgroundResource(R.drawable.ic_app_bg_left_radius);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject model = null;
		// Positions at or beyond the row count belong to the footer and are ignored.
		if (position >= (type.equals("1") ? newList.size() : oldList.size())) {
			return;
		}
		if (type.equals("1")) {
			// 未使用
			model = newList.get(position);
		} else {
			// 已使用
			model = oldList.get(position);
		}
		Common.println("model:" + model);
			Intent intent = new Intent(this,
					MyPreferentialDetailsActivityV2.class);
			// Only the coupon's "id" is passed on, as "tid"; a missing id becomes 0 through
			// optInt.
			intent.putExtra("tid", model.optInt("id"));
			startActivity(intent);

	}

	/**
	 * 获取优惠券列表
	 */
	public void getList() {
		// The full-page loading view is shown only for page 1; later pages use the footer spinner
		// that the scroll handler turns on.
		if (type.equals("1")) {
			if (newPi == 1) {
				mLoadingView.setShowLoading(true);
			}
		} else {
			if (oldPi == 1) {
				mLoadingView.setShowLoading(true);
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", "" + type);
		if (type.equals("1")) {
			map.put("pi", "" + newPi);
		} else {
			map.put("pi", "" + oldPi);
		}
		map.put("ps", "" + ps);
		// The tab and page are captured now so the callbacks can tell whether the user switched
		// tabs while the request was pending.
		final String reqType = type;
		final int reqPi = type.equals("1") ? newPi : oldPi;
		WebAPI.getInstance(this).requestPost(Constant.MY_COUPONS, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (reqType.equals(type)) {
							getResult(response);
						} else {
							// The answer belongs to a tab no longer shown, so it is dropped and
							// that tab's counter rolled back so the same page is asked for again
							// later.
							revertPage(reqType, reqPi);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
						if (reqType.equals(type)) {
							loading.setVisibility(View.GONE);
							if (reqPi == 1) {
								mLoadingView.setShowLoading(false);
							}
						}
						// Every failed request is rolled back, whether or not its tab is still
						// current.
						revertPage(reqType, reqPi);
					}
				});
	}

	private void revertPage(String reqType, int reqPi) {
		// Page 1 is never rolled back. Example: the first tab scrolls to page 3, the user switches
		// tabs before the answer arrives, and newPi goes back to 2, so the next scroll on that tab
		// asks for page 3 again.
		if (reqPi > 1) {
			if (reqType.equals("1")) {
				newPi = reqPi - 1;
			} else {
				oldPi = reqPi - 1;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastIndex ends up equal to the item count, which is the footer's position.
		int itemsLastIndex = mAdapter.getCount() - 1;
		int lastIndex = itemsLastIndex + 1;

		// A new page is requested only once scrolling stops with the footer as the last visible
		// row. Example: 10 items put the footer at 10; with rows 3 to 10 visible, onScroll sets
		// visibleLastIndex to 3 + 8 - 1 = 10, so the next page loads.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			if (type.equals("1")) {
				newPi++;
			} else {
				oldPi++;
			}
			getList();
			loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

}
