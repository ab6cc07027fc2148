/*
 * Turns each JSON object of the caller's list into a name-and-points row, with type choosing the
 * field that fills the name; one layout and holder serve both query kinds.
 */
package com.garravio.brinotra.vipcard.wfj;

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
 * Rows of the group-1 points queries: type 0 the year totals (QueryYearPoint: year "y", points
 * "p"), type 1 one day's points by store (QueryDayPoint: store "n", points "p"; a tap opens that
 * store's detail by its code "c").
 */
public class MallVipWfjPointsQureyAdapterV2 extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<JSONObject> list;
	/**
	 * 0 labels rows by year; every other value labels them by store name.
	 */
	private int type;

	public MallVipWfjPointsQureyAdapterV2(Context context, List<JSONObject> list, int type) {
		this.mInflater = LayoutInflater.from(context);
		// The list is kept, not copied, so the caller's changes show after notifyDataSetChanged.
		this.list = list;
		this.type = type;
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
		ViewHolder holder;
		// Inflates the row and finds the two text views only for a new row; a recycled row carries
		// its holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mall_wfj_score_qurey_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject = list.get(position);
		if (type == 0) {
			holder.name.setText(jsonObject.optString("y") + "年");
		} else {
			holder.name.setText(jsonObject.optString("n"));
		}
		// Points always come from "p": "150" shows as "150积分", just as the year row appends 年 to
		// "y".
		holder.score.setText(jsonObject.optString("p") + "积分");
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView score;
	}
}
