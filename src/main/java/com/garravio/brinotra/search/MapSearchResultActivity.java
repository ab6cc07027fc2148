/*
 * POSTs the keywords to SHOPSUGGEST and, on a result of 1, lists the returned "d" array through
 * SuggestAdapter with shopcategory_item rows. A failed result or a network error leaves the list
 * empty. A tapped place is turned into a MapPoint and saved to SearchHistoryData, then handed to
 * MapActivity by its id, floor and name.
 */
package com.garravio.brinotra.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.SearchHistoryData;
import com.garravio.brinotra.map.MapActivity;
import com.garravio.brinotra.map.MapPoint;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 地图搜索结果: the places on the map whose name holds the keywords SearchActivity hands on
 * ("keywords"); a place goes into the search history and opens on the map (MapActivity), with the
 * extras SearchActivity's map rows carry.
 */
public class MapSearchResultActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * Holds the places the rows were built from. The adapter copies them in the same order, so a
	 * row position indexes this array directly.
	 */
	private JSONArray places = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_search_result);
		String keywords = getIntent().getStringExtra("keywords");
		((Header) findViewById(R.id.header)).setHeaderText(keywords);
		listView = (ListView) findViewById(R.id.search_list);
		listView.setOnItemClickListener(this);

		Map<String, String> params = new HashMap<String, String>();
		params.put("ps", "50");
		params.put("n", keywords);
		WebAPI.getInstance(this).requestPost(Constant.SHOPSUGGEST, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (CheckCallback.checkHttpResult(MapSearchResultActivity.this, json) == 1) {
						places = json.getJSONArray("d");
						listView.setAdapter(new SuggestAdapter(MapSearchResultActivity.this, places, R.layout.shopcategory_item));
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject json = places.optJSONObject(position);
		MapPoint mp = new MapPoint();
		mp.setName(json.optString("n"));
		mp.setFid(json.optString("fid"));
		mp.setFloorName(json.optString("f"));
		mp.setX((float) json.optDouble("x"));
		mp.setY((float) json.optDouble("y"));
		// An empty category ("cn") or building ("bn") is saved as 未知; a missing key also reads as
		// empty.
		mp.setIndustry(json.optString("cn").isEmpty() ? "未知" : json.optString("cn"));
		mp.setAddr(json.optString("bn").isEmpty() ? "未知" : json.optString("bn"));
		// The place is written to history through MapPoint.asSaveString before the map opens.
		SearchHistoryData.getInstance(getApplicationContext()).setHistory(mp.asSaveString());

		Intent intent = new Intent(this, MapActivity.class);
		// MapActivity gets the place's "id" as "sid", the floor name "f" as "floorname" and the
		// floor id "fid" as "floor".
		intent.putExtra("sid", json.optInt("id"));
		intent.putExtra("floorname", json.optString("f"));
		intent.putExtra("floor", json.optString("fid"));
		intent.putExtra("strShopName", json.optString("n"));
		startActivity(intent);
		// Finishing here means that going back from the map skips this result list.
		finish();
	}
}
