/*
 * Builds the poster pages for the gallery in MovieListActivityV3 from a list of movie JSON rows.
 * getView inflates a page only when no tagged view is offered, and sizes its poster frame at that
 * point. On every call it fills the name, score, like count and next session from the row, then
 * starts the poster download through DownImage with the sized width and height. Two static helpers
 * convert between dates and formatted values.
 */
package com.garravio.brinotra.movie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieListBigAdapterV3 extends BaseAdapter {
	private Context context;
	private List<JSONObject> list;
	private LayoutInflater mInflater;
	private ImageLoader loader;
	private Gallery gallery;
	/**
	 * view holds the most recently inflated page, and url holds the last poster address handled.
	 */
	View view;
	String url;

	public MovieListBigAdapterV3(List<JSONObject> list, Context context,
			Gallery gallery) {
		super();
		this.list = list;
		this.context = context;
		this.gallery = gallery;
		mInflater = LayoutInflater.from(context);
		loader = DownImage.getInstance(context).getImageLoader();
	}

	/**
	 * Set on each inflation, then reused for recycled pages and as the download size.
	 */
	float itemWidth, itemHeight;

	public class ViewHolder {
		public NetworkImageView img;
		public TextView name;
		public TextView like;
		public TextView d;
		public TextView imax;
		public TextView score;
		public TextView time;
		public LinearLayout item;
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
		ViewHolder viewHolder = null;
		// A view without a ViewHolder tag is inflated fresh rather than reused.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.movie_list_big_item, null);
			view = convertView;
			viewHolder = new ViewHolder();
			viewHolder.img = (NetworkImageView) convertView
					.findViewById(R.id.img);
			viewHolder.d = (TextView) convertView.findViewById(R.id.d);
			viewHolder.imax = (TextView) convertView.findViewById(R.id.imax);
			viewHolder.like = (TextView) convertView.findViewById(R.id.like);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.score = (TextView) convertView.findViewById(R.id.score);
			viewHolder.item = (LinearLayout) convertView.findViewById(R.id.item);
			// Poster is 3/5 of the screen width at a 350:500 ratio, capped at 1.5x that size
			int width=350,height=500;
			// Example: a width of 1080 gives about 648 by 926 before the cap, then 525 by 750
			// after it. A width of 720 gives 432 by about 617, which is below the cap, so it
			// stays.
			itemWidth = Common.getWidth(context)/5*3;
			itemHeight = itemWidth*((float)height/(float)width);
			if(itemWidth >= width*1.5){
				itemWidth = (int)(width*1.5);
				itemHeight = (int)(height*1.5);
			}
			FrameLayout fra = (FrameLayout) convertView.findViewById(R.id.movie_fra);
			fra.setLayoutParams(new LinearLayout.LayoutParams((int)itemWidth, (int)itemHeight));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		try {
			JSONObject jsonObject = list.get(position);
			// getString throws when "id", "p", "n" or "l" is absent. The catch then leaves the
			// remaining fields of a recycled page showing its previous movie.
			viewHolder.item.setTag(jsonObject.getString("id"));
			url = jsonObject.getString("p");
			viewHolder.name.setText(jsonObject.getString("n"));

			viewHolder.score.setText(Common.getScore(
					jsonObject.optString("s"), context.getResources().getColor(
							R.color.white_text), 12, 12));
			String day = jsonObject.optString("day");
			viewHolder.like.setText(jsonObject.getString("l") + "人喜欢");
			// When "t" is absent or not an array the time line is hidden, as for an empty array.
			if (jsonObject.optJSONArray("t") != null && jsonObject.optJSONArray("t").length() > 0) {
				// Any "day" other than "today", including an empty one, gets the 明天 prefix before
				// the first entry of "t".
				if (day.equals("today")) {
					viewHolder.time.setText("最近场次:今天"
							+ jsonObject.optJSONArray("t").optString(0));
				} else {
					viewHolder.time.setText("最近场次:明天"
							+ jsonObject.optJSONArray("t").optString(0));
				}
			} else {
				// The time line is only hidden here, never shown again, so a recycled page whose
				// earlier row lacked times keeps it hidden.
				viewHolder.time.setVisibility(View.GONE);
			}
			// The tag keeps the address exactly as given in "p", before getURLpng2jpg rewrites it
			// for the download.
			viewHolder.img.setTag(url);
			url=DownImage.getInstance(context).getURLpng2jpg(url);
			DownImage.getInstance(context).batchDownloadImg(loader,
					viewHolder.img, url, (int) itemWidth, (int) itemHeight);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public static int Hour(Date time) {
		// Returns the date's year, month and day digits joined into one number in yyyyMMdd order,
		// using the default time zone.
		SimpleDateFormat st = new SimpleDateFormat("yyyyMMdd");
		return Integer.parseInt(st.format(time));
	}

	public static Date StringToDate(String s) {
		// Starts as the current time, so a string that does not match yyyy-MM-dd returns now after
		// printing the message.
		Date time = new Date();
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		try {
			time = sd.parse(s);
		} catch (ParseException ex) {
			System.out.println("输入的日期格式有误！");
		}
		return time;
	}

}
