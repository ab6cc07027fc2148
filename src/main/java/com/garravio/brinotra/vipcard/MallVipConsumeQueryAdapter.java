/*
 * Binds each consume record to a row of four labels, reusing rows through a holder kept in the
 * view's tag. The adapter reads the caller's list directly, so the caller must call
 * notifyDataSetChanged after changing it.
 */
package com.garravio.brinotra.vipcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Rows of the card's consume records (QUERY_CONSUME): the shop "n", the time "d", the amount "m"
 * and the points "p" it earned. The list is the caller's, filled by its PullToRefresh.
 */
public class MallVipConsumeQueryAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * This is the caller's own list, not a copy.
	 */
	private List<JSONObject> list;

	public MallVipConsumeQueryAdapter(Context context, List<JSONObject> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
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
		// The position serves as the id, so ids shift when records are inserted above a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Views are looked up only when a row is first inflated; recycled rows take them from
			// the tag.
			convertView = mInflater.inflate(R.layout.consume_query_item, null);
			holder.shop = (TextView) convertView.findViewById(R.id.shop);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject = list.get(position);
		// optString gives "" for a missing key, so a record without a field shows an empty label
		// instead of failing.
		holder.shop.setText(jsonObject.optString("n"));
		holder.time.setText(jsonObject.optString("d"));
		// An amount "58.5" and points "5" show as 消费58.5元 and +5积分; a missing value leaves only
		// the text around it.
		holder.price.setText("消费" + jsonObject.optString("m") + "元");
		holder.score.setText("+" + jsonObject.optString("p") + "积分");
		return convertView;
	}

	class ViewHolder {
		TextView shop;
		TextView time;
		TextView price;
		TextView score;
	}
}
