/*
 * Binds a list of JSON sale-ticket records to rows of the my_sale_tickets_item layout. Each row
 * shows the name, count, total price, a status label and a date line, chosen from the record's pt
 * and s codes. A holder is kept as each row's tag so recycled rows skip the findViewById lookups.
 * Images come from the shared DownImage loader, and the image URL is also stored as the image
 * view's tag so the click handler can open the full-size picture from it.
 */
package com.garravio.brinotra.user.sale;

import android.app.Activity;
import android.content.Context;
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

import org.json.JSONObject;

public class MySaleTicketsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Records are read with optString and optInt, so a missing key yields an empty string or 0
	 * rather than an exception.
	 */
	private List<JSONObject> list;
	private ImageLoader mImageLoader;

	/**
	 * 构造器 MySaleTicketsAdapter.java
	 * 
	 * @param context
	 * @param list
	 *            本class需要 p : 图片地址 n : 名称
	 * @param tag
	 */
	public MySaleTicketsAdapter(Context context, List<JSONObject> list,
			int tag) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		// The loader is fetched once here and reused for every row's download call.
		this.mImageLoader = DownImage.getInstance(context).getImageLoader();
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
		ViewHolder mViewHolder;
		// A recycled view without a holder tag is treated like a new one and re-inflated, so the
		// cast in the else branch only sees a tag set by this method.
		if (convertView == null || convertView.getTag() == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_sale_tickets_item,
					null);
			mViewHolder.img = (NetworkImageView)convertView.findViewById(R.id.img);
			mViewHolder.right = (ImageView)convertView.findViewById(R.id.right);
			mViewHolder.name = (TextView)convertView.findViewById(R.id.name);
			mViewHolder.number = (TextView)convertView.findViewById(R.id.number);
			mViewHolder.price = (TextView)convertView.findViewById(R.id.price);
			mViewHolder.state = (TextView)convertView.findViewById(R.id.state);
			mViewHolder.time = (TextView)convertView.findViewById(R.id.time);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		JSONObject jsonObject = list.get(position);
		
		mViewHolder.name.setText(jsonObject.optString("n"));
		mViewHolder.number.setText("数量:"+jsonObject.optString("c"));
		mViewHolder.price.setText("总价:"+jsonObject.optString("tp")+"元");
		// pt selects the branch: 0 shows the s-driven status text from sn, and a positive value
		// shows the pn label with a refund-related date. For example, pt=1 shows the rat date with
		// pn in red.
		int pt = jsonObject.optInt("pt");
		int s = jsonObject.optInt("s");
		if (pt==0) {
			if (s == 1) {
				// Dates go through Common.formatDateTime with a Chinese year-month-day pattern.
				// s=1 and s=-1 both show the ept expiry date and differ only in the status colour
				// (grey versus red), while s=2 shows the ut pickup time.
				mViewHolder.time.setText("有效期至:"+Common.formatDateTime(jsonObject.optString("ept"), "yyyy年MM月dd日"));
				mViewHolder.state.setText(jsonObject.optString("sn"));
				mViewHolder.state.setTextColor(context.getResources().getColor(R.color.light_grey_text));
			} else if (s == 2) {
				mViewHolder.state.setTextColor(context.getResources().getColor(R.color.light_grey_text));
				mViewHolder.state.setText(jsonObject.optString("sn"));
				mViewHolder.time.setText("取货时间:"+Common.formatDateTime(jsonObject.optString("ut"), "yyyy年MM月dd日"));
			} else if (s == -1) {
				mViewHolder.time.setText("有效期至:"+Common.formatDateTime(jsonObject.optString("ept"), "yyyy年MM月dd日"));
				mViewHolder.state.setText(jsonObject.optString("sn"));
				mViewHolder.state.setTextColor(context.getResources().getColor(R.color.red_text));
			}
		} else if (pt>0) {
			if (pt == 0) {
				mViewHolder.time.setText("有效期至:"+Common.formatDateTime(jsonObject.optString("ept"), "yyyy年MM月dd日"));
				mViewHolder.state.setText(jsonObject.optString("pn"));
				mViewHolder.state.setTextColor(context.getResources().getColor(R.color.light_grey_text));
			} else if (pt == 1) {
				mViewHolder.time.setText("退款申请时间:"+Common.formatDateTime(jsonObject.optString("rat"), "yyyy年MM月dd日"));
				mViewHolder.state.setText(jsonObject.optString("pn"));
				mViewHolder.state.setTextColor(context.getResources().getColor(R.color.red_text));
			} else if (pt == 2) {
				mViewHolder.time.setText("退款时间:"+Common.formatDateTime(jsonObject.optString("rst"), "yyyy年MM月dd日"));
				mViewHolder.state.setText(jsonObject.optString("pn"));
				mViewHolder.state.setTextColor(context.getResources().getColor(R.color.red_text));
			}
		}
		
		String imgURL = jsonObject.optString("p");
		// The click listener below relies on this tag: v.getTag() hands the URL to viewPhotos.
		mViewHolder.img.setTag(imgURL);
		DownImage.getInstance(context).batchDownloadImg(mImageLoader,
				mViewHolder.img, imgURL, 121, 76);

		mViewHolder.img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast requires the adapter to be built with an Activity context. Its local
				// class name is sent with the ShowBigPicAdd behaviour event.
				Common.uploadBehavior(context, UserActions.UserActionEnum.ShowBigPicAdd,
						((Activity) context).getLocalClassName());
				DownImage.getInstance(context).viewPhotos(v.getTag());
			}
		});
		
		return convertView;
	}

	/**
	 * Caches the child views found once when a row is inflated.
	 */
	class ViewHolder {
		NetworkImageView img;
		ImageView right;
		TextView name;
		TextView number;
		TextView price;
		TextView state;
		TextView time;
	}
}
