/*
 * Fills rows of preferential_big_item from a list of JSON objects, where each object is either a
 * section title or a full item. getView reuses a tagged recycled row or inflates a new one and
 * caches its children in a ViewHolder. It then switches visibility so one layout serves both kinds
 * of row. Item rows show a name, a time range built from "st" and "et", a ticket-type tag and an
 * expired marker. They also load a wide image, sized from the screen width, through the DownImage
 * loader set up in the constructor.
 */
package com.garravio.brinotra.preferential;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.widget.PreferentialTag;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class PreferentialBigAdapterV4 extends BaseAdapter {
	/**
	 * Kept by reference; entries with no id act as section titles.
	 */
	private ArrayList<JSONObject> mArrayList;
	private LayoutInflater mInflater;
	private Context context;
	private ImageLoader mImageLoader;

	public PreferentialBigAdapterV4(Context context,
			ArrayList<JSONObject> mArrayList) {
		this.mArrayList = mArrayList;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mImageLoader = DownImage.getInstance(context).getImageLoader();
	}

	public int getCount() {
		return mArrayList.size();
	}

	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// An untagged recycled row is inflated again instead of being cast.
		if (convertView == null || convertView.getTag() == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.preferential_big_item, null);

			mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.tiketType = (PreferentialTag) convertView.findViewById(R.id.tiket_type);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
			mViewHolder.expiredIcon = (ImageView) convertView.findViewById(R.id.expired_icon);
			mViewHolder.itemView = convertView.findViewById(R.id.expired_item_layout);
			mViewHolder.titleText = (TextView) convertView.findViewById(R.id.expired_title_text);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

       JSONObject jsonObject = mArrayList.get(position);

		// An entry without an id is a section title row
		if (jsonObject.optInt("id", -1) == -1) {
			// Only the title view is switched on here; its text is not set in this method.
			mViewHolder.itemView.setVisibility(View.GONE);
			mViewHolder.titleText.setVisibility(View.VISIBLE);
		} else {
			// Both visibilities are reset on every item row because a recycled row may have been a
			// title row.
			mViewHolder.itemView.setVisibility(View.VISIBLE);
			mViewHolder.titleText.setVisibility(View.GONE);
			mViewHolder.name.setText(jsonObject.optString("n"));
			
			// Only "pre" equal to 1 shows the expired icon in place of the time; a missing key
			// defaults to 0.
			if (jsonObject.optInt("pre", 0)== 1) {
				mViewHolder.expiredIcon.setVisibility(View.VISIBLE);
				mViewHolder.time.setVisibility(View.GONE);
			}else{
				mViewHolder.expiredIcon.setVisibility(View.GONE);
				mViewHolder.time.setVisibility(View.VISIBLE);
			}
			
			String url = jsonObject.optString("p");
			String et = jsonObject.optString("et");
			String st = jsonObject.optString("st");
			int tt = jsonObject.optInt("tt");
			// A value of -1 hides the tag; a missing "tt" reads as 0 and keeps it visible.
			// setTicketType still receives the value either way.
			if (tt == -1) {
				mViewHolder.tiketType.setVisibility(View.GONE);
			} else {
				mViewHolder.tiketType.setVisibility(View.VISIBLE);
			}

			mViewHolder.time.setText(Common.getTimeInfo(st, et));
			mViewHolder.tiketType.setTicketType(tt);

			if (!TextUtils.isEmpty(url)) {
				mViewHolder.img.setTag(url);
				// The image height is 0.46 of the width, truncated by the cast; a width of 1060
				// gives a height of 487.
				int width = Common.getWidth(context) - 20;
				int height = (int) (width * 0.46);

				// The tag keeps the unconverted url, while the download uses the url returned by
				// getURLpng2jpg.
				url = DownImage.getInstance(context).getURLpng2jpg(url);
				DownImage.getInstance(context).batchDownloadImg(mImageLoader,
						mViewHolder.img, url, width, height);

			} else {
				// The placeholder image and an empty tag stop a recycled row from showing or
				// keeping the previous item's image.
				mViewHolder.img.setImageResource(R.drawable.ic_brinotra_head);
				mViewHolder.img.setTag("");
			}
		}
		return convertView;
	}

	/**
	 * Holds the views of both row kinds, so either kind can be bound from one tag.
	 */
	public final class ViewHolder {
		private NetworkImageView img;
		private TextView name;
		private TextView time;
		private TextView titleText;
		private PreferentialTag tiketType;
		private ImageView expiredIcon;
		private View itemView;
	}
}
