/*
 * Binds a list of ticket JSON objects to rows of the my_groupon_tickets_list_item layout. getView
 * reuses a row's ViewHolder when one is tagged on it. It then fills the name, total price, a
 * status label and a date line chosen from the "pt" and "s" fields, and starts a download of the
 * "p" image. The image URL is stored as the image view's tag, so the click listener opens the full
 * photo for whichever row was tapped. The list is kept by reference, and getCount and getView read
 * it live.
 */
package com.garravio.brinotra.user.groupon;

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
import com.garravio.brinotra.util.GrouponStatusUtil;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONObject;

public class MyGrouponTicketsListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<JSONObject> list;
	private ImageLoader mImageLoader;
	private Context context;
	private int ticketsTap;
	private GrouponStatusUtil util;
	
	/**
	 * context must be an Activity, because the image click handler casts it to Activity to log the
	 * current screen's class name.
	 */
	public MyGrouponTicketsListAdapter(Context context,List<JSONObject> list,int ticketsTap) {
		super();
		this.ticketsTap = ticketsTap;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		mImageLoader = DownImage.getInstance(context).getImageLoader();
		util = new GrouponStatusUtil(context);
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
		// Row ids are plain positions, so they do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A convertView without a tag was not built by this method, so a fresh row is inflated
		// rather than casting a foreign tag.
		if(convertView==null||convertView.getTag()==null){
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_groupon_tickets_list_item, null);
			mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.price = (TextView) convertView.findViewById(R.id.price);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
			mViewHolder.status = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		JSONObject jsonObject = list.get(position);
		mViewHolder.name.setText(jsonObject.optString("t"));
		mViewHolder.price.setText("总价:"+jsonObject.optString("gp"));
		
		// optInt yields 0 for a missing "pt", so such a ticket takes the pt == 0 branch, which is
		// driven by "s".
		int pt = jsonObject.optInt("pt");
		int s = jsonObject.optInt("s");
		//[s]	使用状态 1未使用,2已使用,-1已过期
		String pn = jsonObject.optString("pn");
		String sn = jsonObject.optString("sn");
		String et = jsonObject.optString("et");
		// pt values 1 to 3 show the "pn" text in the accent color. pt 1 dates the line from "rat",
		// and 2 and 3 date it from "rst". A pt outside 0 to 3 sets neither status nor time, so a
		// recycled row keeps the text it had before.
		if (pt == 1 || pt == 2|| pt == 3) {
			mViewHolder.status.setText(jsonObject.optString("pn"));
			mViewHolder.status.setTextColor(context.getResources().getColor(R.color.text_df380f));
			if(pt==1){
				mViewHolder.time.setText("退款申请时间:"+Common.formatDateTime(jsonObject.optString("rat"), "yyyy年MM月dd日"));
			}else if (pt==2) {
				mViewHolder.time.setText("退款时间:"+Common.formatDateTime(jsonObject.optString("rst"), "yyyy年MM月dd日"));
			}else{
				mViewHolder.time.setText("退款时间:"+Common.formatDateTime(jsonObject.optString("rst"), "yyyy年MM月dd日"));
			}
		} else if(pt == 0){
			mViewHolder.status.setText(jsonObject.optString("sn"));
			// s == 2 dates the line from "ut". s == 1 and s == -1 both show "et" but differ only
			// in status color.
			if(s==1){
				mViewHolder.status.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
				mViewHolder.time.setText("有效期至:"+Common.formatDateTime(jsonObject.optString("et"), "yyyy年MM月dd日"));
			}else if (s==2) {
				mViewHolder.time.setText("使用时间:"+Common.formatDateTime(jsonObject.optString("ut"), "yyyy年MM月dd日"));
				mViewHolder.status.setTextColor(context.getResources().getColor(R.color.text_df380f));
			}else if (s==-1) {
				mViewHolder.status.setTextColor(context.getResources().getColor(R.color.ultra_light_grey_text));
				mViewHolder.time.setText("有效期至:"+Common.formatDateTime(jsonObject.optString("et"), "yyyy年MM月dd日"));
			}
		}
		String imgURL = jsonObject.optString("p");
		// The tag carries the URL to the click handler below, which reads it back through
		// v.getTag().
		mViewHolder.img.setTag(imgURL);
		DownImage.getInstance(context).batchDownloadImg(mImageLoader,  mViewHolder.img, imgURL, 121, 66);
		// A new listener is set on every bind and replaces the one from the row's previous
		// position, so a tap opens the image of the row now shown.
		mViewHolder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.uploadBehavior(context, UserActions.UserActionEnum.ShowBigPicAdd,
						((Activity) context).getLocalClassName());
				DownImage.getInstance(context).viewPhotos(v.getTag());
			}
		});
		return convertView;
	}
	
	/**
	 * Caches a row's child views so findViewById runs only when a row is inflated.
	 */
	class ViewHolder{
		TextView name,price,time,status;
		NetworkImageView img;
	}

}
