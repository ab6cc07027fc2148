/*
 * Adapter over a JSONArray that is read live on each getView, so changing an item's "s" and
 * calling notifyDataSetChanged redraws its mark. A null array shows no rows.
 */
package com.garravio.brinotra.user.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of a choice dialog: each item's "name", marked when its "s" is 1 (the dialog sets "s" when
 * an item is tapped and then refreshes the list).
 */
public class MultipleChoiceAdapter extends BaseAdapter {

	private Context context;
	private JSONArray jsonArray;

	public MultipleChoiceAdapter(Context context, JSONArray jsonArray) {
		this.context = context;
		this.jsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		return jsonArray == null ? 0 : jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return jsonArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the array changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled views are reused. Both the text and the image are set on every call, so a
			// recycled row never keeps the previous item's mark.
			convertView = LayoutInflater.from(context).inflate(R.layout.multiple_choice_item, parent, false);
		}
		JSONObject item = jsonArray.optJSONObject(position);
		((TextView) convertView.findViewById(R.id.name)).setText(item.optString("name"));
		((ImageView) convertView.findViewById(R.id.select)).setImageResource(
				item.optInt("s") == 1 ? R.drawable.btn_selected : R.drawable.btn_unselected);
		return convertView;
	}
}
