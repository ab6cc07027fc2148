/*
 * Shows rows passed in as a JSON array string, marks one as chosen and returns the tapped row to
 * the caller. onCreate sets up the list and adapter before getData fills list. onItemClick ends
 * the screen with the result.
 */
package com.garravio.brinotra.food;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.header.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodCollarNumberDeskActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Result code passed to setResult when a row is picked.
	 */
	public static final int DESK = 300;
	private Header mHeader;
	private ListView mListView;
	private FoodCollarNumberDeskAdapter mAdapter;
	private List<JSONObject> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_collar_number_desk);
		getViews();
		setOnClickListener();
		setAdapter();
		getData();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("餐位选择");
		mListView = (ListView) findViewById(R.id.list);
	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	private void setAdapter() {
		list = new ArrayList<JSONObject>();
		mAdapter = new FoodCollarNumberDeskAdapter(this, list);
		mListView.setAdapter(mAdapter);
	}

	private void getData() {
		try {
			Common.println("getIntent().getStringExtra:"
					+ getIntent().getStringExtra("data"));
			JSONArray ja = new JSONArray(getIntent().getStringExtra("data"));
			JSONObject jo;
			int sitid = getIntent().getIntExtra("sitid", -1);
			Common.println("sitid::::::::::::::::" + sitid);
			for (int i = 0; i < ja.length(); i++) {
				jo = ja.optJSONObject(i);
				// Without a "sitid" extra every row gets t = 0. With one, only matching rows get t
				// = 1 and the rest keep whatever "t" they came with, so an input row that already
				// has t = 1 still shows as selected.
				if (sitid == -1) {
					jo.put("t", 0);
				} else {
					if (jo.optInt("sitid") == sitid) {
						jo.put("t", 1);
					}
				}
				list.add(jo);
			}
		} catch (JSONException e) {
			// A parse error stops the loop and leaves in place any rows already added.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONObject jo;
		try {
			for (int i = 0; i < list.size(); i++) {
				jo = list.get(i);
				if (i == position) {
					jo.put("t", 1);

				} else {
					jo.put("t", 0);
				}
				l.add(jo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The same objects are put back in the same order, so the list's contents and positions do
		// not change.
		list.removeAll(list);
		for (int i = 0; i < l.size(); i++) {
			list.add(l.get(i));
		}
		mAdapter.notifyDataSetChanged();
		Intent intent = new Intent();
		// The tapped row, now with t = 1, is sent back as a JSON string under "data" with result
		// code DESK.
		intent.putExtra("data", list.get(position).toString());
		setResult(DESK, intent);
		finish();
	}

}
