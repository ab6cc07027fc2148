/*
 * Backs a list with JSONObject rows. Each row is inflated from the layout given at construction
 * and reused through convertView, and a row's position doubles as its item id.
 */
package com.garravio.brinotra.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import com.garravio.brinotra.R;

/**
 * Rows of SearchActivity's suggestions (restaurants, shops or promotions): each shows its name
 * ("n") and carries its id ("id") as the name view's tag.
 */
public class SuggestAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * The List constructor keeps the caller's list itself, so later changes to that list show on
	 * the next redraw. The JSONArray constructor copies into a new list instead.
	 */
	private final List<JSONObject> items;
	private final int layout;

	public SuggestAdapter(Context context, List<JSONObject> items, int layout) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.layout = layout;
	}

	/**
	 * Copies the array once, in order, through optJSONObject, so row i is array index i. Later
	 * changes to the array are not seen.
	 */
	public SuggestAdapter(Context context, JSONArray items, int layout) {
		this(context, new ArrayList<JSONObject>(), layout);
		for (int i = 0; i < items.length(); i++) {
			this.items.add(items.optJSONObject(i));
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.shopcategory_item_categoryname);
		name.setText(items.get(position).optString("n"));
		// The tag is the id as text, read with optString: a numeric id 12 becomes "12" and a
		// missing id becomes "".
		name.setTag(items.get(position).optString("id"));
		return convertView;
	}
}
