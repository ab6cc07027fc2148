/*
 * One list request fills the rows, each marked in "t" as checked or not against the sitid passed
 * in; a tap sends that row back and closes the screen. The loading view covers the list until the
 * answer arrives, and its load-fail click calls getRooms again.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks the table or room to book among the restaurant's ("sid") bookable ones (GET_SIT_LIST with
 * t 2), shown as FoodCollarNumberDeskAdapter rows with the current choice ("sitid") checked.
 * FoodScheduledActivity starts it for a result; the answer's "data" extra is the chosen row as
 * JSON, with its "sitid" and size "pc".
 */
public class FoodScheduledBoxActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Both are -1 when the extras are missing; a room is checked only when its "sitid" equals this
	 * sitid.
	 */
	private int sid, sitid;
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private FoodCollarNumberDeskAdapter mAdapter;
	private LoadingView mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_scheduled_time);
		sid = getIntent().getIntExtra("sid", -1);
		sitid = getIntent().getIntExtra("sitid", -1);
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText("餐位选择");
		header.setLeftClickListener(this);
		ListView listView = (ListView) findViewById(R.id.list);
		mAdapter = new FoodCollarNumberDeskAdapter(this, list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getRooms();
			}
		});
		getRooms();
	}

	private void getRooms() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", "" + sid);
		map.put("t", "2");
		WebAPI.getInstance(this).requestPost(Constant.GET_SIT_LIST, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println("getRooms:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int m = CheckCallback.checkHttpResult(FoodScheduledBoxActivity.this, jsonObject);
					if (m == 1) {
						JSONArray d = jsonObject.optJSONArray("d");
						for (int i = 0; i < d.length(); i++) {
							JSONObject room = d.getJSONObject(i);
							// put returns the same room, so the stored row carries "t" 1 when its
							// "sitid" matches the current one and 0 otherwise, replacing any "t"
							// the server sent. Example: with sitid 7, the row with sitid 7 gets t
							// 1 and every other row gets 0.
							list.add(room.put("t", room.optInt("sitid") == sitid ? 1 : 0));
						}
						// The adapter is told before the empty check, so an empty answer shows the
						// no-seat text over an empty list.
						mAdapter.notifyDataSetChanged();
						if (list.isEmpty()) {
							mLoadingView.setNoData("暂无可预订的座位");
						} else {
							mLoadingView.setVisibility(View.GONE);
						}
					} else {
						// Any result other than 1 shows the server's message in the loading view.
						mLoadingView.setMessage(CheckCallback.getMessage(FoodScheduledBoxActivity.this, jsonObject));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure only stops the spinner and leaves the list as it was.
				mLoadingView.setShowLoading(false);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// The whole row goes back, including the "t" flag set above.
		data.putExtra("data", list.get(position).toString());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Back finishes without setResult, so the caller gets RESULT_CANCELED and no "data".
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
