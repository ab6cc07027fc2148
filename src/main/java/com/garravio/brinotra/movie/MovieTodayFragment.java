/*
 * Loads and lists the showings for the date given by Common.getToday(). onCreateView reads the
 * ids, names and isBooking from the arguments and inflates the layout. onActivityCreated then
 * calls getViews, which requests Constant.MOVIE_SUBPRIME with fid, sid and that date through
 * PullToRefresh. When rows arrive, onDataLoaded tags each row with pt, showMovieThis and mark for
 * the adapter and refreshes it. onItemClick sends a bookable row on to ChoiceMovieActivityV2. Both
 * callbacks share the arrayList field, so clicks read the rows stored by the last load.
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
 * 今天
 * 
 */
@SuppressLint("ValidFragment")
public class MovieTodayFragment extends Fragment {

	/**
	 * This screen lists today's showings of one movie for the given fid and sid. The constructor
	 * puts its arguments into a Bundle, which the system keeps when it rebuilds the fragment
	 * through the empty constructor; the lint suppression is for the constructor with arguments.
	 */
	private Activity mActivity;
	/**
	 * Inflated root kept so getViews, which runs later, can find the lin container in it.
	 */
	private View view;
	private LinearLayout lin;

	private MovieSubprimeAdapterV2 mAdapter;
	/**
	 * Starts as the empty list handed to the adapter and PullToRefresh, then is replaced in
	 * onDataLoaded, so click positions index into the loaded rows.
	 */
	private ArrayList<JSONObject> arrayList;

	private String movieName, cinemaName;
	private int fid, sid;
	private boolean isBooking;

	public MovieTodayFragment() {
	}

	public MovieTodayFragment(int fid, int sid, String movieName,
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
		Bundle args = getArguments();
		// The arguments are read without a null check, so the fragment must have been built with
		// the argument constructor or restored from one.
		fid = args.getInt("fid");
		sid = args.getInt("sid");
		movieName = args.getString("movieName");
		cinemaName = args.getString("cinemaName");
		isBooking = args.getBoolean("isBooking");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.movie_subprime_v2, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getViews runs here rather than in onCreateView so that both view and mActivity are
		// already set.
		getViews();
	}

	private void getViews() {
		lin = (LinearLayout) view.findViewById(R.id.lin);
		arrayList = new ArrayList<JSONObject>();
		mAdapter = new MovieSubprimeAdapterV2(mActivity, arrayList);
		Map<String, String> map = new HashMap<String, String>();
		map.put("fid", fid + "");
		map.put("sid", sid + "");
		// Request parameters are strings; dt uses the same Common.getToday() value that the
		// activity formats for the first tab label.
		map.put("dt", Common.getToday());
		// This local view shadows the field; the list view returned here is what gets added to
		// lin.
		View view = new PullToRefresh(mActivity).getViewNoPaging(
				Constant.MOVIE_SUBPRIME, map, arrayList, mAdapter,
				new PullToRefresh.IPullToRefreshListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// When booking is off, a toast is shown and no row is read.
						if (!isBooking) {
							Toast.makeText(mActivity, "商场暂不支持网上购票哦~",
									Toast.LENGTH_SHORT).show();
						} else {
							final JSONObject jsonObject = arrayList
									.get(position);
							try {
								// The names and ids are written into the row itself before it is
								// serialized, so the next screen gets them in one string; the
								// change also stays in the list.
								jsonObject.put("n", movieName);
								jsonObject.put("c", cinemaName);
								jsonObject.put("sid", sid);
								jsonObject.put("fid", fid);
								// getInt throws if s or b is missing or not numeric; the catch
								// below then skips both navigation and the toast.
								int s = jsonObject.getInt("s");
								int b = jsonObject.getInt("b");
								// Worked cases: s=3, b=1 opens seat choice; s=0, b=1 does nothing
								// and shows no toast; b=0 shows the toast whatever s is.
								if (s > 0 && b == 1) {// 正常
									Intent intent = new Intent(mActivity,
											ChoiceMovieActivityV2.class);
									Common.println("info == "
											+ jsonObject.toString());
									intent.putExtra("info",
											jsonObject.toString());
									// Started from the fragment, so the result with request code
									// 3333 is delivered to this fragment's onActivityResult.
									startActivityForResult(intent, 3333);

								} else if (b == 0) {// 不可以售票
									Toast.makeText(mActivity, "该场次不支持售票!",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onDataLoaded(JSONObject jsonObject,
							ArrayList<JSONObject> mArrayList) {
						// Keeps the loaded list so later item clicks use the same rows the adapter
						// shows.
						arrayList = mArrayList;
						boolean markMoonBeforeSix = true;
						boolean markMoonAfterSix = true;
						boolean markSun = true;
						boolean showMovieThis = true;
						try {
							for (int i = 0; i < arrayList.size(); i++) {
								// Copies the top-level pt into every row for the adapter; optInt
								// gives 0 when pt is absent.
								arrayList.get(i).put("pt",
										jsonObject.optInt("pt"));
								// only the first bookable showing is flagged
								int b = arrayList.get(i).optInt("b");
								// For b values 0, 1, 1 the rows get showMovieThis 0, 1, 0. A row
								// with any other b gets no showMovieThis key.
								if (b == 1) {
									if (showMovieThis) {
										arrayList.get(i).put("showMovieThis", 1);
										showMovieThis = false;
									} else {
										arrayList.get(i).put("showMovieThis", 0);
									}
								} else if (b == 0) {
									arrayList.get(i).put("showMovieThis", 0);
								}
								// Rows with an empty or missing st get no mark key at all.
								if (arrayList.get(i).optString("st") != null
										&& !arrayList.get(i).optString("st")
												.equals("")) {
									boolean isBeforeSix = Common.isBeforeSix(Common
											.formatDateTime(arrayList.get(i)
													.optString("st"), "HH:mm"));
									boolean isAfterSix = Common.isAfterSix(Common
											.formatDateTime(arrayList.get(i)
													.optString("st"), "HH:mm"));
									// first showing of each time-of-day group gets
									// a marker (1 night, 0 day), the rest -1
									if (isBeforeSix) {
										// Each group has its own flag, so rows classed before,
										// before, neither, after get marks 1, -1, 0, 1.
										if (markMoonBeforeSix) {
											markMoonBeforeSix = false;
											arrayList.get(i).put("mark", 1);
										} else {
											arrayList.get(i).put("mark", -1);
										}
									} else if (isAfterSix) {
										if (markMoonAfterSix) {
											markMoonAfterSix = false;
											arrayList.get(i).put("mark", 1);
										} else {
											arrayList.get(i).put("mark", -1);
										}
									} else if (markSun) {
										markSun = false;
										arrayList.get(i).put("mark", 0);
									} else {
										arrayList.get(i).put("mark", -1);
									}
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Rows are updated in place, so a single refresh at the end redraws them
						// all.
						mAdapter.notifyDataSetChanged();
					}
				});
		lin.addView(view);
	}
}
