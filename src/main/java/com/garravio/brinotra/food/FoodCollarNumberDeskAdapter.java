/*
 * List adapter that draws each JSON row as a name, a text built from "pc" and "mc", and a checked
 * or unchecked image chosen by "t".
 */
package com.garravio.brinotra.food;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.List;

import org.json.JSONObject;

public class FoodCollarNumberDeskAdapter extends BaseAdapter {
	private List<JSONObject> list;
	private LayoutInflater mInflater;

	public FoodCollarNumberDeskAdapter(Context context, List<JSONObject> list) {
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		JSONObject jsonObject = null;
		// A recycled view is reused only when it carries a ViewHolder tag. Otherwise the item
		// layout is inflated and its views are cached in a new holder.
		if (convertView == null || convertView.getTag() == null) {
			viewholder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.food_collar_number_desk_item, null);
			viewholder.name = (TextView) convertView.findViewById(R.id.name);
			viewholder.number = (TextView) convertView
					.findViewById(R.id.number);
			viewholder.check = (ImageView) convertView
					.findViewById(R.id.check);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		jsonObject = list.get(position);
		viewholder.name.setText(jsonObject.optString("st"));
		// optString returns an empty string for a missing key, so a row without "mc" gets the
		// short text. pc 4 with mc 200 gives 可容纳4人,最低消费200元, and pc 4 alone gives 可容纳4人.
		if (!TextUtils.isEmpty(jsonObject.optString("mc"))) {
			viewholder.number.setText("可容纳" + jsonObject.optString("pc") + "人,"
					+ "最低消费" + jsonObject.optString("mc") + "元");
		} else {
			viewholder.number.setText("可容纳" + jsonObject.optString("pc") + "人");
		}
		// Only t equal to 1 shows btn_selected. A missing value or any other value shows
		// btn_unselected.
		if (jsonObject.optInt("t") == 1) {
			viewholder.check.setImageResource(R.drawable.btn_selected);
		} else {
			viewholder.check.setImageResource(R.drawable.btn_unselected);
		}
		return convertView;
	}

	public final class ViewHolder {
		private TextView name, number;
		private ImageView check;
	}
}
