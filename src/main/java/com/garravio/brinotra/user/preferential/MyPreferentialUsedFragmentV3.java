/*
 * Shows the user's coupons in the used or expired category inside a pull-to-refresh list.
 * onCreateView inflates the layout and reads "ct" from the arguments, and onActivityCreated then
 * calls getViews, which needs both of those. getViews builds the request map, hands it with the
 * list and adapter to PullToRefresh, and adds the view it returns to the container. The callback
 * swaps in the list the loader reports, and item clicks read from that list.
 */
package com.garravio.brinotra.user.preferential;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的优惠 优惠券 V3
 * 
 */
public class MyPreferentialUsedFragmentV3 extends Fragment {
	private View view;
	
	private int ct;
	
	private Activity mActivity;
	private LinearLayout lin;
	
	private ArrayList<JSONObject> arrayList;
	private MyPreferentialAdapterV3 mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_preferential_used_v3, null);
		// getArguments() must return a bundle, so the fragment has to be created with arguments; a
		// missing "ct" key gives 0.
		ct = getArguments().getInt("ct", 0);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		getViews();
	}
	
	private void getViews(){
		lin = (LinearLayout) view.findViewById(R.id.lin);
		
		arrayList = new ArrayList<JSONObject>();
		// The adapter is given the same list that PullToRefresh fills, so rows added there reach
		// the adapter.
		mAdapter = new MyPreferentialAdapterV3(mActivity, arrayList, 2);
		
		Map<String, String> map = new HashMap<String, String>();
		//查询券类别：已使用\失效券
		map.put("t", "2");
		// ct is sent as a string along with t, which selects the used or expired category.
		map.put("ct", ct + "");
		
		PullToRefresh requestAsyncHttp = new PullToRefresh(mActivity);
		View pullToRefreshView = requestAsyncHttp.getView(Constant.PROMOTION_COUPON_LIST, map, arrayList, mAdapter, new PullToRefresh.IPullToRefreshListener() {

			@Override
			public void onDataLoaded(JSONObject json,
					ArrayList<JSONObject> arrayList) {
				// Keeps the field pointing at the list the loader last reported, so onItemClick
				// indexes the same rows the loader filled.
				MyPreferentialUsedFragmentV3.this.arrayList = arrayList;
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				JSONObject jsonObject = MyPreferentialUsedFragmentV3.this.arrayList.get(position);
				Common.println("jsonObject:" + jsonObject);
			}
		});
		lin.addView(pullToRefreshView);
	}
}
