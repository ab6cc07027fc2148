/*
 * Binds each coupon JSON object in the given list to a row with a shop and merchant name, a
 * description, an expiry time, a status icon and a tappable picture. The adapter keeps the
 * caller's list object itself, so rows added to it later show up on the next redraw. Rows are
 * recycled through a ViewHolder stored in the row's tag.
 */
package com.garravio.brinotra.user.preferential;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPreferentialAdapterV2 extends BaseAdapter {
	public Context mContext;
	public LayoutInflater inflater;
	public List<JSONObject> list;
	private ImageLoader mImageLoad;
	/**
	 * Display mode; "2" shows grey text with a status icon, and any other value shows red text
	 * with an arrow.
	 */
	private String type = "1";

	public MyPreferentialAdapterV2(Context mContext, List<JSONObject> list) {
		this.mContext = mContext;
		this.list = list;
		inflater = LayoutInflater.from(mContext);
		mImageLoad = DownImage.getInstance(mContext).getImageLoader();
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

	public void setType(String s) {
		this.type = s;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A recycled row is reused only if it carries a holder; otherwise a fresh row is inflated
		// and its holder is stored in its tag.
		if (convertView != null && convertView.getTag() != null) {
			mViewHolder = (ViewHolder) convertView.getTag();
		} else {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.my_mycoupons_item_v2, null);
			mViewHolder.img = (NetworkImageView) convertView
					.findViewById(R.id.img);
			mViewHolder.rightImg = (ImageView) convertView
					.findViewById(R.id.right);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.info = (TextView) convertView.findViewById(R.id.info);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(mViewHolder);
		}
		try {
			// getString throws when a key is missing, which skips the rest of the binding for this
			// row.
			JSONObject model = list.get(position);
			mViewHolder.name.setText(model.getString("sn") + "("
					+ model.getString("mn") + ")");
			mViewHolder.info.setText(model.getString("n"));
			String et = Common.formatDateTime(model.getString("et"),
					"yyyy/MM/dd HH:mm:ss");
			mViewHolder.time.setText("有效期至:" + et);
			if (type.equals("2")) {
				mViewHolder.info.setTextColor(mContext.getResources().getColor(
						R.color.light_grey_text));
				// st -1 shows the used icon and 0 the expired icon; optInt turns a missing st into
				// 0, the expired case.
				int st = model.optInt("st");
				if (st == -1) {
					mViewHolder.rightImg.setImageResource(R.drawable.ic_use);
				} else if (st == 0) {
					mViewHolder.rightImg.setImageResource(R.drawable.ic_exp);
				}
			} else {
				mViewHolder.info.setTextColor(Color.parseColor("#DF380F"));
				mViewHolder.rightImg.setImageResource(R.drawable.right_style);
			}
			String imgURL = model.getString("p");
			// The URL is kept in the image tag so the click handler opens the picture the row
			// shows at the time of the click, even after recycling.
			mViewHolder.img.setTag(imgURL);
			DownImage.getInstance(mContext).batchDownloadImg(mImageLoad,
					mViewHolder.img, imgURL, 60, 60);
			mViewHolder.img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 点击数据上报
					Common.uploadBehavior(mContext,
							UserActions.UserActionEnum.ShowBigPicAdd,
							((Activity) mContext).getLocalClassName());
					DownImage.getInstance(mContext).viewPhotos(
							v.getTag().toString());
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public class ViewHolder {
		public NetworkImageView img;
		public ImageView rightImg;
		public TextView name, info, time;
	}
}
