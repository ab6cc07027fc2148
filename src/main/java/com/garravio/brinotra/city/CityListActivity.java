/*
 * LoadingView fetches the city list and hands over the JSON array to show. show maps each city's
 * "n" into an ArrayAdapter that gives the current city the red background. A tap stores the name
 * through MallData, sets result 1000 and closes the screen. The header's left button closes the
 * screen, and the right button opens MallListMapActivity.
 */
package com.garravio.brinotra.city;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.mall.MallListMapActivity;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The cities that have malls, for MallListActivityV2 ("切换城市"): the city the list shows now
 * (extra "city") is marked; a picked city is kept in MallData and the screen answers 1000, on
 * which the mall list reloads for it. The header's map button shows the malls near the user on
 * the map (MallListMapActivity).
 */
public class CityListActivity extends BaseActivity implements View.OnClickListener {

	private LoadingView mLoadingView;
	private ListView mListView;
	/**
	 * Comes from the caller's "city" extra. When it is null or empty, no row is marked.
	 */
	private String current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);
		current = getIntent().getStringExtra("city");
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText("选择城市");
		header.setRightText("地图");
		header.setLeftClickListener(this);
		header.setRightClickListener(this);
		mListView = (ListView) findViewById(R.id.list);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.loadList(this, Constant.GET_CITYLIST_V2, new LoadingView.OnListLoadedListener() {
			@Override
			public void onListLoaded(JSONArray list) {
				show(list);
			}
		});
	}

	private void show(JSONArray cities) {
		final List<String> names = new ArrayList<String>();
		for (int i = 0; i < cities.length(); i++) {
			// The names list is indexed in the same order as the JSON array, so row positions map
			// straight to names.
			names.add(cities.optJSONObject(i).optString("n"));
		}
		mListView.setAdapter(new ArrayAdapter<String>(this, R.layout.city_list_item, R.id.name, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// The "市" suffix is stripped from both sides before comparing, so "北京市" in the
				// list matches a current city of "北京".
				boolean chosen = !TextUtils.isEmpty(current)
						&& names.get(position).replace("市", "").equals(current.replace("市", ""));
				((TextView) row.findViewById(R.id.name))
						.setBackgroundResource(chosen ? R.drawable.city_red_radius : R.drawable.city_gray_radius);
				return row;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pick is stored before the result is set, so the caller's reload on 1000
				// already sees the new city.
				MallData.setCity(CityListActivity.this, names.get(position));
				setResult(1000);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The header's left button is matched by its new_back id, and the right button, labelled
		// 地图 here, by its new_share id.
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			startActivity(new Intent(this, MallListMapActivity.class));
		}
	}
}
