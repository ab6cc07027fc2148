/*
 * Binds activity JSON objects to the large image rows of activities_big_item. An entry whose "id"
 * is missing or -1 becomes a heading row that shows only the expired title. Other entries show a
 * name, a start~end range, an optional ended badge and a wide image sized from the width
 * Common.getWidth returns. Views are recycled through a ViewHolder kept in each row's tag.
 */
package com.garravio.brinotra.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesBigAdapterV4 extends BaseAdapter {

	public Context mContext;
	public List<JSONObject> list;
	public LayoutInflater inflater;
	private ImageLoader mImageLoader;

	public class ViewHolder {
		public NetworkImageView img;
		public TextView name;
		public TextView time;
		/**
		 * Container for the normal row content, hidden on heading rows.
		 */
		private View mItemView;
		private TextView mExpiredTitle;
		private ImageView expiredIcon;
	}

	public ActivitiesBigAdapterV4(Context ctx,
			List<JSONObject> arrayList) {
		mContext = ctx;
		list = arrayList;
		inflater = LayoutInflater.from(mContext);
		mImageLoader = DownImage.getInstance(ctx).getImageLoader();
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
		View view = convertView;
		ViewHolder mViewHolder = null;
		if ((view == null) || (view.getTag() == null)) {
			mViewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.activities_big_item, null);
			mViewHolder.img = (NetworkImageView) view.findViewById(R.id.img);
			mViewHolder.name = (TextView) view.findViewById(R.id.name);
			mViewHolder.time = (TextView) view.findViewById(R.id.time);
			mViewHolder.mItemView = view.findViewById(R.id.expired_item_view);
			mViewHolder.mExpiredTitle = (TextView) view.findViewById(R.id.expired_title_text);
			mViewHolder.expiredIcon = (ImageView) view.findViewById(R.id.expired_icon);
			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}
		try {
			JSONObject job = list.get(position);
			// optInt returns -1 when "id" is absent, so entries without an id are drawn as the
			// expired heading and none of their other fields are read.
			if(job.optInt("id",-1) == -1){
				mViewHolder.mItemView.setVisibility(View.GONE);
				mViewHolder.mExpiredTitle.setVisibility(View.VISIBLE);
			}else{
				mViewHolder.mItemView.setVisibility(View.VISIBLE);
				mViewHolder.mExpiredTitle.setVisibility(View.GONE);
				mViewHolder.name.setText(job.getString("n"));
				
				int pre = job.optInt("pre", 0);
				/**
				 * 接口有pre字段为1采显示已结束标签
				 */
				if (pre == 1) {
					mViewHolder.expiredIcon.setVisibility(View.VISIBLE);
				} else {
					mViewHolder.expiredIcon.setVisibility(View.GONE);
				}
				// Both ends of the range keep the year here.
				String strADate = Common.formatDateTime(job.getString("st"),
						"yyyy.MM.dd");
				String strZDate = Common.formatDateTime(job.getString("et"),
						"yyyy.MM.dd");
				mViewHolder.time.setText(strADate + "~" + strZDate);
				String imgUrl = job.getString("p");
				// The tag keeps the URL as it was before the png-to-jpg conversion below.
				mViewHolder.img.setTag(imgUrl);
				// Example: a width of 1080 gives an image of 1060 by 477, since the height is 0.45
				// of the width and the cast drops any fraction.
				int width = Common.getWidth(mContext) -20;
				int height = (int) (width * 0.45);
				imgUrl = DownImage.getInstance(mContext).getURLpng2jpg(imgUrl);
				DownImage.getInstance(mContext).batchDownloadImg(mImageLoader,
						mViewHolder.img, imgUrl, width, height);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}
}
