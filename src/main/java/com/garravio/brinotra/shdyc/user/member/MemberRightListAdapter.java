/*
 * Shows a list of JSON records as rows with a name from "n", a points value from "b" and a 60dp
 * image from "p", and falls back to a default head drawable when there is no usable image URL. Row
 * views are reused through a ViewHolder kept in each row's tag. Tapping an image logs a behavior
 * event and opens the image viewer with the URL that was stored in the image view's tag during
 * binding.
 */
package com.garravio.brinotra.shdyc.user.member;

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

public class MemberRightListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<JSONObject> list;
	private ImageLoader mImageLoader;

	/**
	 * The Context must be an Activity, because the image click handler casts it to read the local
	 * class name.
	 */
	public MemberRightListAdapter(Context context, List<JSONObject> list) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		// One image loader is fetched here and passed to every download, so all rows share the
		// same loader.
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
		// The position is used as the id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A recycled view that has no holder tag is treated like a new one and inflated again, so
		// the cast below never sees a view without a holder.
		if (convertView == null || convertView.getTag() == null) {
			mViewHolder = new ViewHolder();
			// The row is inflated with a null parent, so layout params declared on the XML root
			// are not applied.
			convertView = mInflater.inflate(
					R.layout.mall_vip_score_exchange_item_v2, null);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.score = (TextView) convertView.findViewById(R.id.score);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
			mViewHolder.img = (NetworkImageView) convertView
					.findViewById(R.id.img);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject = list.get(position);
		mViewHolder.name.setText(jsonObject.optString("n"));
		// optString returns an empty string for a missing key, so a row without "b" shows only the
		// points suffix.
		mViewHolder.score.setText(jsonObject.optString("b") + "积分");
		mViewHolder.time.setVisibility(View.GONE);
		mViewHolder.score.setTextColor(context.getResources().getColor(
				R.color.ultra_light_grey_text));
		mViewHolder.name.setText(jsonObject.optString("n"));
		String imgURL = jsonObject.optString("p");
		// The URL is kept on the view so the click handler can read back the URL of the row that
		// is currently bound.
		mViewHolder.img.setTag(imgURL);
		// A JSON null value comes back from optString as the literal text "null", so it is treated
		// the same as an empty URL.
		if (imgURL != null && !"".equals(imgURL) && !"null".equals(imgURL)) {
			DownImage.getInstance(context).batchDownloadImg(mImageLoader,
					mViewHolder.img, imgURL,
					Common.dip2px(context, 60),
					Common.dip2px(context, 60));
		} else {
			mViewHolder.img.setImageResource(R.drawable.ic_brinotra_head);
		}
		// A fresh listener is attached on each bind, and it reads v.getTag() when clicked, so a
		// recycled view opens its current image and not the one it showed before.
		mViewHolder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.uploadBehavior(context,
						UserActions.UserActionEnum.ShowBigPicAdd,
						((Activity)context).getLocalClassName());
				DownImage.getInstance(context).viewPhotos(v.getTag());
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView score;
		TextView time;
		NetworkImageView img;
		TextView img_url;
	}
}
