/*
 * Turns a list of JSON objects into list rows, each either a section header or a movie entry.
 * getView inflates movie_list_item_v3 only when no recycled view is given, caches its subviews in
 * a ViewHolder stored as the view's tag, then fills the row from that position's JSON. Rows
 * flagged "today" or "tomorrow" show only a header text, while other rows show name, like count,
 * score, format badges, a day label followed by show times, and a poster loaded through the
 * adapter's Volley ImageLoader. The list is held by reference, so callers that change it must
 * notify the adapter for the rows to refresh.
 */
package com.garravio.brinotra.movie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.widget.AutoNewlineView;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MovieListSmallAdapterV3 extends BaseAdapter {
	
	/**
	 * Not copied; getCount and getItem read it directly, and getView compares against its size to
	 * find the last row.
	 */
	private ArrayList<JSONObject> mArrayList;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private Context context;
	
	public MovieListSmallAdapterV3(Context context,ArrayList<JSONObject> mArrayList){
		this.context = context;
		this.mArrayList = mArrayList;
		mInflater = LayoutInflater.from(context);
		// Created once per adapter, so every row's poster request goes through this same loader
		// object.
		mImageLoader = new DownImage(context).getImageLoader();
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it moves with the row if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// lookups are cached once; otherwise the cached holder is reused.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.movie_list_item_v3,null);
			mHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			mHolder.name = (TextView) convertView.findViewById(R.id.name);
			mHolder.threeD = (TextView) convertView.findViewById(R.id.three_d);
			mHolder.imax = (TextView) convertView.findViewById(R.id.imax);
			mHolder.fourD = (TextView) convertView.findViewById(R.id.four_d);
			mHolder.score = (TextView) convertView.findViewById(R.id.score);
			mHolder.like = (TextView) convertView.findViewById(R.id.like);
			mHolder.titleText = (TextView) convertView.findViewById(R.id.title_text);
			mHolder.clock = (ImageView) convertView.findViewById(R.id.clock);
			mHolder.line = convertView.findViewById(R.id.line);
			mHolder.movieInfoRel = convertView.findViewById(R.id.movie_info_rel);
			mHolder.timeView = (AutoNewlineView) convertView.findViewById(R.id.time_view);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// Hides the divider under the last row; the row-type branches below set divider visibility
		// again.
		if(position == mArrayList.size() - 1){
				mHolder.line.setVisibility(View.GONE);
		}else{
			mHolder.line.setVisibility(View.VISIBLE);
		}
		
		JSONObject jsonObject = mArrayList.get(position);
		// optBoolean yields false for a missing key, so rows carrying neither flag are bound as
		// movies; if both flags are set, the today header wins.
		boolean today = jsonObject.optBoolean("today");
		boolean tomorrow = jsonObject.optBoolean("tomorrow");
		if(today){
			mHolder.titleText.setVisibility(View.VISIBLE);
			mHolder.movieInfoRel.setVisibility(View.GONE);
			mHolder.line.setVisibility(View.GONE);
			mHolder.titleText.setText("今日排片");
		}else{
			if(tomorrow){
				mHolder.titleText.setVisibility(View.VISIBLE);
				mHolder.movieInfoRel.setVisibility(View.GONE);
				mHolder.line.setVisibility(View.GONE);
				mHolder.titleText.setText("明日排片");
			}else{
				if(today || tomorrow){
					
				}else{
					mHolder.titleText.setVisibility(View.GONE);
					mHolder.movieInfoRel.setVisibility(View.VISIBLE);
					mHolder.line.setVisibility(View.VISIBLE);
					mHolder.name.setText(jsonObject.optString("n"));
					mHolder.like.setText(jsonObject.optString("l"));
					// The score text is styled by Common.getScore using the red text colour and
					// the sizes 15 and 11.
					mHolder.score.setText(Common.getScore(jsonObject.optString("s"), context.getResources().getColor(R.color.red_text), 15, 11));
					// Each badge is visible only when its flag equals 1; a missing key reads as 0
					// and hides it.
					mHolder.threeD.setVisibility(jsonObject.optInt("i3D") == 1 ? View.VISIBLE : View.GONE);
					mHolder.imax.setVisibility(jsonObject.optInt("im") == 1 ? View.VISIBLE : View.GONE);
					mHolder.fourD.setVisibility(jsonObject.optInt("i4D") == 1 ? View.VISIBLE : View.GONE);
					
					String day = jsonObject.optString("day");
					// Clearing first keeps a recycled row from showing times of an earlier movie;
					// times are added only when "t" is non-empty.
					mHolder.timeView.removeAllViews();
					if(jsonObject.optJSONArray("t") != null && jsonObject.optJSONArray("t").length() > 0){
						View dayView = LayoutInflater.from(context).inflate(R.layout.movie_time_item,null);
						TextView dayTv = (TextView) dayView.findViewById(R.id.time_text);
						// Any day value other than "today" gets the tomorrow label.
						if(day.equals("today")){
							dayTv.setText("今天");
						}else{
							dayTv.setText("明天");
						}
						dayTv.setTextColor(context.getResources().getColor(R.color.red_text));
						mHolder.timeView.addView(dayView);
						for(int i = 0; i < jsonObject.optJSONArray("t").length(); i++){
							View view = LayoutInflater.from(context).inflate(R.layout.movie_time_item,null);
							TextView tv = (TextView) view.findViewById(R.id.time_text);
							tv.setText(jsonObject.optJSONArray("t").optString(i));
							// The first show time is red, matching the day label, and every later
							// time is grey.
							if(i == 0){
								tv.setTextColor(context.getResources().getColor(R.color.red_text));
							}else{
								tv.setTextColor(context.getResources().getColor(R.color.light_grey_text));
							}
							mHolder.timeView.addView(view);
						}
					}
					// Poster width scaled from a 640-wide layout, keeping a 118:156 aspect ratio
					int w = (int) (Common.getWidth(context)/640f*118.0f);
					int h = (int) (w * (156.0f / 118.0f));
					String url = jsonObject.optString("p");
					url = DownImage.getInstance(context).getURLpng2jpg(url);
					// The shared loader and the computed width and height are passed along with
					// the converted poster URL.
					HomeWidgetUtil.getInstance().setImage(context, mImageLoader, mHolder.img, url, w, h);
				}
			}
		}
		
		
		
		return convertView;
	}

	/**
	 * Keeps the subviews found at inflation so rebinding a recycled row avoids repeated
	 * findViewById calls.
	 */
	class ViewHolder {
		NetworkImageView img;
		TextView name;
		TextView threeD;
		TextView imax;
		TextView fourD;
		TextView score;
		TextView like;
		TextView titleText;
		ImageView clock;
		View line;
		View movieInfoRel;
		AutoNewlineView timeView;
	}
}
