/*
 * Reads rows straight from the JSONArray given at construction, and getCount and getItem follow
 * its current length and contents. This lets the owner change "selected" flags in place and call
 * notifyDataSetChanged to move the mark.
 */
package com.garravio.brinotra.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The mall's floors as a list (the map's floor picker): each row shows the floor's "Name", and the
 * floor whose "selected" is true is marked. The list is the caller's array, read as it changes.
 */
public class ShopFloorAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final JSONArray mFloors;
	private final int mLayoutId;

	public ShopFloorAdapter(Context context, JSONArray floors, int layoutId) {
		mInflater = LayoutInflater.from(context);
		mFloors = floors;
		mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		return mFloors.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return mFloors.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutId, parent, false);
		}
		JSONObject floor = getItem(position);
		// A missing "selected" reads as false, so an unflagged floor's tag is INVISIBLE and still
		// keeps its space in the row.
		boolean selected = floor.optBoolean("selected");
		TextView name = (TextView) convertView.findViewById(R.id.shopfloor_name);
		name.setText(floor.optString("Name"));
		// Puts the text view into the selected state, so any state-based styling can mark it.
		name.setSelected(selected);
		convertView.findViewById(R.id.shopfloor_tag).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
