/*
 * Shows the cinema list. onCreate reads the "json" extra. getView binds the header and an empty
 * row list, and setView hands both to a PullToRefresh page that fills the list from
 * Constant.GET_CINEMA_LIST. Tapping a row opens MovieListActivityV3 with the cinema's "sid", or
 * opens OldWebViewActivity when the row carries a non-empty "url".
 */
package com.garravio.brinotra.movie;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.webview.OldWebViewActivity;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CinemaActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout lin;
	private Header header;
	private ArrayList<JSONObject> list;
	private CinemaListAdapter adapter;
	private String jsonString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cinema_activity);
		// The extra is passed to PullToRefresh.getView as its json argument. getView must run
		// before setView so that list and adapter exist when the page is built.
		this.jsonString = getIntent().getStringExtra("json");
		getView();
		setView();
	}

	private void getView() {
		lin = (LinearLayout) findViewById(R.id.lin);
		header = (Header) findViewById(R.id.header);
		header.setHeaderText("影院列表");
		header.setLeftClickListener(this);
		list = new ArrayList<JSONObject>();
		adapter = new CinemaListAdapter(this, list);
	}

	private void setView() {
		Map<String, String> map = new HashMap<String, String>();
		PullToRefresh page = new PullToRefresh(this);
		View view = page.getView(Constant.GET_CINEMA_LIST, map, jsonString,
				list, adapter, new PullToRefresh.IPullToRefreshListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// arg2 is the tapped row's position and indexes list directly.
						JSONObject jsonObject = list.get(arg2);
						Common.println("jsonObject:" + jsonObject);
						Intent intent = new Intent(CinemaActivity.this,
								MovieListActivityV3.class);
						intent.putExtra("sid", jsonObject.optInt("sid"));
						// Cinemas with a url open in a web view instead of the movie list
						if (TextUtils
								.isEmpty(jsonObject.optString("url"))
								|| jsonObject.optString("url") == null) {
						} else {
							// This replaces the movie-list intent entirely, so the "sid" extra put
							// above is not sent to the web view.
							intent = new Intent(CinemaActivity.this,
									OldWebViewActivity.class);
							intent.putExtra("url", jsonObject.optString("url"));
						}
						startActivity(intent);
					}

					@Override
					public void onDataLoaded(JSONObject result,
							ArrayList<JSONObject> mArrayList) {
						list = mArrayList;
					}

				});
		lin.addView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_back:
			finish();
			break;
		}
	}

}
