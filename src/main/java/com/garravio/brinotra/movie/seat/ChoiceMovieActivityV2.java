/*
 * Fetches the hall's seats for the showing's sid and pid and draws them as rows of square
 * TextViews, each tagged with its seat's JSON object. The chosen list holds those same tag
 * objects, so a tap adds or removes the seat by identity, and choosing a seat writes its seatName
 * into the object. Every reload clears the choice before redrawing, and showChosen refreshes the
 * seat names and total price after each change. Submitting copies info, adds ut and the chosen
 * seats to the copy, and starts the order screen.
 */
package com.garravio.brinotra.movie.seat;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.movie.MovieOrderSubmit;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选座: the seats of a showing ("info": a showing row of the day lists with the film "n", cinema "c",
 * "sid", "fid" and the cinema's partner type "pt"). The hall's seat map (GET_CHOICE_LIST) shows each
 * seat free, taken (sold or locked in an order) or chosen; a tap chooses or drops a free seat. 确认选座
 * hands the showing with the chosen seats ("list": r, c, id, sno, seatName) and the map's "ut" to
 * MovieOrderSubmit ("movieJson", "partnerType"), which locks them in an order.
 */
public class ChoiceMovieActivityV2 extends BaseActivity implements View.OnClickListener {

	private JSONObject info;
	private LinearLayout seatView;
	private TextView seatText, priceText;
	private LoadingView loadingView;
	/**
	 * This list holds the same objects as the seat views' tags, in the order they were tapped;
	 * JSONObject does not override equals, so matching is by identity.
	 */
	private List<JSONObject> chosen = new ArrayList<JSONObject>();
	/**
	 * This comes from the seat map reply and is passed on to the order; it stays empty until a
	 * load succeeds.
	 */
	private String ut = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_choice_movie_v2);
		// A missing or malformed info extra gives an empty object, so the title is blank and the
		// requests send default values.
		try {
			info = new JSONObject(getIntent().getStringExtra("info"));
		} catch (Exception e) {
			info = new JSONObject();
		}
		((Header) findViewById(R.id.header)).setHeaderText(info.optString("n"));
		((TextView) findViewById(R.id.tv_cinema_screen)).setText(info.optString("c") + " " + info.optString("h") + " "
				+ Common.formatDateTime(info.optString("st"), "MM月dd日 HH:mm") + "  银幕");
		seatView = (LinearLayout) findViewById(R.id.seatviewcont);
		seatText = (TextView) findViewById(R.id.seat_name);
		priceText = (TextView) findViewById(R.id.price);
		findViewById(R.id.submit).setOnClickListener(this);
		loadingView = (LoadingView) findViewById(R.id.loadingpage);
		loadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSeats();
			}
		});
		getSeats();
	}

	private void getSeats() {
		loadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", info.optInt("sid") + "");
		map.put("pid", info.optString("pid"));
		WebAPI.getInstance(this).requestPost(Constant.GET_CHOICE_LIST, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					int m = CheckCallback.checkHttpResult(ChoiceMovieActivityV2.this, json);
					if (m == 1) {
						loadingView.setVisibility(View.GONE);
						ut = json.optString("ut");
						setSeats(json.getJSONArray("d"));
					} else if (m == -1) {
						loadingView.setShowLoading(false);
					} else {
						loadingView.setMessage(CheckCallback.getMessage(ChoiceMovieActivityV2.this, json));
					}
				} catch (JSONException e) {
					loadingView.setShowLoading(false);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingView.setShowLoading(false);
			}
		});
	}

	/** One line of seats a row, the row's number first. */
	private void setSeats(JSONArray seats) {
		// The old views and the choice are dropped together, because the old tag objects are no
		// longer on screen.
		seatView.removeAllViews();
		chosen.clear();
		showChosen();
		int size = Common.dip2px(this, 30);
		LinearLayout line = null;
		String row = null;
		for (int i = 0; i < seats.length(); i++) {
			final JSONObject seat = seats.optJSONObject(i);
			// A new line starts whenever r differs from the previous seat's r, so seats in rows A,
			// A, B give two lines, but A, B, A would give three.
			if (!seat.optString("r").equals(row)) {
				row = seat.optString("r");
				line = new LinearLayout(this);
				seatView.addView(line);
				// The first cell of each line shows the row number on a white background and has
				// no listener.
				line.addView(seatView(row, size, R.color.white_bg));
			}
			TextView view = seatView(seat.optString("c"), size,
					seat.optInt("s") == 0 ? R.color.movie_seat_free : R.color.movie_seat_taken);
			view.setTag(seat);
			if (seat.optInt("s") == 0) {
				view.setOnClickListener(this);
			}
			// line is always set by this point, because row starts as null and optString never
			// returns null, so the first seat always opens a line.
			line.addView(view);
		}
	}

	private TextView seatView(String text, int size, int color) {
		TextView view = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		// The margins are raw pixels, while the size was converted from dp.
		params.setMargins(2, 2, 2, 2);
		view.setLayoutParams(params);
		view.setGravity(Gravity.CENTER);
		view.setText(text);
		view.setTextColor(getResources().getColor(R.color.dark_grey_text));
		view.setBackgroundColor(getResources().getColor(color));
		return view;
	}

	private void showChosen() {
		StringBuilder names = new StringBuilder();
		for (JSONObject seat : chosen) {
			// Names are joined with 、 in the order tapped, for example 5排3座、5排4座.
			names.append(names.length() == 0 ? "" : "、").append(seat.optString("seatName"));
		}
		seatText.setText(chosen.isEmpty() ? "请选择座位" : names.toString());
		// The total is the unit price p times the number of seats, so p 35.0 with two seats shows
		// ￥70.0.
		priceText.setText(chosen.isEmpty() ? "" : "￥" + info.optDouble("p") * chosen.size());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit) {
			submit();
			return;
		}
		// Any other click comes from a free seat's view, whose tag is that seat's object.
		JSONObject seat = (JSONObject) v.getTag();
		// remove succeeds only if this object is already chosen, and in that case the tap undoes
		// the choice.
		if (chosen.remove(seat)) {
			v.setBackgroundColor(getResources().getColor(R.color.movie_seat_free));
		} else {
			try {
				// seatName is built from the row and the column, so r 5 and c 3 give 5排3座.
				seat.put("seatName", seat.optString("r") + "排" + seat.optString("c") + "座");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			chosen.add(seat);
			v.setBackgroundColor(getResources().getColor(R.color.movie_seat_chosen));
		}
		showChosen();
	}

	private void submit() {
		if (chosen.isEmpty()) {
			Toast.makeText(this, "请选择座位", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// info is copied through its text, so ut and list are added to the copy and info stays
			// unchanged for any later submit.
			JSONObject movie = new JSONObject(info.toString()).put("ut", ut).put("list", new JSONArray(chosen));
			Intent intent = new Intent(this, MovieOrderSubmit.class);
			intent.putExtra("movieJson", movie.toString());
			// The partner type is sent separately as an int extra, and a missing pt gives 0.
			intent.putExtra("partnerType", info.optInt("pt"));
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
