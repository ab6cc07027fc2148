/*
 * Adapter for a list in which each row is one inflated block of menu entries, whose visibility and
 * badge counts come from that row's JSONObject. A new row caches its views in a ViewHolder stored
 * as the tag, wires each clickable entry to the single listener passed in, hides entries according
 * to Common.getMid, and starts an asynchronous update check that later fills in the version texts.
 * Reused rows skip all of that and only reapply the per-row visibility. The list is held by
 * reference, so after changing it callers must call notifyDataSetChanged.
 */
package com.garravio.brinotra.more;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.updateapp.UpdateAPP;
import com.garravio.brinotra.util.Common;

import java.util.List;

import org.json.JSONObject;

public class MoreAdapter extends BaseAdapter {

	Intent intent;
	MoreFragment mFragment;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * One instance per adapter, created in the constructor and shared by every row's update check
	 * and click handlers.
	 */
	private UpdateAPP updateApp = null;
	
	private View.OnClickListener listener;
	private List<JSONObject> list;
	
	public MoreAdapter(Context context,List<JSONObject> list,View.OnClickListener listener) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.updateApp = new UpdateAPP(context);
		this.list = list;
		this.listener = listener;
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
		// A row's id is simply its position.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A view without a tag is treated as new and fully rebuilt, so the setup below runs once
		// per inflated row, not on every bind.
		if (convertView == null || convertView.getTag() == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.main_more_item, null);
			
			
			mViewHolder.more_notice_layout_v2 = (LinearLayout) convertView.findViewById(R.id.more_notice_layout_v2);
			mViewHolder.more_notice_layout_v2.setOnClickListener(listener);
			mViewHolder.more_notice_count_v2 = (TextView) convertView.findViewById(R.id.more_notice_count_v2);
			
			
			mViewHolder.more_game_layout_v2 = (LinearLayout) convertView.findViewById(R.id.more_game_layout_v2);
			mViewHolder.more_game_layout_v2.setOnClickListener(listener);
			

			mViewHolder.more_help_layout_v2 = (LinearLayout) convertView.findViewById(R.id.more_help_layout_v2);
			mViewHolder.more_help_layout_v2.setOnClickListener(listener);

			mViewHolder.more_share_layout_v2 = (LinearLayout) convertView.findViewById(R.id.more_share_layout_v2);
			mViewHolder.more_share_layout_v2.setOnClickListener(listener);
			
			mViewHolder.more_feedback_layout_v2 = (LinearLayout) convertView.findViewById(R.id.more_feedback_layout_v2);
			// The feedback entry is shown and made clickable only for mid "103"; for other values
			// it keeps the layout's visibility and gets no listener.
			if(Common.getMid(context).equals("103")){
				mViewHolder.more_feedback_layout_v2.setVisibility(View.VISIBLE);
				mViewHolder.more_feedback_layout_v2.setOnClickListener(listener);
			}
			
			mViewHolder.more_feedback_count_v2 = (TextView) convertView.findViewById(R.id.more_feedback_count_v2);
			
			
			mViewHolder.more_introduce_layout_v2 = (LinearLayout) convertView.findViewById(R.id.more_introduce_layout_v2);
			mViewHolder.more_introduce_layout_v2.setOnClickListener(listener);
			
			// The version layout itself gets no listener; clicks are handled on its two text views
			// in checkAppUpdate.
			mViewHolder.more_version_layout_v2 = (RelativeLayout) convertView.findViewById(R.id.more_version_layout_v2);
			
			mViewHolder.more_about_layout_v2 = (RelativeLayout) convertView.findViewById(R.id.more_about_layout_v2);
			mViewHolder.more_about_layout_v2.setOnClickListener(listener);

			mViewHolder.more_version_content_v2 = (TextView) convertView.findViewById(R.id.more_version_content_v2);
			mViewHolder.more_version_count_v2 = (TextView) convertView.findViewById(R.id.more_version_count_v2);
			
			convertView.setTag(mViewHolder);
			// Runs only for fresh rows, since the hidden entries stay hidden when the view is
			// reused.
			hideView(mViewHolder);
			
