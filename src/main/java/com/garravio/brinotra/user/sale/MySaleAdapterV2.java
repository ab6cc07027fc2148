/*
 * Binds order JSON objects to rows of my_sale_item_v2, each with a pay button scaled to the screen
 * width. The caller supplies one shared click listener for every pay button. Each bind stores the
 * row position on the button so that listener can find the order. The pay button is shown only for
 * orders awaiting payment (pay 0, s 1). For the other handled states the status text is a fixed
 * label in place of "sn".
 */
package com.garravio.brinotra.user.sale;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONObject;

public class MySaleAdapterV2 extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<JSONObject> list;
	private ImageLoader mImageLoader;
	private View.OnClickListener onClickListener;
	
	/**
	 * onClickListener is attached to every pay button and receives the button view, whose tag is
	 * the row position.
	 */
	public MySaleAdapterV2(Context context, List<JSONObject> list, View.OnClickListener onClickListener){
		this.context = context;
		this.onClickListener = onClickListener;
		mInflater = LayoutInflater.from(context);
		this.list = list;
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
		ViewHolder viewHolder;
		if (convertView != null && convertView.getTag() != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_sale_item_v2, null);
			viewHolder.img = (NetworkImageView) convertView.findViewById(R.id.my_sale_item_v2_img);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.my_sale_item_v2_name_text);
			viewHolder.countText = (TextView) convertView.findViewById(R.id.my_sale_item_v2_count_text);
			viewHolder.totalPriceText = (TextView) convertView.findViewById(R.id.my_sale_item_v2_total_price_text);
			viewHolder.statusText = (TextView) convertView.findViewById(R.id.my_sale_item_v2_status_text);
			viewHolder.payButton = (TextView) convertView.findViewById(R.id.my_sale_item_v2_pay_button);
			
			// Sizes are scaled from a 640-wide reference. For a width of 1080, the button is
			// 1012.5 by 101.25, cast to 1012 by 101, with side margins of 33 and top and bottom
			// margins of 25.
			float width = Common.getWidth(context);
			float buttonViewWidth = 600 * width / 640;
			float buttonViewHeight = 60 * buttonViewWidth / 600;
			float marginLeft = 20 * width / 640;
			float marginTop = 15 * width / 640;
			float marginRight = 20 * width / 640;
			float marginBottom = 15 * width / 640;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) buttonViewWidth,(int) buttonViewHeight);
			layoutParams.setMargins((int) marginLeft, (int) marginTop, (int) marginRight, (int) marginBottom);
			viewHolder.payButton.setLayoutParams(layoutParams);
			// The listener is set once per inflated row, and only the position tag changes when
			// the row is reused.
			viewHolder.payButton.setOnClickListener(onClickListener);
			convertView.setTag(viewHolder);
		}
		JSONObject jsonObject = list.get(position);
		// This is reset on every bind, so a recycled button reports the row it now shows rather
		// than the one it was inflated for.
		viewHolder.payButton.setTag(position);
		viewHolder.nameText.setText(jsonObject.optString("n"));
		viewHolder.countText.setText("数量:" + jsonObject.optString("c"));
		viewHolder.totalPriceText.setText("总价:" + jsonObject.optString("tp") + "元");
		int s = jsonObject.optInt("s");
		int pay = jsonObject.optInt("pay");
		viewHolder.statusText.setText(jsonObject.optString("sn"));
		// optInt gives 0 for missing keys, so a row without "pay" goes through the "s" checks.
		if(pay == 1){
			viewHolder.payButton.setVisibility(View.GONE);
			viewHolder.statusText.setText("支付中");
			viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.light_grey_text));
		} else if(pay == 0){
			if(s == -1){
				viewHolder.payButton.setVisibility(View.GONE);
				viewHolder.statusText.setText("撤销");
				viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.light_grey_text));
			} else if(s == -2){
				viewHolder.payButton.setVisibility(View.GONE);
				viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.light_grey_text));
				viewHolder.statusText.setText("已超时");
			} else if(s == 1){
				// s == 1 is the only state that shows the pay button, with "pwt" as the time left
				// to pay.
				viewHolder.payButton.setVisibility(View.VISIBLE);
				viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.green_text));
				//过期时间
				viewHolder.statusText.setText("请在" + jsonObject.optString("pwt") + "内支付");
			} else if(s == 2){
				viewHolder.payButton.setVisibility(View.GONE);
				viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.light_grey_text));
				viewHolder.statusText.setText("已支付");
			} else if(s == 3){
				viewHolder.payButton.setVisibility(View.GONE);
				viewHolder.statusText.setTextColor(Color.parseColor("#DF380F"));
				viewHolder.statusText.setText("退款中");
			} else if(s == 4){
				viewHolder.payButton.setVisibility(View.GONE);
				viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.light_grey_text));
				viewHolder.statusText.setText("已退款");
			}
		}
		String imgURL = jsonObject.optString("p");
		viewHolder.img.setTag(imgURL);
		// Sizes are converted from dp to pixels before the download request.
		DownImage.getInstance(context).batchDownloadImg(mImageLoader, viewHolder.img, imgURL, Common.dip2px(context, 120), Common.dip2px(context, 80));
		viewHolder.img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//数据统计
				Common.uploadBehavior(context, UserActions.UserActionEnum.ShowBigPicAdd, ((Activity)context).getLocalClassName());
        		DownImage.getInstance(context).viewPhotos(v.getTag());
			}
		});
		return convertView;
	}
	
	private class ViewHolder{
		NetworkImageView img;
		TextView nameText, countText, totalPriceText, statusText, payButton;
	}
}
