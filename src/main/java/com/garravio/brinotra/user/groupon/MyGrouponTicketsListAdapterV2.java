/*
 * Renders each ticket JSON object as a row of the my_groupon_tickets_list_item_v2 layout. A row
 * gets a combined-ticket style when "gt" is 1 and a common style otherwise. Rows are recycled
 * through a ViewHolder stored as the view tag, and each bind logs that row's JSON through
 * Common.println. Only the merchant name and an expiry date taken from "et" are shown as text.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的团购
 */
public class MyGrouponTicketsListAdapterV2 extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<JSONObject> list;
	private Context context;
	private static final String TAG = "======== MyGrouponTicketsListAdapterV2 ========\n";
	private int ticketsListType;
	
	public MyGrouponTicketsListAdapterV2(Context context,List<JSONObject> list,int ticketsListType) {
		super();
		this.context = context;
		this.list = list;
		this.ticketsListType = ticketsListType;
		
		this.mInflater = LayoutInflater.from(context);
		Common.println(TAG);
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A new row is inflated only when there is nothing to reuse or the reused view carries no
		// holder built here.
		if(convertView==null||convertView.getTag()==null){
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_groupon_tickets_list_item_v2, null);
			mViewHolder.left = (TextView) convertView.findViewById(R.id.left);
			mViewHolder.tagName = (TextView) convertView.findViewById(R.id.combination_groupon);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
			mViewHolder.grouponBg = (RelativeLayout) convertView.findViewById(R.id.groupon_bg);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		JSONObject jsonObject = list.get(position);
		Common.println(TAG+jsonObject);

		//[gt]	组合团购标识 1是  0不是
		int gt = jsonObject.optInt("gt");
		// A missing "gt" reads as 0 through optInt, so such rows get the common icon, a hidden tag
		// label and the default background. Both branches set all three views, so a recycled row
		// never keeps the other style.
		if(gt == 1){
			mViewHolder.left.setBackgroundResource(R.drawable.ic_ticket_group);
			mViewHolder.tagName.setVisibility(View.VISIBLE);
			mViewHolder.grouponBg.setBackgroundResource(R.drawable.groupon_bg_v2);
		}else{
			mViewHolder.left.setBackgroundResource(R.drawable.ic_ticket_common);
			mViewHolder.tagName.setVisibility(View.GONE);
			mViewHolder.grouponBg.setBackgroundResource(R.drawable.groupon_default_bg_v2);
		}
		//[cn]	商户名称
		mViewHolder.name.setText(jsonObject.optString("cn"));
		//时间

		mViewHolder.time.setText("有效期至:"+Common.formatDateTime(jsonObject.optString("et"), "yyyy年MM月dd日"));

		return convertView;
	}
	
	/**
	 * Holds the row views that are looked up once, at inflation.
	 */
	class ViewHolder{
		TextView name,time,left,tagName;
		RelativeLayout grouponBg;
	}

}
