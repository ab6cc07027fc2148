/*
 * Adapter that turns each JSON record in a list into a row showing a date, a name, an optional
 * shop line and a signed points figure. getView reuses rows through a ViewHolder stored as the
 * row's tag. It reads the points from key p and the shop text from key n, then picks one of two
 * layouts depending on whether the group id from MallInfoDB is 1. Within each layout, the sign of
 * the points decides where the name comes from and what colour the text is.
 */
package com.garravio.brinotra.vipcard;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.db.MallInfoDB;

import java.util.List;

import org.json.JSONObject;

public class MallVipDayAdapterV2 extends BaseAdapter {

	private List<JSONObject> list;
	private LayoutInflater
	mInflater;
	private Context context;

	public MallVipDayAdapterV2(Context context, List<JSONObject> list) {
		this.context = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// A recycled row that has no tag is handled the same as having no row, so a holder exists
		// before binding starts.
		if (convertView == null || convertView.getTag() == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mall_day_query_item_v2, null);
			mViewHolder.score_tag = (TextView) convertView.findViewById(R.id.score_tag);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
			mViewHolder.score = (TextView) convertView.findViewById(R.id.score);
			mViewHolder.shop = (TextView) convertView.findViewById(R.id.shop);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}


		JSONObject jsonObject = list.get(position);
		// optDouble returns NaN when p is missing or not numeric; NaN fails both the > and ==
		// tests below and falls to the last branch.
		double score = jsonObject.optDouble("p");
		String shop = jsonObject.optString("n");



		// optString returns an empty string for a missing key, so a record without n hides the
		// shop line.
		if(TextUtils.isEmpty(shop) || shop.equals("")){
			mViewHolder.shop.setVisibility(View.GONE);
		}else {
			mViewHolder.shop.setVisibility(View.VISIBLE);
			mViewHolder.shop.setText(shop);
		}

		if (new MallInfoDB(context).getMallInfo().getGroupId() == 1) {
			// For group 1 the time line joins d and n with a space, so n can appear both here and
			// in the shop line.
			mViewHolder.time.setText(jsonObject.optString("d") + " " + jsonObject.optString("n"));
			mViewHolder.score_tag.setVisibility(View.GONE);
			String title = jsonObject.optString("t");
			if (score > 0.0) {
				if(!TextUtils.isEmpty(title)){
					mViewHolder.name.setText(title);
				}else{
					// Without a title, the name is built from g and m; g "Coffee" and m "25" give
					// "Coffee消费25元".
					mViewHolder.name.setText(jsonObject.optString("g") + "消费" + jsonObject.optString("m") + "元");
				}
				// The double is concatenated as it is, so 5 points show as "+5.0积分".
				mViewHolder.score.setText("+" + score + "积分");
				mViewHolder.score.setTextColor(context.getResources().getColor(R.color.green_text));
			} else if (score == 0.0) {
				mViewHolder.name.setText(jsonObject.optString("g"));
				// In this layout zero points are shown in red and negative points in green; the
				// other layout reverses both colours.
				mViewHolder.score.setText(score + "积分");
				mViewHolder.score.setTextColor(context.getResources().getColor(R.color.red_text));
			} else {
				mViewHolder.name.setText(jsonObject.optString("g"));
				mViewHolder.score.setText(score + "积分");
				mViewHolder.score.setTextColor(context.getResources().getColor(R.color.green_text));
			}
		} else {
			mViewHolder.time.setText(jsonObject.optString("d"));
			if (score > 0.0) {
				mViewHolder.score.setText("+" + score + "积分");
				mViewHolder.score.setTextColor(context.getResources().getColor(R.color.green_text));
				String title = jsonObject.optString("t");
				if(!TextUtils.isEmpty(title)){
					mViewHolder.name.setText(title);
				}else{
					mViewHolder.name.setText(jsonObject.optString("g") + "消费" + jsonObject.optString("m") + "元");
				}
			} else if (score == 0.0) {
				// For zero or negative points, this layout names the row from t instead of g.
				mViewHolder.name.setText(jsonObject.optString("t"));
				mViewHolder.score.setText(score + "积分");
				mViewHolder.score.setTextColor(context.getResources().getColor(R.color.green_text));
			} else {
				mViewHolder.name.setText(jsonObject.optString("t"));
				mViewHolder.score.setText(score + "积分");
				mViewHolder.score.setTextColor(context.getResources().getColor(R.color.red_text));
			}
		}

		return convertView;
	}

	/**
	 * Holds the row's five text views so getView can skip findViewById on reused rows.
	 */
	class ViewHolder {
		TextView time;
		TextView shop;
		TextView name;
		TextView score;
		TextView score_tag;
	}
}
