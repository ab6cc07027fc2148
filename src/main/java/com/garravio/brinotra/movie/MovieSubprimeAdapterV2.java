/*
 * Binds a list of showtime JSON objects to rows of a list view, one row per object. getView
 * inflates a row only when no recycled view is given, and keeps its child views in a ViewHolder
 * stored as the row's tag. Each bind fills start time, end time, language and version, hall and
 * price from the object. Colours and the status label come from the sale flag "b" and seat status
 * "s", and the icons from "mark" and "showMovieThis". The row container is tagged with its
 * JSONObject, and the price and status views with their raw values, so code holding a view can
 * read the data back.
 */
package com.garravio.brinotra.movie;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieSubprimeAdapterV2 extends BaseAdapter {

	private static final String TAG = "[MovieSubprimeAdapterV2]";	 
	/**
	 * Held by reference and read on every getCount and getView call; changes need
	 * notifyDataSetChanged to show.
	 */
	private List<JSONObject> list;
	private LayoutInflater mInflater;
	private Context context;

	public MovieSubprimeAdapterV2(Context context, List<JSONObject> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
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
		// Uses the position itself as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// Recycled rows keep everything set by their previous binding, so each field below must be
		// set again or it shows stale data.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.movie_subprime_item, null);
			mViewHolder.sun = (ImageView) convertView.findViewById(R.id.sun);
			mViewHolder.moon = (ImageView) convertView.findViewById(R.id.moon);
			mViewHolder.movieThis = (ImageView) convertView.findViewById(R.id.movie_this);
			mViewHolder.point = (ImageView) convertView.findViewById(R.id.point);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
			mViewHolder.type = (TextView) convertView.findViewById(R.id.type);
			mViewHolder.price = (TextView) convertView.findViewById(R.id.price);
			mViewHolder.exit = (TextView) convertView.findViewById(R.id.exit);
			mViewHolder.number = (TextView) convertView.findViewById(R.id.number);
			mViewHolder.over = (TextView) convertView.findViewById(R.id.over);
			mViewHolder.item = (LinearLayout) convertView.findViewById(R.id.item);
			mViewHolder.sunMoonLayout = (FrameLayout) convertView.findViewById(R.id.sun_moon);
			convertView.setTag(mViewHolder);
		} else
			mViewHolder = (ViewHolder) convertView.getTag();
		JSONObject jsonObject = list.get(position);
		try {
			// Start time is drawn in the monospaced asset font through setFont.
			setFont(mViewHolder.time, Common.formatDateTime(jsonObject.getString("st"), "HH:mm"));
			mViewHolder.exit.setText("预计" + Common.formatDateTime(jsonObject.getString("et"), "HH:mm") + "散场");
			mViewHolder.type.setText(jsonObject.getString("l") + " " + jsonObject.getString("v"));
			mViewHolder.number.setText(jsonObject.getString("h"));
			mViewHolder.price.setText("￥" + jsonObject.getString("p"));
			// Price is tagged as the raw "p" string, and the status view below is tagged with the
			// integer s.
			mViewHolder.price.setTag(jsonObject.getString("p"));
			// getInt throws when "b" or "s" is missing. The catch then skips the rest of the bind,
			// leaving those views as the recycled row had them.
			int b = jsonObject.getInt("b");
			int s = jsonObject.getInt("s");
			mViewHolder.over.setTag(s);
			
			// The status label is shown for every "pt" except 2.
			if(jsonObject.getInt("pt") != 2) {
				mViewHolder.over.setVisibility(View.VISIBLE);
			} else
				mViewHolder.over.setVisibility(View.GONE);

			// With b=1, s=1 shows "充足" in green and s=2 shows "紧张" in red, both with the dark
			// point. s=0 shows "售完" in grey with the light point. b=0 greys all text. Values
			// outside these keep the recycled row's colours.
			if(b == 1) {
				if(s == 1) {
					mViewHolder.over.setText("充足");
					mViewHolder.over.setBackgroundResource(R.drawable.green_box_radius_15);
					mViewHolder.over.setTextColor(context.getResources().getColor(R.color.green_text));
					mViewHolder.time.setTextColor(context.getResources().getColor(R.color.red_text));
					mViewHolder.type.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
					mViewHolder.price.setTextColor(context.getResources().getColor(R.color.red_text));
					mViewHolder.number.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
					mViewHolder.exit.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
					mViewHolder.point.setImageResource(R.drawable.ic_movie_dark_point);
				} else if(s == 2) {
					mViewHolder.over.setText("紧张");
					mViewHolder.over.setBackgroundResource(R.drawable.red_box_radius_15);
					mViewHolder.over.setTextColor(context.getResources().getColor(R.color.red_text));
					mViewHolder.time.setTextColor(context.getResources().getColor(R.color.red_text));
					mViewHolder.type.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
					mViewHolder.price.setTextColor(context.getResources().getColor(R.color.red_text));
					mViewHolder.number.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
					mViewHolder.exit.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
					mViewHolder.point.setImageResource(R.drawable.ic_movie_dark_point);
				} else if(s == 0) {
					mViewHolder.over.setText("售完");
					mViewHolder.over.setBackgroundResource(R.drawable.gray_box_radius_15);
					mViewHolder.over.setTextColor(context.getResources().getColor(R.color.ultra_light_grey_text));
					mViewHolder.time.setTextColor(context.getResources().getColor(R.color.red_text));
					mViewHolder.type.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
					mViewHolder.price.setTextColor(context.getResources().getColor(R.color.red_text));
					mViewHolder.number.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
					mViewHolder.exit.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
					mViewHolder.point.setImageResource(R.drawable.ic_movie_light_point);
				}
			} else if(b == 0) {
				mViewHolder.over.setText("停止售票");
				mViewHolder.time.setTextColor(context.getResources().getColor(R.color.ultra_light_grey_text));
				mViewHolder.type.setTextColor(context.getResources().getColor(R.color.ultra_light_grey_text));
				mViewHolder.number.setTextColor(context.getResources().getColor(R.color.ultra_light_grey_text));
				mViewHolder.exit.setTextColor(context.getResources().getColor(R.color.ultra_light_grey_text));
				mViewHolder.price.setTextColor(context.getResources().getColor(R.color.ultra_light_grey_text));
				mViewHolder.over.setBackgroundResource(R.drawable.gray_box_radius_15);				
				mViewHolder.over.setTextColor(context.getResources().getColor(R.color.ultra_light_grey_text));
				mViewHolder.point.setImageResource(R.drawable.ic_movie_light_point);
			}
			
			// mark 0 shows the sun, 1 the moon, and any other value hides the whole frame.
			int mark = jsonObject.getInt("mark");
			if(mark == 0) {
				mViewHolder.sunMoonLayout.setVisibility(View.VISIBLE);
				mViewHolder.sun.setVisibility(View.VISIBLE);
				mViewHolder.moon.setVisibility(View.GONE);
			} else if(mark == 1) {
				mViewHolder.sunMoonLayout.setVisibility(View.VISIBLE);
				mViewHolder.sun.setVisibility(View.GONE);
				mViewHolder.moon.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.sunMoonLayout.setVisibility(View.GONE);
				mViewHolder.sun.setVisibility(View.GONE);
				mViewHolder.moon.setVisibility(View.GONE);
			}
			
			// Only 0 and 1 are handled; any other value keeps the visibility left by the previous
			// binding.
			int showMovieThis = jsonObject.getInt("showMovieThis");
			if (showMovieThis == 0) {
				mViewHolder.movieThis.setVisibility(View.GONE);
			} else if (showMovieThis == 1) {
				mViewHolder.movieThis.setVisibility(View.VISIBLE);
			}

			
			mViewHolder.over.setTypeface(Typeface.DEFAULT_BOLD, Typeface.ITALIC);
			mViewHolder.item.setTag(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	
	/**
	 * Sets the text first, so a font load failure still leaves the text shown, in the default
	 * typeface. The typeface is created from assets on every call.
	 */
	private void setFont(TextView text, String content) {
		text.setText(content);
		try {
			Typeface fontFace = Typeface.createFromAsset(context.getAssets(), "mono_font.ttf");
			text.setTypeface(fontFace);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row, not once per bind.
	 */
	class ViewHolder {
		/**
		 * 太阳
		 */
		ImageView sun;
		/**
		 * 月亮
		 */
		ImageView moon;
		/**
		 * 选中影片
		 */
		ImageView movieThis;
		/**
		 * 列表的点点
		 */
		ImageView point;
		/**
		 * 影片时间
		 */
		TextView time;
		/**
		 * 类型
		 */
		TextView type;
		/**
		 * 票价
		 */
		TextView price;
		/**
		 * 散场时间
		 */
		TextView exit;
		/**
		 * 号
		 */
		TextView number;
		/**
		 * 余票状态
		 */
		TextView over;
		
		/**
		 * Row container; tagged with the bound JSONObject on each bind.
		 */
		LinearLayout item;
		
		/**
		 * Frame holding the sun and moon icons; hidden when mark is neither 0 nor 1.
		 */
		FrameLayout sunMoonLayout;
	}
}
