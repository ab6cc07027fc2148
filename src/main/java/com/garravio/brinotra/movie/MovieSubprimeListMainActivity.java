/*
 * Shows the showings of one movie at one cinema in three day tabs. The movie name, cinema name,
 * fid, sid, day and isBooking come from the JSON in the "data" extra. onCreate parses that extra,
 * binds the views, shows or hides the tips bar by isBooking and opens the tab that day names. Both
 * tab taps and the start-up choice go through setFragment. It creates each day's fragment at most
 * once, in its own FrameLayout, and then leaves only that frame visible, so hidden tabs keep the
 * rows they loaded.
 */
package com.garravio.brinotra.movie;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多场次
 * 
 */
public class MovieSubprimeListMainActivity extends BaseFragmentActivity
		implements View.OnClickListener {

	private Header mHeader;
	private LinearLayout tipsLin;

	private TabWidget tab;
	/**
	 * Tab labels in tab order: indexes 0, 1 and 2 here match the indexes handled in itemCilck,
	 * which map to the today, tomorrow and acquired keys.
	 */
	private String[] txtArr;
	private FrameLayout todayFra, tomorrowFra, acquiredFra;
	private MovieTodayFragment todayFragment;
	private MovieTomorrowFragment tomorrowFragment;
	private MovieAcquiredFragment acquiredFragment;
	/**
	 * Keys compared case-insensitively in setFragment and setViewVisibility; they are also used as
	 * the fragment tags.
	 */
	private String today = "today", tomorrow = "tomorrow", acquired = "acquired";
	private FragmentTransaction ft;

	private int fid, sid;
	private boolean isBooking;
	private String cinemaName, movieName, day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_subprime_list_main);
		txtArr = new String[] {
				Common.formatDateTime(Common.getToday(), " 今天\nMM月dd日"),
				Common.formatDateTime(Common.getTomorrow(), " 明天\nMM月dd日"),
				Common.formatDateTime(Common.getAcquired(), " 后天\nMM月dd日") };
		String jStr = getIntent().getStringExtra("data");
		JSONObject json;
		try {
			json = new JSONObject(jStr);
			movieName = json.optString("name");
			cinemaName = json.optString("cinemaName");
			fid = json.optInt("fid");
			sid = json.optInt("sid");
			day = json.optString("day");
			isBooking = json.optBoolean("isBooking");
		} catch (JSONException e) {
			// If parsing fails, the fields keep their defaults: fid and sid are 0, isBooking is
			// false so the tips bar shows, and day is null, which becomes today below.
			e.printStackTrace();
		}
		// getViews must run before the isBooking check, because tipsLin is only looked up inside
		// it.
		getViews();
		setOnClickListener();
		if (!isBooking) {
			tipsLin.setVisibility(View.VISIBLE);
		} else {
			tipsLin.setVisibility(View.GONE);
		}
		
		/*
		 * 根据传过来的day做今天   明天  的判断
		 * */
		if(TextUtils.isEmpty(day)){
			day = "today";
		}
		
		// Only today and tomorrow are chosen at start. Any other day value, acquired included,
		// attaches no fragment and selects no tab until the user taps one.
		if(day.equals("today")){
			setFragment(today);
			tab.setTabSelect(0);
		}else if(day.equals("tomorrow")){
			setFragment(tomorrow);
			tab.setTabSelect(1);
		}
		
	}

	public void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		// movieName is assigned in onCreate before getViews is called, so the header shows the
		// parsed name.
		mHeader.setHeaderText(movieName);
		tab = (TabWidget) findViewById(R.id.tab);
		tab.init(txtArr, new TabWidget.IOnItemClickListener() {

			@Override
			public void itemCilck(int index) {
				if (index == 0) {
					setFragment(today);
				} else if (index == 1) {
					setFragment(tomorrow);
				} else if (index == 2) {
					setFragment(acquired);
				}
			}
		});
		tipsLin = (LinearLayout) findViewById(R.id.tips_lin);
		todayFra = (FrameLayout) findViewById(R.id.fra_today);
		tomorrowFra = (FrameLayout) findViewById(R.id.fra_tomorrow);
		acquiredFra = (FrameLayout) findViewById(R.id.fra_acquired);
	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
	}

	public void setFragment(String tabId) {
		FragmentManager fm = getSupportFragmentManager();
		// ft is a field, but each call begins and commits its own transaction.
		ft = fm.beginTransaction();
		if (tabId.equalsIgnoreCase(today)) {
			// A fragment is created only on the first visit to its tab. Later calls for the same
			// tab commit an empty transaction and only switch visibility, so the fragment is not
			// rebuilt and keeps its rows.
			if (todayFragment == null) {
				todayFragment = new MovieTodayFragment(fid, sid, movieName,
						cinemaName, isBooking);
				ft.replace(R.id.fra_today, todayFragment, today);
			}
		} else if (tabId.equalsIgnoreCase(tomorrow)) {
			if (tomorrowFragment == null) {
				tomorrowFragment = new MovieTomorrowFragment(fid, sid,
						movieName, cinemaName, isBooking);
				ft.replace(R.id.fra_tomorrow, tomorrowFragment, tomorrow);
			}
		} else if (tabId.equalsIgnoreCase(acquired)) {
			if (acquiredFragment == null) {
				acquiredFragment = new MovieAcquiredFragment(fid, sid,
						movieName, cinemaName, isBooking);
				ft.replace(R.id.fra_acquired, acquiredFragment, acquired);
			}
		}
		// commitAllowingStateLoss avoids the exception a plain commit throws after the state is
		// saved; the cost is that this change can be lost if the activity is restored.
		ft.commitAllowingStateLoss();
		setViewVisibility(tabId);
	}

	private void setViewVisibility(String tabId) {
		Common.println("setViewVisibility:" + tabId);
		// All three frames are hidden first, so exactly one is visible for a known tabId and none
		// for an unknown one.
		todayFra.setVisibility(View.GONE);
		tomorrowFra.setVisibility(View.GONE);
		acquiredFra.setVisibility(View.GONE);

		if (tabId.equalsIgnoreCase(today)) {
			todayFra.setVisibility(View.VISIBLE);
		} else if (tabId.equalsIgnoreCase(tomorrow)) {
			tomorrowFra.setVisibility(View.VISIBLE);
		} else if (tabId.equalsIgnoreCase(acquired)) {
			acquiredFra.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only a view with the new_back id closes the screen; other clicks do nothing.
		switch (v.getId()) {
		case R.id.new_back:
			finish();
			break;
		default:
			break;
		}

	}
}
