/*
 * Grid adapter that FoodCollarNumberActivity uses to draw each JSON row of its shared list, with a
 * check mark only on rows whose "isSelect" is true. The activity changes that same list and calls
 * notifyDataSetChanged, so getView reads the flag again for each row every time.
 */
package com.garravio.brinotra.food;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.List;

import org.json.JSONObject;

public class FoodCollarNumberDeskAdapterV2 extends BaseAdapter {
	private List<JSONObject> list;
	private LayoutInflater mInflater;

	public FoodCollarNumberDeskAdapterV2(Context context, List<JSONObject> list) {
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
		// Inflation happens only when there is no tagged recycled view. The holder caches the view
		// lookups.
		if (convertView == null || convertView.getTag() == null) {
			viewholder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.food_collar_number_ticket_item, null);
			viewholder.foodTicketRal = convertView
					.findViewById(R.id.food_ticket_ral);
			viewholder.foodSitType = (TextView) convertView
					.findViewById(R.id.food_sittype_v2);
			viewholder.foodPercapacity = (TextView) convertView
					.findViewById(R.id.food_percapacity_v2);
			viewholder.foodWaitNumber = (TextView) convertView
					.findViewById(R.id.food_waitnumber_v2);
			viewholder.check = (ImageView) convertView.findViewById(R.id.check);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		jsonObject = list.get(position);
		// optBoolean gives false when the key is missing, so a row without the flag hides the
		// check mark.
		boolean isSelect = jsonObject.optBoolean("isSelect");
		if (isSelect) {
			viewholder.check.setVisibility(View.VISIBLE);
		} else {
			viewholder.check.setVisibility(View.GONE);
		}
		viewholder.foodSitType.setText(jsonObject.optString("st"));
		// Shows the row's "pc" followed by 人位, so 4 gives 4人位.
		viewholder.foodPercapacity.setText(jsonObject.optString("pc") + "人位");
		int waitCount = jsonObject.optInt("wc", 0);
		// A missing "wc" defaults to 0, so a zero, negative or absent count shows 无人等待, while 3
		// shows "3".
		if (waitCount > 0) {
			viewholder.foodWaitNumber.setText(waitCount + "");
		} else {
			viewholder.foodWaitNumber.setText("无人等待");
		}
		return convertView;
	}

	public final class ViewHolder {
		private TextView foodSitType, foodPercapacity, foodWaitNumber;
		private ImageView check;
		private View foodTicketRal;
	}
}
