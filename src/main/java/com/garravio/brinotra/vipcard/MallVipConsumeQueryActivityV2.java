/*
 * Shows consumption records like the first version, and adds a year and month picker for one mall
 * id. onCreate inflates the layout, finds the views, puts the current month on the labels and
 * registers clicks, then calls getData to build a PullToRefresh list inside lin. For mid "103" the
 * request map carries bd and ed month bounds. Picking a date in the dialog updates those fields
 * and the labels, clears lin and calls getData again, so each reload builds a new list, adapter
 * and view.
 */
package com.garravio.brinotra.vipcard;

import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DatePickerUtil;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MallVipConsumeQueryActivityV2 extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "======== MallVipConsumeQueryActivityV2 ========\n";
	private Header header;
	private ArrayList<JSONObject> arrayList;
	private MallVipConsumeQueryAdapter mAdapter;
	private LinearLayout lin;
	private RelativeLayout calendarRel;
	private TextView yearTxt;
	private TextView monthTxt;
	/**
	 * getView replaces these defaults with the current date before they are used.
	 */
	private int cYear = 2015;
	private int cMonth = 3;
	private DatePickerUtil dateUtil;
	private TextView calendarImgBtn;
	/**
	 * Empty until the first getData for mid "103" or a date pick fills them, and the empty pair
	 * means no month has been chosen yet.
	 */
	private String bd = "";
	private String ed = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_query_activity_v2);
		Common.println(TAG);
		getView();
		setOnClickListener();
		getData();
	}

	private void getView() {
		header = (Header) findViewById(R.id.header);
		calendarRel = (RelativeLayout) findViewById(R.id.calendar_widget_rel);
		yearTxt = (TextView) findViewById(R.id.year_txt);
		monthTxt = (TextView) findViewById(R.id.month_txt);
		calendarImgBtn = (TextView) findViewById(R.id.calender_img);
		lin = (LinearLayout) findViewById(R.id.lin);
		header.setHeaderText("消费记录");

		// The calendar bar shows only for mall id "103", which is the same check getData uses to
		// decide whether to send dates.
		if (Common.getMid(this).equals("103")) {
			calendarRel.setVisibility(View.VISIBLE);
		} else {
			calendarRel.setVisibility(View.GONE);
		}
		Time t = new Time();
		t.setToNow();
		cYear = t.year;
		// Time.month counts from 0, so adding 1 gives the calendar month; March yields 2 here and
		// the label shows "3月".
		cMonth = t.month + 1;
		yearTxt.setText(cYear + "年");
		monthTxt.setText(cMonth + "月");
	}

	private void setOnClickListener() {
		header.setLeftClickListener(this);
		calendarImgBtn.setOnClickListener(this);
	}

	private void getData() {
		arrayList = new ArrayList<JSONObject>();
		mAdapter = new MallVipConsumeQueryAdapter(this, arrayList);

		Map<String, String> map = new HashMap<String, String>();
		if (Common.getMid(this).equals("103")) {
			// Both are empty only before any pick, so the first load defaults to the current month
			// in yyyy-MM form.
			if (bd.equals("") && ed.equals("")) {
				String today = Common.getToday();
				bd = Common.formatDate(today, "yyyy-MM");
				ed = Common.formatDate(today, "yyyy-MM");
			}
			Common.println(TAG + "选择日期: " + bd);
			map.put("bd", bd);
			map.put("ed", ed);
		}
		PullToRefresh ptr = new PullToRefresh(this);
		View v = ptr.getView(Constant.QUERY_CONSUME, map, arrayList, mAdapter,
				new PullToRefresh.IPullToRefreshListener() {
					public void onItemClick(final AdapterView<?> arg0,
							final View arg1, final int arg2, final long arg3) {

					}

					@Override
					public void onDataLoaded(JSONObject obj,
							ArrayList<JSONObject> arrayList) {
						MallVipConsumeQueryActivityV2.this.arrayList = arrayList;
					}
				});
		lin.addView(v);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.calender_img) {
			openDateDialog();
		}

	}

	private void openDateDialog() {
		dateUtil = new DatePickerUtil(MallVipConsumeQueryActivityV2.this);
		// The dialog opens at the month currently shown on the labels.
		dateUtil.shareDialog(cYear, cMonth);
		dateUtil.setOnDateChangedListener(new DatePickerUtil.OnDateChangedListener() {

			@Override
			public void onDateTimeChanged(int year, int month, int day) {
				cYear = year;
				cMonth = month;
				// The day is dropped and both bounds get the same year-month, so the query spans
				// one month; year 2015 and month 3 give "2015-3", with no zero padding.
				bd = cYear + "-" + cMonth;
				ed = cYear + "-" + cMonth;
				yearTxt.setText(cYear + "年");
				monthTxt.setText(cMonth + "月");
				// reload the list for the newly chosen month
				lin.removeAllViews();
				getData();
			}
		});
	}
}
