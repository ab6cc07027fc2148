/*
 * Supplies the three hooks of ActivitiesBigFragmentV4: the request URL, the adapter for the loaded
 * rows and the details screen that a tap opens.
 */
package com.garravio.brinotra.preferential;

import android.widget.BaseAdapter;

import com.garravio.brinotra.activity.ActivitiesBigFragmentV4;
import com.garravio.brinotra.util.Constant;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * First tab of PreferentialMainFragmentV4: the mall's hot coupons as big cards; a tap opens
 * PreferentialDetailsActivityV3.
 */
public class PreferentialBigFragmentV4 extends ActivitiesBigFragmentV4 {

	@Override
	protected String getUrl() {
		// PreferentialSmallFragmentV4 inherits this URL and the details class, and changes only
		// the adapter and isHot.
		return Constant.MALL_PROMOTION_LIST;
	}

	@Override
	protected BaseAdapter getAdapter(ArrayList<JSONObject> list) {
		return new PreferentialBigAdapterV4(getActivity(), list);
	}

	@Override
	protected Class<?> getDetailsClass() {
		return PreferentialDetailsActivityV3.class;
	}
}
