/*
 * Feeds a list of JSON objects into rows built from promotion_list_item_v2, one row per object, in
 * list order. getView reuses a recycled row when it carries a ViewHolder tag; otherwise it
 * inflates a new row and caches its child views in that tag. Row text comes from short JSON keys
 * read with opt methods, so a missing key gives empty text or zero rather than an exception.
 * Images go through the DownImage loader obtained once in the constructor.
 */
package com.garravio.brinotra.preferential;

import android.content.Context;
import android.text.TextUtils;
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

public class PreferentialAdapterV2 extends BaseAdapter {

	/**
	 * Held by reference, not copied, so later changes to the caller's list change what the adapter
	 * reports.
	 */
	private List<JSONObject> list;
	private LayoutInflater inflater;
	private Context context;
	private ImageLoader mImageLoader;

	public PreferentialAdapterV2(Context context, List<JSONObject> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Fetched once and passed to every batchDownloadImg call, so all rows share one loader.
		mImageLoader = DownImage.getInstance(context).getImageLoader();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and change when items move.
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A row without a ViewHolder tag cannot be reused and is inflated again.
		if (convertView == null || convertView.getTag() == null) {
			mViewHolder = new ViewHolder();
			// With a null parent, the layout params on the inflated root are not applied from the
			// list.
			convertView = inflater.inflate(R.layout.promotion_list_item_v2,
					null);
			mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			mViewHolder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
			mViewHolder.dishName = (TextView) convertView.findViewById(R.id.dish_name);
			mViewHolder.floor = (TextView) convertView.findViewById(R.id.floor);
			mViewHolder.distance = (TextView) convertView.findViewById(R.id.distance);
			mViewHolder.info = (TextView) convertView.findViewById(R.id.info);
			mViewHolder.score = (TextView) convertView.findViewById(R.id.score);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		JSONObject jsonObject = list.get(position);
		mViewHolder.shopName.setText(jsonObject.optString("sn"));
		mViewHolder.dishName.setText(jsonObject.optString("sc"));
		mViewHolder.floor.setText(jsonObject.optString("f"));
		if (jsonObject.optInt("dis") > 0) {
			mViewHolder.distance.setVisibility(View.VISIBLE);
		}
		// The value 9999 hides the distance; any other value, including 0 for a missing key, is
		// shown with the 米 suffix, e.g. 350 becomes "350米".
		if (jsonObject.optInt("dis")==9999){
			mViewHolder.distance.setVisibility(View.GONE);
		}else {
			mViewHolder.distance.setVisibility(View.VISIBLE);
			mViewHolder.distance.setText(jsonObject.optString("dis") + "米");
		}
		mViewHolder.info.setText(jsonObject.optString("n"));
		mViewHolder.score.setText(Common.getScore(jsonObject.optString("s"),
				0xFF000000, 14, 12));
		String url = jsonObject.optString("p");
		if (!TextUtils.isEmpty(url)) {
			// The row's url is stored on the image view before the 60 by 60 download starts.
			mViewHolder.img.setTag(url);
			DownImage.getInstance(context).batchDownloadImg(mImageLoader,
					mViewHolder.img, url, 60, 60);

		} else {
			// With no "p" url, the placeholder is shown and the tag is cleared so a recycled row
			// keeps no earlier url.
			mViewHolder.img.setImageResource(R.drawable.ic_brinotra_head);
			mViewHolder.img.setTag("");
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so a reused row skips the findViewById lookups.
	 */
	public final class ViewHolder {
		private NetworkImageView img;
		private TextView shopName;
		private TextView dishName;
		private TextView floor;
		private TextView distance;
		private TextView info;
		private TextView score;
	}
}
