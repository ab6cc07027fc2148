/*
 * Backs a ListView with a caller-owned list of JSON objects. Each row is the platform's one-line
 * layout, and its text is the entry's "rname" value.
 */
package com.garravio.brinotra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Rows of SuggestActivity's list: the name ("rname") of each suggested area.
 */
public class SuggestAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<JSONObject> arrayList;

	public SuggestAdapter(Context context, ArrayList<JSONObject> arrayList) {
		this.context = context;
		// The caller's list is kept as given rather than copied, so the caller's later changes
		// show up after notifyDataSetChanged.
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable id of their own, so the position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and only their text is reset.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(arrayList.get(position).optString("rname"));
		return convertView;
	}
}
