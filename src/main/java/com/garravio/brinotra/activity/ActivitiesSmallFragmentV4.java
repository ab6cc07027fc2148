/*
 * Reuses all of ActivitiesBigFragmentV4's paging, and overrides only the hooks. It requests every
 * entry instead of the hot ones, adds no title row, and shows rows with ActivitiesAdapter's small
 * layout.
 */
package com.garravio.brinotra.activity;

import android.widget.BaseAdapter;

import com.garravio.brinotra.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Second tab of ActivitiesMainFragmentV4 (the only one when the mall has no hot activities): all
 * the mall's activities as small rows.
 */
public class ActivitiesSmallFragmentV4 extends ActivitiesBigFragmentV4 {

	@Override
	protected boolean isHot() {
		return false;
	}

	@Override
	protected boolean hasExpiredTitle() {
		return false;
	}

	@Override
	protected BaseAdapter getAdapter(ArrayList<JSONObject> list) {
		return new ActivitiesAdapter(getActivity(), R.layout.activities_small_item, list);
	}
}
