/*
 * Shows gift tickets with status "2" in a pull-to-refresh list fetched from the coupon-list
 * endpoint, placed into the layout's LinearLayout. Tapping a row opens the ticket detail screen
 * with that row's cid, except when the mid is 61. The view inflated in onCreateView is kept in a
 * field because getViews, run from onActivityCreated, looks up the container inside it, so the
 * view must exist before getViews runs.
 */
package com.garravio.brinotra.vipcard;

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

public class MallVipGiftTicketUsedFragment extends Fragment {
	private Activity mActivity;

	private View view;
	private LinearLayout lin;

	private MallVipGiftTicketAdapter mAdapter;
	private ArrayList<JSONObject> arrayList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Kept in a field so getViews, which runs later from onActivityCreated, can find the
		// container inside it.
		view = inflater.inflate(R.layout.mall_vip_gift_ticket_used_fra, null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host activity is captured here, after the view exists, because getViews needs both
		// the activity and the inflated view.
		mActivity = getActivity();
		getViews();
	}

	private void getViews() {
		lin = (LinearLayout) view.findViewById(R.id.lin);

		arrayList = new ArrayList<JSONObject>();
		mAdapter = new MallVipGiftTicketAdapter(mActivity, arrayList);

		Map<String, String> map = new HashMap<String, String>();
		map.put("status", "2");
		// The empty-list message depends on the mid: 74 or 75 get the short text, every other mid
		// gets the longer text that also points to the points mall.
		String noData;
		if (Common.getMid(mActivity).equals("74")
				|| Common.getMid(mActivity).equals("75")) {
			noData = "暂无兑换记录";
		} else {
			noData = "暂无兑换记录，请至积分商城进行兑换";
		}
		// PullToRefresh receives the shared arrayList and mAdapter, makes the request with map,
		// and returns the view that wraps the list. This local view shadows the fragment's field.
		View view = new PullToRefresh(mActivity).getView(noData,
				Constant.COUPON_LIST, map, arrayList, mAdapter,
				new PullToRefresh.IPullToRefreshListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {
						// The click position indexes into arrayList, which onDataLoaded keeps
						// pointing at the list PullToRefresh delivered last.
						JSONObject jsonObject = arrayList.get(arg2);
						Common.println("jsonObject:" + jsonObject);
						if (!Common.getMid(mActivity).equals("61")) {
							Intent intent = new Intent(mActivity,
									MallVipGiftTicketDetailActivityV2.class);
							intent.putExtra("cid",
									arrayList.get(arg2).optString("cid"));
							startActivity(intent);
						}
					}

					@Override
					public void onDataLoaded(JSONObject jsonObject,
							ArrayList<JSONObject> mArrayList) {
						// Swapping the reference lets later clicks read the rows that are
						// currently displayed.
						arrayList = mArrayList;
					}
				});

		lin.addView(view);
	}

}
