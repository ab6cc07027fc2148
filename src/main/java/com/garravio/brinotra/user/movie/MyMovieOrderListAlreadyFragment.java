/*
 * Paid-orders tab. It reuses the whole list of MyMovieOrderListWaitFragment and changes only the
 * tab code sent as "t" and the screen a tapped row opens.
 */
package com.garravio.brinotra.user.movie;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/** 已付款: my paid film orders (GET_MOVIE_ORDER_LIST "t" 2) with their seats; a row opens its tickets (MyMovieTicketsActivityV2). */
@SuppressLint("ValidFragment")
public class MyMovieOrderListAlreadyFragment extends MyMovieOrderListWaitFragment {

	public MyMovieOrderListAlreadyFragment() {
	}

	public MyMovieOrderListAlreadyFragment(Context context) {
		super(context);
	}

	@Override
	protected int state() {
		// Sent as "t"=2 by the base onCreateView.
		return 2;
	}

	@Override
	protected void open(JSONObject order) {
		// Started without asking for a result, so the base onActivityResult never removes rows
		// from this tab.
		Intent intent = new Intent(mActivity, MyMovieTicketsActivityV2.class);
		intent.putExtra("oid", order.optString("oid"));
		intent.putExtra("sid", order.optInt("sid"));
		intent.putExtra("fid", order.optInt("fid"));
		startActivity(intent);
	}
}
