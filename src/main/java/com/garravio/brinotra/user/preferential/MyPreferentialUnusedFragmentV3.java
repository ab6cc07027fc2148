/*
 * Lists the user's unused promotion coupons inside a PullToRefresh view. The "ct" argument and a
 * fixed "t" of "1" are sent to PROMOTION_COUPON_LIST. Loaded rows are swapped into arrayList, and
 * tapping a row opens MyPreferentialDetailsActivityV3 with the row's "cid" and this fragment's ct.
 */
package com.garravio.brinotra.user.preferential;

import android.app.Activity;
import android.content.Intent;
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

public class MyPreferentialUnusedFragmentV3 extends Fragment {
	private Activity mActivity;
	private View view;
	private MyPreferentialAdapterV3 mAdapter;
	private LinearLayout lin;
	private ArrayList<JSONObject> arrayList;
	private int ct;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_preferential_unused_v3, null);
		// When the arguments lack "ct", the category sent to the server and to the detail screen
		// is 0.
		ct = getArguments().getInt("ct", 0);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are built here, not in onCreateView, because the adapter and PullToRefresh need
		// the activity.
		mActivity = getActivity();
		getViews();
	}

	private void getViews() {
		lin = (LinearLayout) view.findViewById(R.id.lin);
		arrayList = new ArrayList<JSONObject>();
		// The adapter gets mode 1, which matches the "t" of "1" sent for the unused list.
		mAdapter = new MyPreferentialAdapterV3(mActivity, arrayList, 1);
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", "1");
		map.put("ct", ct + "");
		View view = new PullToRefresh(mActivity).getView(
				Constant.PROMOTION_COUPON_LIST, map, arrayList, mAdapter,
				new PullToRefresh.IPullToRefreshListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The click indexes arrayList with the raw position. This relies on
						// onDataLoaded having replaced arrayList with the list that backs the
						// adapter's rows.
						JSONObject jsonObject = arrayList.get(position);
						Common.println("jsonObject:" + jsonObject);
						// A row without "cid" opens the detail screen with cid 0.
						int cid = jsonObject.optInt("cid");
						Intent intent = new Intent(mActivity,
								MyPreferentialDetailsActivityV3.class);
						intent.putExtra("cid", cid);
						intent.putExtra("ct", ct);
						startActivity(intent);
					}

					@Override
					public void onDataLoaded(JSONObject jsonObj,
							ArrayList<JSONObject> mArrayList) {
						// Only the reference is replaced. Later clicks read whatever list
						// PullToRefresh last passed in.
						arrayList = mArrayList;
					}

				});
		// The PullToRefresh view is added to the container on each call to getViews.
		lin.addView(view);
	}
}
