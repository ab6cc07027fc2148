/*
 * Lists the gifts of one category, gcid, taken from the fragment arguments, in a pull-to-refresh
 * list loaded from the mall gift-list endpoint. Tapping a points gift (t 0) opens the exchange
 * detail through the host activity's startActivityForResult, so the result reaches the activity,
 * which rebuilds this fragment. Tapping an item with t 1 opens a web view on a lottery page. The
 * arguments must carry gcid before the fragment is created, since onCreateView reads them.
 */
package com.garravio.brinotra.vipcard;

import android.annotation.SuppressLint;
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
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallVipPointsExchangeFragment extends Fragment {
	private Activity mActivity;
	/**
	 * Stays 0 until onCreateView reads the value from the arguments.
	 */
	private int gcid = 0;
	private View view;
	private LinearLayout lin;

	private MallVipPointsExchangeAdapterV2 mAdapter;
	private ArrayList<JSONObject> arrayList;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mall_vip_points_exchange_fra, null);
		// getArguments returns null when no bundle was set, so the creator must supply one;
		// MallVipPointsExchangeListActivityV2 does this in setFragment.
		gcid = getArguments().getInt("gcid");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		getViews();
	}

	private void getViews() {
		lin = (LinearLayout) view.findViewById(R.id.lin);

		arrayList = new ArrayList<JSONObject>();
		mAdapter = new MallVipPointsExchangeAdapterV2(mActivity, arrayList);

		Map<String, String> map = new HashMap<String, String>();
		// The category id is sent as a string request parameter.
		map.put("gcid", gcid + "");
		View view = new PullToRefresh(mActivity).getView(
				Constant.GET_MALL_GIFT_LIST, map, arrayList, mAdapter,
				new PullToRefresh.IPullToRefreshListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
				 		JSONObject jsonObject = arrayList.get(arg2);
						Common.println("jsonObject:" + jsonObject);
						int t = jsonObject.optInt("t");
						if (t == 0) {//积分
							Intent intent = new Intent(mActivity,
									MallVipGiftExchangeDetailsActivityV2.class);
							String gid = jsonObject.optString("id");
							intent.putExtra("gid", gid);
							// Starting from the activity rather than the fragment sends the result
							// to MallVipPointsExchangeListActivityV2.onActivityResult.
							mActivity.startActivityForResult(intent, MallVipPointsExchangeListActivityV2.REFRESH);
						}else if (t == 1){
							JSONObject jo = new JSONObject();
							String url;
							// Constant.getApi chooses between the test host and the live host.
							if (Constant.getApi()) {
								url = "http://test.lottery-app.example/lottery/index";
							} else {
								url = "http://lottery-app.example/lottery/index";
							}
							try {
								jo.put("url", url);
								jo.put("activityName", "大乐透");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The web view receives the chosen URL, a fixed title, and the
							// caller's class name as preActivity.
							Intent intent = new Intent(mActivity, NewWebViewActivity.class);
							intent.putExtra("preActivity", mActivity.getLocalClassName());
							intent.putExtra("url", url);
							intent.putExtra("title", "大乐透");
							startActivity(intent);

						}
					}

					@Override
					public void onDataLoaded(JSONObject jsonObject,
							ArrayList<JSONObject> mArrayList) {
						arrayList = mArrayList;
					}
				});
		lin.addView(view);
	}

}
