/*
 * A single request fills times, and each row gains the label and check mark that FoodPOPAdapter
 * shows; a tap returns that row's time text and id and finishes. The loading view covers the list
 * until then, shows the server's message or an empty text, and its load-fail click calls getTimes
 * again.
 */
package com.garravio.brinotra.food;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks when to eat, among the times the restaurant ("sid") takes bookings (GET_SCHEDULED_TIME:
 * "d" holds {id, t}, t as "yyyy-MM-dd HH:mm"). FoodScheduledActivity starts it for a result with
 * the current choice ("selectId"), which is checked; the answer carries the time in "data" and its
 * id in "selectId".
 */
public class FoodScheduledTimeActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Both are -1 when the extras are missing; a row is checked only when its "id" equals
	 * selectId.
	 */
	private int sid, selectId;
	private JSONArray times = new JSONArray();
	private FoodPOPAdapter mAdapter;
	private LoadingView mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_scheduled_time);
		sid = getIntent().getIntExtra("sid", -1);
		selectId = getIntent().getIntExtra("selectId", -1);
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText("用餐时间");
		header.setLeftClickListener(this);
		ListView list = (ListView) findViewById(R.id.list);
		mAdapter = new FoodPOPAdapter(this, times, 0);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getTimes();
			}
		});
		getTimes();
	}

	private void getTimes() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", "" + sid);
		WebAPI.getInstance(this).requestPost(Constant.GET_SCHEDULED_TIME, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println("getTimes:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int m = CheckCallback.checkHttpResult(FoodScheduledTimeActivity.this, jsonObject);
					if (m == 1) {
						JSONArray d = jsonObject.optJSONArray("d");
						for (int i = 0; i < d.length(); i++) {
							JSONObject time = d.getJSONObject(i);
							// Each server row is kept whole and gains "val", a copy of its "t" for
							// display, and "isSelect", true only for the id passed in; put returns
							// the same object, so that edited row is what goes into times.
							// Example: with selectId 3, the row with id 3 is checked.
							times.put(time.put("val", time.optString("t")).put("isSelect", time.optInt("id") == selectId));
						}
						mAdapter.notifyDataSetChanged();
						if (times.length() == 0) {
							mLoadingView.setNoData("暂无可预订的时间");
						} else {
							mLoadingView.setVisibility(View.GONE);
						}
					} else {
						// A result other than 1 shows the server's message instead of the list.
						mLoadingView.setMessage(CheckCallback.getMessage(FoodScheduledTimeActivity.this, jsonObject));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure only stops the spinner and leaves times as it was.
				mLoadingView.setShowLoading(false);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject time = times.optJSONObject(position);
		Intent data = new Intent();
		// The seat and people pickers return the whole row; this one instead returns the time text
		// and its id as two extras.
		data.putExtra("data", time.optString("t"));
		// The id goes back under "selectId", the same extra this screen reads, so the caller can
		// pass it in again to keep that time checked.
		data.putExtra("selectId", time.optInt("id"));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Back finishes without a result, so the caller gets RESULT_CANCELED.
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
