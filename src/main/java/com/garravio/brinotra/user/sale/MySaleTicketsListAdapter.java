/*
 * Adapter for the sale-ticket list screen that turns each JSON record into a
 * my_sale_tickets_list_item row showing the name and the raw ept value as the expiry text. Row
 * views are recycled through a holder stored as the view tag. Every getView call also resizes the
 * left image and positions the right arrow relative to the screen width from Common.getWidth.
 */
package com.garravio.brinotra.user.sale;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 新版特卖卷列表Adapter
 */
public class MySaleTicketsListAdapter extends BaseAdapter{

	private final static String TAG = "MySaleTicketsListAdapter(新版特卖卷列表Adapter)";
	
	private LayoutInflater inflater;
	
	private MySaleTicketsListActivity activity;
	
	private ArrayList<JSONObject> list;
	
	/**
	 * The list is held by reference, so items the owning screen adds to it appear after
	 * notifyDataSetChanged without passing a new list.
	 */
	public MySaleTicketsListAdapter(MySaleTicketsListActivity activity,ArrayList<JSONObject> list){
		Common.println(TAG);
		this.activity = activity;
		this.list = list;
		inflater = LayoutInflater.from(this.activity);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A view without a holder tag is inflated afresh; otherwise the cached holder is reused.
		if ((convertView == null)||(convertView.getTag() == null)){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.my_sale_tickets_list_item, null);
			viewHolder.imgLin = (LinearLayout)convertView.findViewById(R.id.my_sale_tickets_list_item_left_lin);
			viewHolder.imageview = (ImageView)convertView.findViewById(R.id.my_sale_tickets_list_item_img);
			viewHolder.nameText = (TextView)convertView.findViewById(R.id.my_sale_tickets_list_item_name_text);
			viewHolder.validityText = (TextView)convertView.findViewById(R.id.my_sale_tickets_list_item_validity_text);
			viewHolder.rightImg = (ImageView)convertView.findViewById(R.id.my_sale_tickets_list_item_right_img);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The image is square, with a side of 80/640 of the screen width. For example, a
		// 1080-pixel screen gives 135 px, and the margins below use a quarter of that, 33 px after
		// the int cast.
		float width = Common.getWidth(activity)*80F/640F;
		float height = width;
		
		//设置图片的大小
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)width,(int)height);
		params.leftMargin = (int)(width/4);
		params.rightMargin = (int)(width/4);
		viewHolder.imageview.setLayoutParams(params);
		
		//设置右侧图片的位置
		RelativeLayout.LayoutParams linParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The right image is pinned to the parent's right edge and centred vertically, with the
		// same quarter-width margin as the left image.
		linParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		linParams.addRule(RelativeLayout.CENTER_VERTICAL);
		linParams.rightMargin = (int)(width/4);
		viewHolder.rightImg.setLayoutParams(linParams);
		
		JSONObject json = list.get(position);
		viewHolder.nameText.setText(json.optString("n"));
		// ept is appended unformatted directly after the label.
		viewHolder.validityText.setText("有效期至"+json.optString("ept"));
		return convertView;
	}
	
	
	
	
	
	
	private class ViewHolder{
		
		LinearLayout imgLin;
		ImageView imageview;
		
		TextView nameText;
		
		TextView validityText;
		
		ImageView rightImg;
	}
}
