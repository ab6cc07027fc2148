/*
 * A list adapter over server JSON rows that shows only each row's rname text. A row's position
 * doubles as its id, and recycled row views are reused.
 */
package com.garravio.brinotra.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The community suggestions under the registration info field: one row per area the server found,
 * showing its name ("rname"), which a tap copies into the field.
 */
public class RegisterInfoSuggestAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<JSONObject> arrayList;

	public RegisterInfoSuggestAdapter(Context context, ArrayList<JSONObject> arrayList) {
		this.context = context;
		// The list is kept by reference, not copied, so whoever changes it must call
		// notifyDataSetChanged for rows to update.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without attaching, since the list view adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.register_info_suggest_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(arrayList.get(position).optString("rname"));
		return convertView;
	}
}
