/*
 * Serves the pages of the home banner from a JSON array. Each position is one image view, sized to
 * the width and height given at construction, that loads the item's "p" URL. The adapter keeps the
 * array reference, so its count and items follow that array.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;

/**
 * @描述:滚屏的每一页: the picture ("p") of each scroll item at the banner's size.
 */
public class PromotionsAdapter extends BaseAdapter {

	private Context context;
	private JSONArray jsonArray;
	private int width;
	private int height;

	public PromotionsAdapter(Context context, JSONArray jsonArray, int width, int height) {
		this.context = context;
		this.jsonArray = jsonArray;
		this.width = width;
		this.height = height;
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return jsonArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id names a page only while the array keeps its order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is already a NetworkImageView; anything else is
		// replaced by a fresh one.
		NetworkImageView img = convertView instanceof NetworkImageView ? (NetworkImageView) convertView
				: new NetworkImageView(context);
		// The layout params are reset on every bind, so a recycled view takes this adapter's size,
		// and CENTER_CROP fills that box by cutting off the overflow.
		img.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		DownImage.getInstance(context).batchDownloadImg(DownImage.getInstance(context).getImageLoader(), img,
				jsonArray.optJSONObject(position).optString("p"), width, height);
		return img;
	}
}
