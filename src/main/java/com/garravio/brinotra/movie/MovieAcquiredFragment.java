/*
 * Lists the sessions of one movie at one cinema. getViews asks PullToRefresh for an unpaged list
 * from Constant.MOVIE_SUBPRIME with the fid, the sid and a "dt" value, and onDataLoaded annotates
 * each returned row before the adapter redraws. Arguments are read in onCreateView, which runs
 * before onActivityCreated calls getViews, so fid and sid are set by the time the request map is
 * built. A tap either opens ChoiceMovieActivityV2 with the row's JSON or shows a toast, depending
 * on isBooking and on the row's "s" and "b" fields.
 */
package com.garravio.brinotra.movie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.movie.seat.ChoiceMovieActivityV2;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The five-argument constructor puts the arguments into a Bundle, so a fragment rebuilt by the
 * system through the empty constructor reads the same ids, names and booking back in onCreateView.
 */
@SuppressLint("ValidFragment")
public class MovieAcquiredFragment extends Fragment {
	/** This is Fragment root view */
	private View view;
	/** This is View */
	private LinearLayout lin;
	/** This is Activity */
	private Activity mActivity;
	/** This is list data */
	private ArrayList<JSONObject> arrayList;
	/** This is movie Adapter */
	private MovieSubprimeAdapterV2 mAdapter;
	private int sid, fid;
	private String movieName, cinemaName;
	private boolean isBooking;
	
	public MovieAcquiredFragment() {
	}
	
	/**
	 * @param fid movie id
	 * @param sid cinema id
	 * @param movieName movie name
	 * @param cinemaName cinema name
	 * @param isBooking isBooking
	 */
	public MovieAcquiredFragment(int fid, int sid, String movieName,
			String cinemaName, boolean isBooking) {
		Bundle args = new Bundle();
		args.putInt("fid", fid);
		args.putInt("sid", sid);
		args.putString("movieName", movieName);
		args.putString("cinemaName", cinemaName);
		args.putBoolean("isBooking", isBooking);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		// Requires a Bundle set through the five-argument constructor, or one restored by the
		// system. The empty constructor alone sets none.
		Bundle args = getArguments();
		fid = args.getInt("fid");
		sid = args.getInt("sid");
		movieName = args.getString("movieName");
		cinemaName = args.getString("cinemaName");
		isBooking = args.getBoolean("isBooking");
		view = inflater.inflate(R.layout.movie_subprime_v2, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getViews();
	}
	
	private void getViews() {
		lin = (LinearLayout) view.findViewById(R.id.lin);
		arrayList = new ArrayList<JSONObject>();
		mAdapter = new MovieSubprimeAdapterV2(mActivity, arrayList);
		Map<String, String> map = new HashMap<String, String>();
		map.put("fid", fid + "");
		map.put("sid", sid + "");
		map.put("dt", Common.getAcquired());
		View view;
		PullToRefresh refresh=new PullToRefresh(mActivity);
		view = refresh.getViewNoPaging(
			Constant.MOVIE_SUBPRIME, map, arrayList, mAdapter, new PullToRefresh.IPullToRefreshListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if (!isBooking) {
						Toast.makeText(mActivity, "商场暂不支持网上购票哦~", Toast.LENGTH_SHORT).show();
					} else {
						// Adds the names and ids to the row itself, so the launched screen
						// receives them all in the single "info" string.
						JSONObject jsonObject = arrayList.get(arg2);
						try {
							jsonObject.put("n", movieName);
							jsonObject.put("c", cinemaName);
							jsonObject.put("sid", sid);
							jsonObject.put("fid", fid);
							// getInt throws when "s" or "b" is missing or not numeric, and the
							// catch below then swallows it so the tap does nothing. Example: s=2,
							// b=1 opens seat choice; s=0, b=1 does nothing; b=0 shows the no-sale
							// toast.
							int state = jsonObject.getInt("s");
							int b = jsonObject.getInt("b");
							if (state > 0&&b==1) {
								Intent intent = new Intent(mActivity,
										ChoiceMovieActivityV2.class);
								intent.putExtra("info", jsonObject.toString());
								// Request code 3333 is the same value as
								// MovieListActivityV3.CLOSE_ALL.
								startActivityForResult(intent, 3333);
							}else if(b==0){
								Toast.makeText(mActivity, "该场次不支持售票!", Toast.LENGTH_SHORT).show();
							}
							 
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onDataLoaded(JSONObject result,
						ArrayList<JSONObject> mArrayList) {
					arrayList = mArrayList;
					// Each band flag stays true until that band's first row is seen, so only the
					// first row in each band gets a non-negative mark. isBigOne does the same for
					// bookable rows.
					boolean isMoon = true;
					boolean isNoon = true;
					boolean isSun = true;
					boolean isBigOne = true;
					try {
						for (int i = 0; i < arrayList.size(); i++) {
							int b = 0;
							// Copies the response's top-level "pt" onto every row. The value is 0
							// when the response lacks it.
							arrayList.get(i).put("pt", result.optInt("pt"));
							b = arrayList.get(i).optInt("b");
							// Only the first row with b==1 gets showMovieThis=1. Later bookable
							// rows and b==0 rows get 0, and rows with any other b value get no
							// key.
							if (b == 1) {
								if (isBigOne) {
									arrayList.get(i).put("showMovieThis", 1);
									isBigOne = false;
								}else{
									arrayList.get(i).put("showMovieThis", 0);
								}
							} else if(b==0){
								arrayList.get(i).put("showMovieThis", 0);
							}
							// optString never returns null, so the empty check decides. Rows with
							// an empty "st" get no "mark" key at all.
							if (arrayList.get(i).optString("st") != null
									&& !arrayList.get(i).optString("st").equals("")) {
								String time = Common.formatDateTime(arrayList
										.get(i).optString("st"), "HH:mm");
								boolean isMoonLight = Common.isBeforeSix(time); // 判断是否6点前
								boolean isAfterNoon = Common.isAfterSix(time);// 判断是否6点后
								// Bands are checked in order: before-six first, then after-six,
								// otherwise the middle band. The middle band's first row is marked
								// 0 rather than 1. Example: rows falling in before-six,
								// before-six, middle, middle get marks 1, -1, 0, -1.
								if (isMoonLight) {
									if (isMoon) {
										isMoon = false;
										arrayList.get(i).put("mark", 1);
									} else {
										arrayList.get(i).put("mark", -1);
									}
								} else if (isAfterNoon) {
									if (isNoon) {
										isNoon = false;
										arrayList.get(i).put("mark", 1);
									} else {
										arrayList.get(i).put("mark", -1);
									}
								} else {
									if (isSun) {
										isSun = false;
										arrayList.get(i).put("mark",
												0);
									} else {
										arrayList.get(i).put("mark", -1);
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mAdapter.notifyDataSetChanged();
				}
			});
		lin.addView(view);
	}
	
	
}
