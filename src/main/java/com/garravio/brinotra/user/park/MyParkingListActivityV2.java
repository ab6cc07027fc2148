/*
 * getData asks LoadingView to load PARKLOG_MYPARKLIST, and show turns the records into a
 * SimpleAdapter of name, place, time and state. A record counts as parked while its leave time
 * "lt" is empty or the text "null". Tapping a parked record calls findCar, which starts one of two
 * screens for result 200. When that screen answers 200, the list is fetched again.
 */
package com.garravio.brinotra.user.park;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.ParkData;
import com.garravio.brinotra.map.MapPoint;
import com.garravio.brinotra.park.ParkGetCarMapActivityV2;
import com.garravio.brinotra.park.ParkGetCarOutdoorActivity;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的停车: the user's parking records (from the user centre and after a car is parked), newest
 * first. A record whose car is still parked leads to the car: on the floor map at its space
 * (ParkGetCarMapActivityV2, the record kept in ParkData as the map screen reads it) or, without a
 * place on the map, to the outdoor record (ParkGetCarOutdoorActivity). The list reloads when the
 * car has been taken (200).
 */
public class MyParkingListActivityV2 extends BaseActivity implements View.OnClickListener {

	private LoadingView mLoadingView;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_parking_list_v2);
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText("我的停车");
		header.setLeftClickListener(this);
		mListView = (ListView) findViewById(R.id.list);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		getData();
	}

	private void getData() {
		mLoadingView.loadList(this, Constant.PARKLOG_MYPARKLIST, new LoadingView.OnListLoadedListener() {
			@Override
			public void onListLoaded(JSONArray list) {
				show(list);
			}
		});
	}

	/**
	 * Kept final so the click handler reads the same record by its position.
	 */
	private void show(final JSONArray logs) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < logs.length(); i++) {
			JSONObject log = logs.optJSONObject(i);
			Map<String, String> row = new HashMap<String, String>();
			row.put("n", log.optString("n"));
			// The place is the floor and space, e.g. fn "B2" and pno "015" give "B2-015". Without
			// a space number, the "d" text is shown instead.
			row.put("p", TextUtils.isEmpty(log.optString("pno")) ? log.optString("d")
					: log.optString("fn") + "-" + log.optString("pno"));
			row.put("t", "停车时间：" + log.optString("pt"));
			// Finished records show the leave time after the taken label.
			row.put("s", isParked(log) ? "停车中" : "已取车 " + log.optString("lt"));
			rows.add(row);
		}
		mListView.setAdapter(new SimpleAdapter(this, rows, R.layout.my_parking_list_tiem_v2,
				new String[] { "n", "p", "t", "s" }, new int[] { R.id.name, R.id.place, R.id.time, R.id.state }));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject log = logs.optJSONObject(position);
				// Taps on records whose car was already taken do nothing.
				if (isParked(log)) {
					findCar(log);
				}
			}
		});
	}

	private static boolean isParked(JSONObject log) {
		String lt = log.optString("lt");
		// org.json's optString turns a JSON null into the text "null", so that text also means the
		// car has not left.
		return TextUtils.isEmpty(lt) || "null".equals(lt);
	}

	private void findCar(JSONObject log) {
		int plid = log.optInt("plid");
		Intent intent;
		// No floor id means the record has no place on a map, so the outdoor screen gets only the
		// record id.
		if (TextUtils.isEmpty(log.optString("fid"))) {
			intent = new Intent(this, ParkGetCarOutdoorActivity.class);
			intent.putExtra("plid", plid);
		} else {
			// Stored before the map screen starts, as text, e.g. plid 57 is saved as "57".
			ParkData.setParkingRecord(this, plid + "");
			// The space becomes a map point named by its number and placed on floor fid at x and
			// y. A missing coordinate gives NaN from optDouble.
			MapPoint mp = new MapPoint();
			mp.setName(log.optString("pno"));
			mp.setFid(log.optString("fid"));
			mp.setFloorName(log.optString("fn"));
			mp.setX((float) log.optDouble("x"));
			mp.setY((float) log.optDouble("y"));
			mp.setIndustry("停车场");
			mp.setAddr("未知");
			intent = new Intent(this, ParkGetCarMapActivityV2.class);
			// Start and stop are the same point: the car's space.
			intent.putExtra("start_point", mp.asSaveString());
			intent.putExtra("stop_point", mp.asSaveString());
		}
		// 200 serves both as the request code and as the result that triggers a reload.
		startActivityForResult(intent, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any screen returning 200 reloads the list.
		if (resultCode == 200) {
			getData();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
