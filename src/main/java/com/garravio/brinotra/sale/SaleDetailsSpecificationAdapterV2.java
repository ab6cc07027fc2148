/*
 * Turns a list of option objects into centred TextView rows, one per option, with background and
 * text colour chosen by each option's status.
 */
package com.garravio.brinotra.sale;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.List;

import org.json.JSONObject;

/**
 * The options of one kind (here the sizes) of a flash sale, each {"name", "status"}: status 1
 * chosen, -1 not to be had with the other choice, 0 and 3 free to choose.
 */
public class SaleDetailsSpecificationAdapterV2 extends BaseAdapter {

	private final Context context;
	/**
	 * The list is held, not copied, so a caller that changes it must then call
	 * notifyDataSetChanged.
	 */
	private final List<JSONObject> list;

	public SaleDetailsSpecificationAdapterV2(Context context, List<JSONObject> list) {
		this.context = context;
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
		// A recycled view is reused only when it is a TextView, and every view this adapter
		// returns is one.
		TextView option = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// The layout params are set on every call so that each row is 32dp high, converted to
		// pixels for the screen's density.
		option.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Common.dip2px(context, 32)));
		option.setGravity(Gravity.CENTER);
		JSONObject item = list.get(position);
		option.setText(item.optString("name"));
		// A missing "status" reads as 0 and is drawn as a free option. Any value other than 1 and
		// -1, such as 3, also gets the normal look.
		int status = item.optInt("status");
		option.setBackgroundResource(status == 1 ? R.drawable.sale_option_selected
				: status == -1 ? R.drawable.sale_option_disabled : R.drawable.sale_option_normal);
		option.setTextColor(context.getResources().getColor(status == 1 ? R.color.white_text
				: status == -1 ? R.color.ultra_light_grey_text : R.color.text_333333));
		return option;
	}
}
