/*
 * Shows the flash-sale state for given current, start and end times in milliseconds. Before the
 * start, init shows the countdown panel with the remaining days, hours, minutes and seconds, which
 * show works out. During the sale and after the end, init hides that panel and shows a status
 * image instead. The display is a single snapshot that changes only when init is called again.
 */
package com.garravio.brinotra.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

public class SeckillTimer extends LinearLayout {

	private static final String TAG = "======== SeckillTimer ========\n";
	public static final int MSG_WHAT = 1000;
	private long day, hour, minute, second;
	private RelativeLayout rel;
	private LinearLayout lin;
	private TextView firstTimeText, secondTimeText, thirdTimeText,
			fourthTimeText, symbolOneText, symbolTwoText, symbolThreeText,
			symbolFourText, timeOverText;

	private Context context;
	private LayoutInflater inflater;

	@SuppressLint("InflateParams")
	public SeckillTimer(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		context = ctx;
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.seckill_timer_view, null);
		rel = (RelativeLayout) view.findViewById(R.id.seckill_timer_view_rel);
		lin = (LinearLayout) view.findViewById(R.id.seckill_timer_view_lin);
		firstTimeText = (TextView) view.findViewById(R.id.first_time_text);
		secondTimeText = (TextView) view.findViewById(R.id.second_time_text);
		thirdTimeText = (TextView) view.findViewById(R.id.third_time_text);
		fourthTimeText = (TextView) view.findViewById(R.id.fourth_time_text);
		symbolOneText = (TextView) view.findViewById(R.id.symbol_one_text);
		symbolTwoText = (TextView) view.findViewById(R.id.symbol_two_text);
		symbolThreeText = (TextView) view.findViewById(R.id.symbol_three_text);
		symbolFourText = (TextView) view.findViewById(R.id.symbol_four_text);
		timeOverText = (TextView) view.findViewById(R.id.time_over_text);
		addView(view);
		// The background is drawn at alpha 175 of 255 only when the hosting Context's class name
		// matches this list activity; in every other context it is fully opaque.
		if (context.getClass().getName().equals("com.garravio.brinotra.groupon.GrouponListActivity")) {
			view.getBackground().setAlpha(175);
		} else {
			view.getBackground().setAlpha(255);
		}
	}

	/**
	 * @param currTime
	 *            当前时间long型
	 * @param startTime
	 *            开始时间long型
	 * @param endTime
	 *            结束时间long型
	 */
	public void init(long currTime, long startTime, long endTime) {

		// compare returns x minus y, so each test reads as an ordinary comparison. A start at or
		// after the end only shows a toast and leaves the views as they were.
		if (compare(startTime, endTime) >= 0) {
			Toast.makeText(context, "秒杀时间设置错误", Toast.LENGTH_SHORT)
					.show();

		} else if (compare(currTime, startTime) < 0) { // 未开始

			rel.setVisibility(View.VISIBLE);
			lin.setVisibility(View.GONE);
			// Converts milliseconds to whole seconds, truncating; for example, 90,061,500 ms gives
			// 90061 s.
			long timeDifference = (startTime - currTime) / 1000;
			show(timeDifference);

		} else if (compare(currTime, startTime) >= 0
				&& compare(currTime, endTime) < 0) { // 进行中

			// INVISIBLE rather than GONE keeps the countdown panel's space in the layout.
			rel.setVisibility(View.INVISIBLE);
			lin.setVisibility(View.VISIBLE);
			timeOverText.setBackground(context.getResources().getDrawable(
					R.drawable.ic_buying));

		} else { // 结束

			rel.setVisibility(View.INVISIBLE);
			lin.setVisibility(View.VISIBLE);
			timeOverText.setBackground(context.getResources().getDrawable(
					R.drawable.ic_end));

		}
	}

	private long compare(long xTime, long yTime) {
		return xTime - yTime;
	}

	private void show(long timeDifference) {
		// For 90061 s: day = 90061/86400 = 1, hour = 3661/3600 = 1, minute = 61/60 = 1 and second
		// = 1, so the panel reads 01 01 01 01.
		day = timeDifference / 24 / 60 / 60;
		hour = timeDifference % (24 * 60 * 60) / 60 / 60;
		minute = timeDifference % (60 * 60) / 60;
		second = timeDifference % 60;
		String d = null, h = null, m = null, s = null;
		// Values 0 to 9 are padded to two digits; a day count of 100 or more is printed in full.
		if (day < 10 && day >= 0) {
			d = "0" + day;
		} else {
			d = "" + day;
		}

		if (hour < 10 && hour >= 0) {
			h = "0" + hour;
		} else {
			h = "" + hour;
		}

		if (minute < 10 && minute >= 0) {
			m = "0" + minute;
		} else {
			m = "" + minute;
		}

		if (second < 10 && second >= 0) {
			s = "0" + second;
		} else {
			s = "" + second;
		}

		Common.println(d + "天, " + h + "时, " + m + "分, " + s + "秒");

		firstTimeText.setText(d);
		secondTimeText.setText(h);
		thirdTimeText.setText(m);
		fourthTimeText.setText(s);
	}

}
