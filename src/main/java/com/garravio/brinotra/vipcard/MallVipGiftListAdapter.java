/*
 * Binds each gift to a row with its picture, name and price in points, reusing rows through a
 * holder kept in the view's tag. Pictures load through the DownImage loader, which is taken once
 * when the adapter is built; a gift without a picture address shows the app's head image instead.
 * The list is the caller's and is read directly, so the caller must call notifyDataSetChanged
 * after changing it.
 */
package com.garravio.brinotra.vipcard;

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
 * Rows of the card's gift list (VIP_GIFT_LIST): the gift's picture "p", name "n" and its price in
 * points "b". The list is the caller's, filled by its PullToRefresh.
 */
public class MallVipGiftListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<JSONObject> list;
	private ImageLoader mImageLoader;

	public MallVipGiftListAdapter(Context context, List<JSONObject> list) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		// Taken once, so every row loads through the same Volley loader and its cache.
		mImageLoader = DownImage.getInstance(context).getImageLoader();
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
		// The position serves as the id, so ids shift when gifts are inserted above a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gift_list_item, null);
			holder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			// Views are looked up only when a row is first inflated; recycled rows take them from
			// the tag.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject = list.get(position);
		holder.name.setText(jsonObject.optString("n"));
		// Points "200" show as 200积分; a missing value shows only 积分.
		holder.score.setText(jsonObject.optString("b") + "积分");
		String imgURL = jsonObject.optString("p");
		// optString gives "" for a missing key and "null" for a JSON null, so both fall back to
		// the default picture.
		if (imgURL.equals("") || imgURL.equals("null")) {
			holder.img.setImageResource(R.drawable.ic_brinotra_head);
		} else {
			// The picture is requested at 60 dp square, turned into pixels for this screen.
			DownImage.getInstance(context).batchDownloadImg(mImageLoader, holder.img, imgURL,
					Common.dip2px(context, 60), Common.dip2px(context, 60));
		}
		return convertView;
	}

	class ViewHolder {
		NetworkImageView img;
		TextView name;
		TextView score;
	}
}
