/*
 * Adapter over a JSONArray that it holds by reference and never changes, so the count and the rows
 * always reflect the array's current contents when the list redraws.
 */
package com.garravio.brinotra.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of the mall's notices (title "n", time "t") for MallNotificationListActivity. It reads the
 * array the screen keeps appending pages to, so the screen calls notifyDataSetChanged after a page.
 */
public class MallNotificationListAdapter extends BaseAdapter {

	private JSONArray mData;
	private int mResId;
	private LayoutInflater inflater;

	public MallNotificationListAdapter(Context context, JSONArray data, int resId, ListView listView) {
		mData = data;
		mResId = resId;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData.length();
	}

	@Override
	public Object getItem(int position) {
		return mData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID is simply the position, so it changes whenever the array changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row has both its texts rebound below, so it never shows the previous
			// notice.
			convertView = inflater.inflate(mResId, null);
		}
		// A missing n or t shows as empty text, because optString returns "".
		JSONObject model = mData.optJSONObject(position);
		((TextView) convertView.findViewById(R.id.mall_notificationlist_title)).setText(model.optString("n"));
		((TextView) convertView.findViewById(R.id.mall_notificationlist_time)).setText(model.optString("t"));
		return convertView;
	}
}
