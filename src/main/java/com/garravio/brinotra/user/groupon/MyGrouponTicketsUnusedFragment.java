/*
 * Builds a pull-to-refresh list of unused vouchers each time the view is created, using t=1 for
 * both the request and the adapter. A tap opens the combination screen when gt is 1 and the
 * voucher screen otherwise. It passes cid and uses UNUSED_REFUND, so the activity can recognise
 * the result.
 */
package com.garravio.brinotra.user.groupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能：未使用优惠券列表；
 * 备注：接口：GET_GROUPON_TICKETS_LIST (t=1). A voucher opens through the activity (request 3000),
 * which rebuilds this list when a refund comes back.
 */
public class MyGrouponTicketsUnusedFragment extends Fragment {

	public static final int UNUSED_REFUND = 3000;
	private ArrayList<JSONObject> mList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Activity activity = getActivity();
		mList = new ArrayList<JSONObject>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", "1");
		return new PullToRefresh(activity).getView(Constant.GET_GROUPON_TICKETS_LIST, map, mList,
				new MyGrouponTicketsListAdapter(activity, mList, 1), new PullToRefresh.IPullToRefreshListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						JSONObject o = mList.get(position);
						Intent intent = new Intent(activity,
								o.optInt("gt") == 1 ? MyGroupCombinationActivity.class : MyGrouponTicketsActivityV2.class);
						intent.putExtra("cid", o.optInt("cid"));
						activity.startActivityForResult(intent, UNUSED_REFUND);
					}

					@Override
					public void onDataLoaded(JSONObject result, ArrayList<JSONObject> list) {
						// mList follows the loaded rows, so a tap's position indexes the current
						// data.
						mList = list;
					}
				});
	}
}
