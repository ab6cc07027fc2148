/*
 * Binds each feedback entry to a row that has a mall block and a user block, each with a time,
 * text and 40dp avatar. With count 0, set through setInfo, a row shows only the mall block with
 * the entry's "qt" time. Otherwise the mall block holds question "q" at "qt" and the user block
 * holds answer "a" at "at", and each block is hidden when its text is empty. Both avatars use the
 * same two URLs for every row and are loaded through DownImage's Volley ImageLoader. Rows are
 * recycled with a ViewHolder stored in the view's tag.
 */
package com.garravio.brinotra.mall;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONObject;

public class MallQAAdapter extends BaseAdapter {
	public Context mContext;
	public LayoutInflater inflater;
	/**
	 * One field shared by all getView calls, holding the holder of the row being bound at that
	 * moment.
	 */
	ViewHolder mHolder = null;
	public List<JSONObject> mData;
	public ListView mListView;
	public int mResId;
	public ImageLoader mImageLoader;
	public String mall_url;
	public String my_url;
	/**
	 * Stays 0 until the activity calls setInfo, which puts every row in the mall-only layout.
	 */
	public int count;

	public MallQAAdapter(Context context, int resourceID,
			List<JSONObject> arr, ListView listView) {
		this.mContext = context;
		this.mResId = resourceID;
		this.mData = arr;
		this.mListView = listView;
		inflater = LayoutInflater.from(mContext);
		mImageLoader = DownImage.getInstance(context).getImageLoader();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell entries apart.
		return 0;
	}
	
	/**
	 * The activity calls this before notifyDataSetChanged so that the next getView pass sees the
	 * new values.
	 */
	public void setInfo(int count,String mall_url,String my_url){
		this.count = count;
		this.mall_url = mall_url;
		this.my_url = my_url;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it carries a holder in its tag; otherwise a new row
		// is inflated and tagged.
		if (convertView != null && convertView.getTag() != null) {
			mHolder = (ViewHolder) convertView.getTag();

		} else {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(mResId, null);
			mHolder.mall_time = (TextView) convertView
					.findViewById(R.id.mall_time);
			mHolder.mall_info = (TextView) convertView
					.findViewById(R.id.mall_info);
			mHolder.my_time = (TextView) convertView.findViewById(R.id.my_time);
			mHolder.my_info = (TextView) convertView.findViewById(R.id.my_info);
			mHolder.mall_img = (NetworkImageView) convertView.findViewById(R.id.mall_img);
			mHolder.my_img= (NetworkImageView) convertView.findViewById(R.id.my_img);
			mHolder.mall_lin = (LinearLayout) convertView.findViewById(R.id.mall_lin);
			mHolder.my_lin = (LinearLayout) convertView.findViewById(R.id.my_lin);
			convertView.setTag(mHolder);
		}
		JSONObject jsonObject = mData.get(position);
		// With count 0 only the time is set; the mall block is shown and the user block hidden.
		if (count == 0) {
			mHolder.mall_time.setText(Common.formatDateTime(jsonObject.optString("qt"), "MM-dd HH:mm"));
			mHolder.mall_lin.setVisibility(View.VISIBLE);
			mHolder.my_lin.setVisibility(View.GONE);
		} else {
			mHolder.mall_time.setText(Common.formatDateTime(jsonObject.optString("qt"), "MM-dd HH:mm"));
			String question = jsonObject.optString("q");
			mHolder.mall_info.setText(question);
			// optString returns an empty string when "q" is absent, so an entry without a question
			// hides the mall block.
			if(TextUtils.isEmpty(question)){
				mHolder.mall_lin.setVisibility(View.GONE);
			}else{
				mHolder.mall_lin.setVisibility(View.VISIBLE);
			}
			mHolder.my_time.setText(Common.formatDateTime(jsonObject.optString("at"), "MM-dd HH:mm"));
			String answer = jsonObject.optString("a");
			mHolder.my_info.setText(answer);
			// An entry with no answer hides the user block, so only the question side shows.
			if(TextUtils.isEmpty(answer)){
				mHolder.my_lin.setVisibility(View.GONE);
			}else{
				mHolder.my_lin.setVisibility(View.VISIBLE);
			}
		}
		// Both avatars are requested at 40dp, converted to pixels for the screen density, with the
		// same URL on every row.
		DownImage
		.getInstance(mContext)
		.batchDownloadImg(mImageLoader, mHolder.mall_img,mall_url, Common.dip2px(mContext, 40.0F), Common.dip2px(mContext, 40.0F));
		
		DownImage
		.getInstance(mContext)
		.batchDownloadImg(mImageLoader, mHolder.my_img,my_url, Common.dip2px(mContext, 40.0F), Common.dip2px(mContext, 40.0F));

		return convertView;
	}

	public final class ViewHolder {
		private TextView mall_time;
		private TextView mall_info;
		private TextView my_time;
		private TextView my_info;
		private NetworkImageView mall_img;
		private NetworkImageView my_img;
		private LinearLayout mall_lin;
		private LinearLayout my_lin;
	}

}
