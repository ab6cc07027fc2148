/*
 * Binds order JSON objects to rows of my_sale_item for a list. Each row's status comes from "sn"
 * unless "pay" and "s" pick a fixed label, colour and time line. Each row loads its picture
 * through DownImage and opens it in a photo viewer on click. A static helper formats the gap
 * between two timestamps as minutes and seconds.
 */
package com.garravio.brinotra.user.sale;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MySaleAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<JSONObject> list;
	private ImageLoader mImageLoader;
	private int tag;
	
	public MySaleAdapter(Context context, List<JSONObject> list, int tag){
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.tag = tag;
		// The image loader is fetched once here and reused for every row bind.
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
		// A recycled row is reused only when it carries a ViewHolder tag; otherwise a fresh row is
		// inflated and its views are looked up once.
		if (convertView != null && convertView.getTag() != null) {
			mViewHolder = (ViewHolder) convertView.getTag();
		} else {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_sale_item, null);
			mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			mViewHolder.right = (ImageView) convertView.findViewById(R.id.right);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.number = (TextView) convertView.findViewById(R.id.number);
			mViewHolder.price = (TextView) convertView.findViewById(R.id.price);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
			mViewHolder.status = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(mViewHolder);
		}
		JSONObject jsonObject = list.get(position);
		mViewHolder.name.setText(jsonObject.optString("n"));
		mViewHolder.number.setText("数量:" + jsonObject.optString("c"));
		mViewHolder.price.setText("总价:" + jsonObject.optString("tp") + "元");
		// optInt gives 0 for a missing key, so a row without "pay" takes the pay == 0 branch.
		int s = jsonObject.optInt("s");
		int pay = jsonObject.optInt("pay");
		String sn = jsonObject.optString("sn");
		mViewHolder.status.setText(sn);
		// While payment is in progress, the "sn" text is replaced by a fixed label and the time
		// line is hidden.
		if(pay == 1){
			mViewHolder.status.setText("支付中");
			mViewHolder.status.setTextColor(context.getResources().getColor(R.color.light_grey_text));
			mViewHolder.time.setVisibility(View.GONE);
		} else if(pay == 0){
			mViewHolder.time.setVisibility(View.VISIBLE);
			// Each "s" value sets the status colour and picks which field fills the time line;
			// "pwt" is shown as sent, while the date fields go through Common.formatDateTime with
			// a day-only pattern.
			if(s == -1){
				//过期时间
				mViewHolder.time.setText("剩余付款时间:" + Common.formatDateTime(jsonObject.optString("ept"), "yyyy-MM-dd"));
				mViewHolder.status.setTextColor(context.getResources().getColor(R.color.light_grey_text));
			} else if(s == -2){
				mViewHolder.status.setTextColor(context.getResources().getColor(R.color.light_grey_text));
				mViewHolder.time.setText("15分钟内未付款");
			} else if(s == 1){
				//过期时间
				mViewHolder.status.setTextColor(context.getResources().getColor(R.color.green_text));
				mViewHolder.time.setText("剩余付款时间:" + jsonObject.optString("pwt"));
			} else if(s == 2){
				mViewHolder.status.setTextColor(context.getResources().getColor(R.color.light_grey_text));
				mViewHolder.time.setText("付款日期:" + Common.formatDateTime(jsonObject.optString("pt"), "yyyy-MM-dd"));
			} else if(s == 3){
				mViewHolder.status.setTextColor(Color.parseColor("#DF380F"));
				mViewHolder.time.setText("退款申请日期:" + Common.formatDateTime(jsonObject.optString("rat"), "yyyy-MM-dd"));
			} else if(s == 4){
				mViewHolder.status.setTextColor(context.getResources().getColor(R.color.light_grey_text));
				mViewHolder.time.setText("退款日期:" + Common.formatDateTime(jsonObject.optString("rst"), "yyyy-MM-dd"));
			}
		}
		String imgURL = jsonObject.optString("p");
		// The URL is stored on the image view on every bind, so a recycled view's click handler
		// passes the current row's URL to viewPhotos.
		mViewHolder.img.setTag(imgURL);
		// Fixed sizes of 120 and 80 are passed here, unlike MySaleAdapterV2, which converts them
		// with dip2px first.
		DownImage.getInstance(context).batchDownloadImg(mImageLoader, mViewHolder.img, imgURL, 120, 80);
		mViewHolder.img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//数据统计
				Common.uploadBehavior(context, UserActions.UserActionEnum.ShowBigPicAdd, ((Activity)context).getLocalClassName());
        		DownImage.getInstance(context).viewPhotos(v.getTag());
			}
		});
		return convertView;
	}
	
	/**
	 * 计算时差
	 * 
	 * @param beginDate 开始时间 yyyy-MM-dd HH:mm:ss
	 * @param endDate 结束时间 yyyy-MM-dd HH:mm:ss
	 * @return 分秒形式的时差，解析失败时为空串
	 */
	public static String getTimeDifference(String beginDate, String endDate) {
		// Stays empty if either string fails to parse, and that empty string is returned.
		String times = "";
		try {
			// Both inputs must match this pattern exactly, and they are read in the device's
			// default time zone.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date now = df.parse(endDate);
			java.util.Date date = df.parse(beginDate);
			// The gap is end minus begin in milliseconds, so it is negative when end comes first.
			long l = now.getTime() - date.getTime();
			// The gap is split into days, hours, minutes and seconds. For example, l = 3723000
			// gives 0 days, 1 hour, 2 minutes and 3 seconds, so the result is "2分3秒": days and
			// hours appear only in the log line.
			long day = l / (24 * 60 * 60 * 1000);
			long hour = (l / (60 * 60 * 1000) - day * 24);
			long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
			long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
			Common.println("" + day + "天" + hour + "小时" + min + "分" + s + "秒:::" + beginDate + "::::" + endDate);
			times = min + "分" + s + "秒";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return times;

	}
	
	class ViewHolder{
		NetworkImageView img;
		ImageView right;
		TextView name, number, price, time, status;
	}
}
