/*
 * Shows one tab of the points query, a list of point records of kind bonusType() from two years
 * ago up to today, with a separately fetched total above it. onCreateView inflates the layout,
 * hides the total and sets the title from pointsName(); onActivityCreated then builds the list
 * through PullToRefresh and requests the total. Tapping a row with a usable "no" opens
 * MallVipXsjPointsDetailsActivity with that number and the same type. bonusType and pointsName are
 * protected, so they set the query type and the title in one place.
 */
package com.garravio.brinotra.vipcard.shxsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.pull.PullToRefresh;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 累计金额fragment
 */
public class MallVipXsjCumulativePointsFragment extends Fragment {

	private View view;
	private Activity mActivity;
	private TextView pointsSumText;//累计金额
	private TextView pointsNameText;
	private LinearLayout lin;
	private ArrayList<JSONObject> arrayList;
    private MallVipXsjPointsQureyListAdapter mAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		view = inflater.inflate(R.layout.mall_vip_xsj_points_qurey_list,
				container, false);
		pointsNameText = (TextView)view.findViewById(R.id.points_name);
		pointsSumText = (TextView)view.findViewById(R.id.points_sum);
		// Stays hidden until getSumPoints gets a non-empty "p", so no blank total shows while
		// loading or after a failure.
		pointsSumText.setVisibility(View.GONE);
		pointsNameText.setText(pointsName());
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getViews();
		getSumPoints();
	}

	private void getViews() {
		lin = (LinearLayout)view.findViewById(R.id.lin);
	// The same list instance goes to the adapter and to PullToRefresh, which gets it as the data
	// list for the query.
	arrayList = new ArrayList<JSONObject>();
    mAdapter = new MallVipXsjPointsQureyListAdapter(mActivity, arrayList);
	Map<String, String> map = new HashMap<String, String>();
	// Queries this tab's type (bonusType) from two years ago ("bd") up to today ("ed"), both formatted yyyy-MM-dd.
	map.put("bt", "" + bonusType());
	map.put("bd", getStartTime());
    Common.println("bd == "+getStartTime());
    // Uses the same yyyy-MM-dd format as getStartTime, in the device's default time zone, so both
    // ends of the range read alike.
    SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd");
	map.put("ed", format.format(new Date()));
	View view = new PullToRefresh(mActivity).getView(Constant.QUERY_POINT_V2, map, arrayList,
			mAdapter, new PullToRefresh.IPullToRefreshListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// position indexes arrayList as last set by onDataLoaded.
					String no = arrayList.get(position).optString("no");
					Common.println(":::"+no+":::::::::");
					// Rows with no number open nothing, whether it is empty or the literal text
					// "null" that optString returns for a JSON null.
					if (TextUtils.isEmpty(no) || no.equals("null") ) {
						return;
					}
					// Checked again after trimming, so a number of only spaces, such as "  ",
					// becomes "" and is ignored too.
					no = no.trim();
					if (TextUtils.isEmpty(no) || no.equals("null") ) {
						return;
					}
					Intent intent = new Intent(mActivity, MallVipXsjPointsDetailsActivity.class);
					intent.putExtra("no", no);
					intent.putExtra("type", bonusType());
					mActivity.startActivity(intent);
				}

				@Override
				public void onDataLoaded(JSONObject jsonObject,
						ArrayList<JSONObject> mArrayList) {
					// Keeps the list PullToRefresh reports, so later taps index the rows that were
					// actually loaded.
					arrayList = mArrayList;
				}
			});
	lin.addView(view);
}

	private void getSumPoints() {

		Map<String, String> map = new HashMap<String, String>();
		// Posts with no parameters; the total is read from "p" inside the reply's "d" object.
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_VIP_CARD_BONUS,
				map, new Response.Listener<String>() {

					@Override
					public void onResponse(String res) {
						Common.println(res);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(res);
							// Only a status of 1 can show the total; any other status hides it.
							int status = CheckCallback.checkHttpResult(mActivity, jsonObject);
							if (status == 1) {
								// optJSONObject("d") returns null if "d" is absent, so that
								// case is treated like an empty "p".
								JSONObject d = jsonObject.optJSONObject("d");
								if(d != null && !TextUtils.isEmpty(d.optString("p"))){
								pointsSumText.setVisibility(View.VISIBLE);
								pointsSumText.setText(d.optString("p"));
								}else 
									pointsSumText.setVisibility(View.GONE);
							} else
								pointsSumText.setVisibility(View.GONE);
						} catch (JSONException e) {
							// On malformed JSON the total keeps its current visibility, which is
							// hidden unless an earlier reply showed it.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors are only logged; the total keeps its current state.
						if (error != null) {
							Common.println("error: " + error.getMessage());
						}
					}
				});

	}
	
	/**
	 * 两年前的今天，格式 yyyy-MM-dd
	 */
	private String getStartTime(){
		// Formats today, splits it on "-", subtracts 2 from the year field and joins it again;
		// month and day are copied as text, so their zero padding is kept.
		Date date = new Date();
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    String p_l=sdf.format(date);
	    String[] item=p_l.split("-");
	    int iStr=Integer.valueOf(item[0])-2;
		return iStr+"-"+item[1]+"-"+item[2];
	}

	/** The kind of points this tab lists ("bt" of the query, "type" of the detail screen): 1, the cumulative amount. */
	protected int bonusType() {
		return 1;
	}

	/** The tab's title above the total. */
	protected String pointsName() {
		return "累计金额";
	}
}
