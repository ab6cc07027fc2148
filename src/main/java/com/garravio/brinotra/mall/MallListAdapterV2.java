/*
 * Binds mall JSON objects to list rows, one row per entry of the list passed in, which it keeps by
 * reference so the owner's changes show after notifyDataSetChanged. Each row shows fields n and
 * adr as name and address and loads the image at URL p through DownImage. Tapping the image
 * records a behavior event and opens the picture at that URL.
 */
package com.garravio.brinotra.mall;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONObject;

public class MallListAdapterV2 extends BaseAdapter {

	/**
	 * Held by reference, not copied; the owning activity adds and clears entries.
	 */
	private List<JSONObject> list;

	private LayoutInflater inflater;
	private Context context;

	private ImageLoader mImageLoader;

	public MallListAdapterV2(List<JSONObject> list, Context context) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// One ImageLoader is fetched at construction and reused for every row.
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
		// The position doubles as the id, so ids change when rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mViewHolder;

		// Rows are reused through the ViewHolder kept as the view's tag; a view without a tag is
		// inflated fresh.
		if (convertView == null || convertView.getTag() == null) {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mall_list_item_v2, null);
			mViewHolder.img = (NetworkImageView) convertView
					.findViewById(R.id.img); // 商场图片
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name); // 商场名
			mViewHolder.address = (TextView) convertView // 地址
					.findViewById(R.id.address);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		JSONObject jObject = list.get(position);
		mViewHolder.name.setText(jObject.optString("n"));
		mViewHolder.address.setText(jObject.optString("adr"));
		String url = jObject.optString("p");
		// The URL is stored as the image view's tag so the click handler opens the URL of the row
		// now bound, even after the view has been recycled.
		mViewHolder.img.setTag(url);
		DownImage.getInstance(context).batchDownloadImg(mImageLoader,
				mViewHolder.img, url, 60, 60);
		// A new listener is set on every bind; it casts context to Activity, so the adapter must
		// be built with an Activity.
		mViewHolder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.uploadBehavior(context,
						UserActions.UserActionEnum.ShowBigPicAdd,
						((Activity) context).getLocalClassName());
				DownImage.getInstance(context).viewPhotos(v.getTag().toString());
			}
		});
		return convertView;
	}

	/**
	 * Caches the three child views so each bind skips findViewById.
	 */
	public final class ViewHolder {
		private NetworkImageView img; // 商场图片
		private TextView address; // 商场地址
		private TextView name; // 商场名
	}
}
