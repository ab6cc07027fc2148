/*
 * Reuses PreferentialBigFragmentV4's URL and details screen, and changes only isHot to false and
 * the row adapter to the small one.
 */
package com.garravio.brinotra.preferential;

import android.widget.BaseAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Second tab of PreferentialMainFragmentV4 (the only one when the mall has no hot coupons): all
 * the mall's coupons as small rows.
 */
public class PreferentialSmallFragmentV4 extends PreferentialBigFragmentV4 {

	@Override
	protected boolean isHot() {
		return false;
	}

	@Override
	protected BaseAdapter getAdapter(ArrayList<JSONObject> list) {
		return new PreferentialSmallAdapterV4(getActivity(), list);
	}
}
