/*
 * Loads the film's details using the fid and sid from the intent, shows them, and keeps the reply
 * in film. Until film is set, both buttons do nothing, so neither a like nor the showing list can
 * start before the details arrive. A successful like sets liked, which blocks further likes on
 * this screen, and records a RESULT_OK result for the caller. The LoadingView covers the page
 * during the request and offers a retry that repeats it.
 */
package com.garravio.brinotra.movie;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A film at a cinema ("fid", "sid"; "day" the film list's day, today or tomorrow): poster, facts and
 * story (GET_MOVIE_DETAILSV2). 喜欢 adds a like (ADD_LIKE_COUNT), handed back to the film list as
 * "fid" and "like"; 选座购票 opens the film's showings at the cinema (MovieSubprimeListMainActivity) on
 * that day.
 */
public class MovieDetailsActivityV3 extends BaseActivity implements View.OnClickListener {

	/**
	 * Both IDs default to 0 when the intent lacks them.
	 */
	private int sid, fid;
	private String day;
	private JSONObject film;
	/**
	 * This is set only by a successful like and never reset on this screen.
	 */
	private boolean liked;
	private LoadingView loadingView;
	private TextView like;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_details_v3);
		sid = getIntent().getIntExtra("sid", 0);
		fid = getIntent().getIntExtra("fid", 0);
		day = getIntent().getStringExtra("day");
		((Header) findViewById(R.id.header)).setHeaderText("影片详情");
		like = (TextView) findViewById(R.id.like);
		like.setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		loadingView = (LoadingView) findViewById(R.id.loadingpage);
		loadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDetails();
			}
		});
		getDetails();
	}

	/**
	 * Both requests identify the film the same way, so their parameters are built in one place.
	 */
	private Map<String, String> params() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("fid", fid + "");
		map.put("sid", sid + "");
		return map;
	}

	private void getDetails() {
		loadingView.setShowLoading(true);
		WebAPI.getInstance(this).requestPost(Constant.GET_MOVIE_DETAILSV2, params(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					int m = CheckCallback.checkHttpResult(MovieDetailsActivityV3.this, json);
					// A result of 1 hides the cover and shows the data, -1 ends loading the same
					// way a network or parse failure does, and any other code puts the server's
					// message on the cover.
					if (m == 1) {
						loadingView.setVisibility(View.GONE);
						setDetails(json.getJSONObject("d"));
					} else if (m == -1) {
						loadingView.setShowLoading(false);
					} else {
						loadingView.setMessage(CheckCallback.getMessage(MovieDetailsActivityV3.this, json));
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

	private void setDetails(JSONObject d) {
		// The reply is kept for the buttons: its presence enables them, and its n, cn and ib go
		// into the showing list's data.
		film = d;
		DownImage.getInstance(this).batchDownloadImg(DownImage.getInstance(this).getImageLoader(),
				(NetworkImageView) findViewById(R.id.img), d.optString("p"), Common.dip2px(this, 100), Common.dip2px(this, 140));
		((TextView) findViewById(R.id.name)).setText(d.optString("n"));
		((TextView) findViewById(R.id.score)).setText(Common.getScore(d.optString("s"),
				getResources().getColor(R.color.red_text), 18, 12));
		setText(R.id.type, R.string.movie_tpye, d.optString("tp"));
		// du is a number of minutes, so 120 shows after its label as 120分钟.
		setText(R.id.duration, R.string.movie_duration, d.optString("du") + "分钟");
		setText(R.id.language, R.string.movie_language, d.optString("lang"));
		setText(R.id.release, R.string.movie_release, d.optString("rt"));
		setText(R.id.director, R.string.movie_director, d.optString("dr"));
		setText(R.id.starring, R.string.movie_starring, d.optString("a"));
		((TextView) findViewById(R.id.introduction)).setText(d.optString("ds"));
		// This shows the server's like count l, which a like later replaces with the count from
		// the like reply.
		like.setText(d.optInt("l") + "人喜欢");
	}

	private void setText(int id, int label, String value) {
		((TextView) findViewById(id)).setText(getString(label) + "：" + value);
	}

	private void like() {
		// The behaviour is logged before the request is made, so it is recorded even if the like
		// fails.
		Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MovieLike, getLocalClassName());
		WebAPI.getInstance(this).requestPost(Constant.ADD_LIKE_COUNT, params(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (CheckCallback.checkHttpResult(MovieDetailsActivityV3.this, json) == 1) {
						// liked is set only on success, so after a failed like the user can tap
						// again to retry.
						liked = true;
						like.setText(json.optInt("l") + "人喜欢");
						// The result tells the film list which film gained a like, and it stays
						// set until the screen closes.
						setResult(RESULT_OK, new Intent().putExtra("fid", fid).putExtra("like", true));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.like) {
			// Taps are ignored before the details have loaded and after a successful like.
			if (film != null && !liked) {
				like();
			}
		} else if (v.getId() == R.id.submit && film != null) {
			try {
				// The showing list gets the film name, cinema name, both IDs, the day passed in,
				// and ib as isBooking, all as JSON text in "data".
				JSONObject data = new JSONObject().put("name", film.optString("n")).put("cinemaName", film.optString("cn"))
						.put("fid", fid).put("sid", sid).put("day", day).put("isBooking", film.optBoolean("ib"));
				startActivity(new Intent(this, MovieSubprimeListMainActivity.class).putExtra("data", data.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