			// Starts one update check per fresh row; its callback writes into this holder's views
			// whenever the answer arrives.
			checkAppUpdate(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Example: {"sn":1,"unc":3,"sg":0} shows the notice entry with badge "3" and hides the
		// game entry and the feedback badge; optInt reads missing keys as 0, which hides them.
		JSONObject model = list.get(position);
		if(model.optInt("sn") > 0){
			mViewHolder.more_notice_layout_v2.setVisibility(View.VISIBLE);
		}else{
			mViewHolder.more_notice_layout_v2.setVisibility(View.GONE);
		}
		
		if(model.optInt("unc") > 0){
			mViewHolder.more_notice_count_v2.setVisibility(View.VISIBLE);
			mViewHolder.more_notice_count_v2.setText("" + model.optInt("unc"));
		}else{
			mViewHolder.more_notice_count_v2.setVisibility(View.GONE);
		}
		
		if(model.optInt("sg") > 0){
			mViewHolder.more_game_layout_v2.setVisibility(View.VISIBLE);
		}else{
			mViewHolder.more_game_layout_v2.setVisibility(View.GONE);
		}
		
		if(model.optInt("rc") > 0){
			mViewHolder.more_feedback_count_v2.setVisibility(View.VISIBLE);
			mViewHolder.more_feedback_count_v2.setText("" + model.optInt("rc"));
		}else{
			mViewHolder.more_feedback_count_v2.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Caches each row's looked-up views so a reused row avoids repeated findViewById calls.
	 */
	public class ViewHolder{
		TextView more_version_count_v2;
		/**
		 * 消息中心
		 * */
		LinearLayout more_notice_layout_v2;
		TextView more_notice_count_v2;
		/**
		 * 游戏领奖
		 * */
		LinearLayout more_game_layout_v2;
		/**
		 * 帮助中心
		 * */
		LinearLayout more_help_layout_v2;
		/**
		 * 意见反馈
		 * */
		LinearLayout more_feedback_layout_v2;
		TextView more_feedback_count_v2;
		/**
		 * 分享
		 * */
		LinearLayout more_share_layout_v2;
		/**
		 * 功能介绍
		 * */
		LinearLayout more_introduce_layout_v2;
		/**
		 * 版本更新
		 * */
		RelativeLayout more_version_layout_v2;
		/**
		 * 关于
		 * */
		RelativeLayout more_about_layout_v2;
		TextView more_version_content_v2;

	}
	
	/**
	 * mid "66" hides help and about, while "103" hides only help; GONE collapses their space.
	 */
	private void hideView(ViewHolder holder){
		if(Common.getMid(context).equals("66")){
			holder.more_help_layout_v2.setVisibility(View.GONE);
			holder.more_about_layout_v2.setVisibility(View.GONE);
		}
		if(Common.getMid(context).equals("103")){
			holder.more_help_layout_v2.setVisibility(View.GONE);
		}
	}
	/**
	 * The answer is recorded as the tag "true" or "false" on both version texts, and the click
	 * handlers check that tag before calling updateApp(false), so a click does nothing unless the
	 * latest answer was true.
	 */
	private void checkAppUpdate(final ViewHolder mViewHolder) {
		updateApp.checkIsNew(false, new UpdateAPP.IsUpdateAppListener() {
			@Override
			public void isOnUpdate(boolean isUpdate) {
				System.out.println("isUpdate:" + isUpdate);
				if (isUpdate) {
					mViewHolder.more_version_content_v2.setText("有新版本");
					mViewHolder.more_version_count_v2.setVisibility(View.VISIBLE);
					mViewHolder.more_version_content_v2.setTag("true");
					mViewHolder.more_version_count_v2.setTag("true");
					mViewHolder.more_version_content_v2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (v.getTag() != null	&& v.getTag().toString().equals("true")) {
								updateApp.updateApp(false);
							}
						}
					});
					mViewHolder.more_version_count_v2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (v.getTag() != null&& v.getTag().toString().equals("true")) {
								updateApp.updateApp(false);
							}
						}
					});
				} else {
					mViewHolder.more_version_content_v2.setText("已是最新版本");
					mViewHolder.more_version_count_v2.setVisibility(View.GONE);
					mViewHolder.more_version_content_v2.setTag("false");
					mViewHolder.more_version_count_v2.setTag("false");
				}
			}
		});
	}

}
