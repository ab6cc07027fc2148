/*
 * Binds cash ticket rows from a caller-owned list of JSON objects, which the adapter reads but
 * never changes. A newly inflated row gets a ViewHolder stored as its tag, so recycled rows skip
 * the view lookups. Every call then rebinds all five views, including an 80 dp square picture
 * requested through the shared DownImage loader.
 */
package com.garravio.brinotra.user.xhgc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONObject;

/**
 * Rows of the member's cash tickets (GET_MEMBER_COUPON, t 0), as MyRaffleTicketsAdapter shows the
 * raffle tickets: the mall "mn", the value "pri" in yuan with the ticket's name "zpn", the end date
 * "ed" and the picture "img".
 */
public class MyCashTicketsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<JSONObject> list;
	private Context context;
	/**
	 * Taken once from the DownImage singleton and passed to every download, so all rows share one
	 * loader.
	 */
	private ImageLoader mImageLoader;

	public MyCashTicketsAdapter(Context context, List<JSONObject> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		mImageLoader = DownImage.getInstance(context).getImageLoader();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int location) {
		return list.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Views of one row, found once when that row is inflated.
	 */
	class ViewHolder {
		TextView price;
		TextView info;
		TextView time;
		TextView name;
		NetworkImageView left;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_cash_ticket_item, null);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.price = (TextView) convertView.findViewById(R.id.price);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
			mViewHolder.info = (TextView) convertView.findViewById(R.id.info);
			mViewHolder.left = (NetworkImageView) convertView.findViewById(R.id.left);
			convertView.setTag(mViewHolder);
		} else {
			// A recycled view already carries the holder set in the branch above.
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject = list.get(position);
		mViewHolder.name.setText(jsonObject.optString("mn"));
		mViewHolder.price.setText(jsonObject.optString("pri") + "元");
		mViewHolder.info.setText(jsonObject.optString("zpn"));
		// formatDate returns the raw text when "ed" is not a server time, so an unreadable date
		// still shows after the prefix.
		mViewHolder.time.setText("有效期至:" + Common.formatDate(jsonObject.optString("ed"), "yyyy年MM月dd日"));
		// 80 dp in pixels, for example (int)(160 + 0.5) = 160 at density 2.0; used for both width
		// and height.
		int size = Common.dip2px(context, 80);
		DownImage.getInstance(context).batchDownloadImg(mImageLoader, mViewHolder.left, jsonObject.optString("img"), size, size);
		return convertView;
	}
}
