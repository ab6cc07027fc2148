/*
 * onCreateView builds a PullToRefresh list over GET_MOVIE_ORDER_LIST with "t" taken from state().
 * The loader and the adapter share one list, so loaded rows and removals show in both. Row clicks
 * and pay-button clicks both go to open, which starts the order details for a result. When that
 * screen answers UNLOCK_SEAT with an "oid", the matching order is dropped locally without a
 * reload.
 */
package com.garravio.brinotra.user.movie;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.movie.MovieOrderDetailsActivityV2;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 待付款: my unpaid film orders (GET_MOVIE_ORDER_LIST "t" 1) with the time left to pay. A row or its
 * pay button opens the order to pay (MovieOrderDetailsActivityV2, with the "fid" the list was handed);
 * an order cancelled there leaves the list.
 */
@SuppressLint("ValidFragment")
public class MyMovieOrderListWaitFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set by the context constructor, or otherwise taken from getActivity in onCreateView. This
	 * matters when Android recreates the fragment through the empty constructor.
	 */
	protected Context mActivity;
	/**
	 * One list shared by the adapter and the pull loader; click positions index straight into it.
	 */
	private ArrayList<JSONObject> list = new ArrayList<JSONObject>();
	private MyMovieOrderListAdapterV2 adapter;
	private PullToRefresh refresh;

	public MyMovieOrderListWaitFragment() {
	}

	public MyMovieOrderListWaitFragment(Context context) {
		mActivity = context;
	}

	/** The orders of this tab ("t"): 1 unpaid, 2 paid. */
	protected int state() {
		return 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_movie_fragment_v2, container, false);
		if (mActivity == null) {
			mActivity = getActivity();
		}
		adapter = new MyMovieOrderListAdapterV2(mActivity, list, this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", state() + "");
		refresh = new PullToRefresh(mActivity);
		((LinearLayout) view.findViewById(R.id.lin)).addView(refresh.getView("没有此类订单", Constant.GET_MOVIE_ORDER_LIST, map,
				list, adapter, new PullToRefresh.IPullToRefreshListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						open(list.get(position));
					}

					@Override
					public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
					}
				}));
		return view;
	}

	/** The pay button of a row (its tag is the row's position). */
	@Override
	public void onClick(View v) {
		open(list.get((Integer) v.getTag()));
	}

	protected void open(JSONObject order) {
		Intent intent = new Intent(mActivity, MovieOrderDetailsActivityV2.class);
		intent.putExtra("oid", order.optString("oid"));
		intent.putExtra("sid", order.optInt("sid"));
		// The "fid" argument is optional; with no arguments or no such key, -1 is passed.
		intent.putExtra("fid", getArguments() == null ? -1 : getArguments().getInt("fid", -1));
		intent.putExtra("type", 2);
		// onActivityResult checks only the result code, not this request code.
		startActivityForResult(intent, MovieOrderDetailsActivityV2.UNLOCK_SEAT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data is ignored, since the order id is needed to find the row.
		if (resultCode == MovieOrderDetailsActivityV2.UNLOCK_SEAT && data != null) {
			for (int i = 0; i < list.size(); i++) {
				// Order ids are compared as strings. Only the first match is removed, and the loop
				// stops right after, so the indexes stay valid.
				if (list.get(i).optString("oid").equals(data.getStringExtra("oid"))) {
					list.remove(i);
					adapter.notifyDataSetChanged();
					break;
				}
			}
			// Checked even when no order matched, so a list that is already empty also gets the
			// no-data view.
			if (list.isEmpty()) {
				refresh.setNoData();
			}
		}
	}
}
