/*
 * Shows the user's orders of category t=2 as a paged list using MySaleAdapter. onActivityCreated
 * runs getViews, setAdapter and getList in that order, because setData writes into the list and
 * adapter. Scrolling to the footer raises pi and fetches the next page, and a pull refresh resets
 * pi to 1. Responses pass through CheckCallback.checkHttpResult, and the flags refresh and pi
 * decide whether rows are replaced or appended. Tapping a row that is not in payment opens
 * MySaleDetailsActivity with its "oid".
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

/**
 * 我的订单
 */
public class MySaleAlreadyFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener{
	private View view;
	
	private Activity mActivity;

	private List<JSONObject> list;
	private MySaleAdapter mAdapter;

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private View listviewFooter;
	private View loading;
	private LoadingView mLoadingView;
	
	/**
	 * True while a pull refresh is in flight, and cleared once the refresh indicator is stopped.
	 */
	private boolean refresh = false;
	/**
	 * Updated by onScroll and compared with the footer position in onScrollStateChanged.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	
	/**
	 * pi is the 1-based page number and ps is the page size, both sent with every request.
	 */
	private int pi = 1;
	private int ps = 10;
	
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
	
	private void getViews(){
		listviewFooter = LayoutInflater.from(mActivity).inflate(
				R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(
				View.GONE);
		// This footer view is shown while a next page loads and hidden when a response or error
		// arrives.
		loading = (LinearLayout) listviewFooter.findViewById(R.id.listview_footer_loadmoredata);
		
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		// Retry requests the current pi again.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getList();
			}
		});
		
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// The footer is added before setAdapter runs, which older ListView versions require.
		mListView.addFooterView(listviewFooter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}
	
	private void setAdapter(){
		list = new ArrayList<JSONObject>();
		mAdapter = new MySaleAdapter(mActivity, list, 2);
		mListView.setAdapter(mAdapter);
	}
	
	private void setData(JSONObject data){
		// Only results 1, -1 and -2 change the page; any other value just falls through to the
		// refresh check below.
		int m = CheckCallback.checkHttpResult(mActivity, data);
		if(m == 1){
			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			if(data.optJSONArray("d").length() > 0){
				if(refresh || pi == 1){
					// The first page or a pull refresh clears old rows, but only when the new page
					// has data; an empty refresh leaves the old rows.
					list.removeAll(list);
					mPullToRefreshListView.onRefreshComplete();
					refresh = false;
				}
				
				// New rows are appended, so page 2 with 10 rows after a first page of 10 leaves 20
				// rows.
				for(int i = 0;i < data.optJSONArray("d").length();i++){
					list.add(data.optJSONArray("d").optJSONObject(i));
				}
				mAdapter.notifyDataSetChanged();
			} else if(pi == 1){
				mLoadingView.setNoData("没有此类订单");
			}
		} else if(m == -1){
			mLoadingView.setShowLoading(false);
		} else if(m == -2){
			mLoadingView.setMessage(CheckCallback.getMessage(
					mActivity, data));
		}
		// Stops the refresh indicator even when the result was not 1 or the page was empty.
		if(refresh){
			mPullToRefreshListView.onRefreshComplete();
			refresh = false;
		}
	}
	
	/**
	 * 获取列表
	 */
	private void getList(){
		// The full-page loader appears only for the first load, since a pull refresh already shows
		// its own header.
		if(pi == 1 && !refresh){
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> map = new HashMap<String, String>();
		//查看第几页
		map.put("pi", pi + "");
		//显示多少条数据
		map.put("ps", ps + "");
		//查询订单类别
		map.put("t", "2");
		WebAPI.getInstance(mActivity).requestPost(Constant.SALE_GET_MY_ORDER, map, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println(response);
						try {
							// If the body is not valid JSON, the stack trace is printed and
							// nothing on screen changes.
							setData(new JSONObject(response));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loading.setVisibility(View.GONE);
						// On error, a refresh stops its indicator and a first page hides the
						// loader. A later page steps pi back, so the next scroll to the footer
						// asks for the same page again.
						if(refresh){
							mPullToRefreshListView.onRefreshComplete();
							refresh = false;
						} else if(pi == 1){
							mLoadingView.setShowLoading(false);
						} else {
							pi--;
						}
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer sits right after the last row, at index getCount(). With 10 rows, the footer
		// is index 10, and stopping while it is the last visible item raises pi to 2.
		int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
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
		// Index of the last visible item; first 5 with 6 visible gives 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// A tap on the footer, or any position past the data, is ignored.
		if(position >= list.size()){
			return;
		}
		final JSONObject jsonObject = list.get(position);
		int payStatus = jsonObject.optInt("pay");
		// Only rows with pay 0 (including a missing "pay") and a positive "oid" open the details
		// screen.
		if(payStatus == 0){
			int oid = jsonObject.optInt("oid");
			if(oid > 0){
				Intent intent = new Intent(mActivity, MySaleDetailsActivity.class);
				intent.putExtra("oid", oid);
				mActivity.startActivity(intent);
			}
		}
	}
	
	@Override
	public void onRefresh() {
		// Refresh resets pi, so it reloads page 1 and clears the list.
		refresh = true;
		pi = 1;
		getList();
	}
}
