/*
 * Binds cinema objects from the caller's list into cinema_list_item rows, and starts a logo load
 * each time a row is bound.
 */
package com.garravio.brinotra.movie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONObject;

/** The rows of the mall's cinemas (CinemaActivity): logo "p", name "n", address "a". */
public class CinemaListAdapter extends BaseAdapter {

	private Context context;
	private List<JSONObject> list;

	public CinemaListAdapter(Context context, List<JSONObject> list) {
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
		if (convertView == null) {
			// A recycled view is rebound in full, including a new logo request, so a reused row
			// does not keep the previous cinema's text.
			convertView = LayoutInflater.from(context).inflate(R.layout.cinema_list_item, null);
		}
		JSONObject cinema = list.get(position);
		((TextView) convertView.findViewById(R.id.cinema_name)).setText(cinema.optString("n"));
		((TextView) convertView.findViewById(R.id.cinema_address)).setText(cinema.optString("a"));
		// Both the width and the height of the logo are 50 dp, converted to pixels by
		// Common.dip2px.
		DownImage.getInstance(context).batchDownloadImg(DownImage.getInstance(context).getImageLoader(),
				(NetworkImageView) convertView.findViewById(R.id.cinema_logo), cinema.optString("p"),
				Common.dip2px(context, 50), Common.dip2px(context, 50));
		return convertView;
	}
}
