/*
 * LoadingView fetches the gift list and hands back the JSON array. show turns it into string maps
 * for a SimpleAdapter with three columns: name, validity period and used state.
 */
package com.garravio.brinotra.user.checkin;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "My sign gifts" from the user centre: the gift coupons the user's check-ins have earned, each
 * with its validity and whether it is used.
 */
public class MySignGiftListActivity extends BaseActivity implements View.OnClickListener {

	private LoadingView mLoadingView;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_sign_gift_list);
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText("签到礼券");
		header.setLeftClickListener(this);
		list = (ListView) findViewById(R.id.list);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.loadList(this, Constant.ACTIVITY_GIFT_LIST, new LoadingView.OnListLoadedListener() {
			@Override
			public void onListLoaded(JSONArray list) {
				show(list);
			}
		});
	}

	/**
	 * Rows are rebuilt and a new adapter is set on every load, so earlier rows are replaced, not
	 * appended.
	 */
	private void show(JSONArray gifts) {
		ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < gifts.length(); i++) {
			JSONObject gift = gifts.optJSONObject(i);
			Map<String, String> row = new HashMap<String, String>();
			row.put("n", gift.optString("n"));
			// Validity joins st and et around 至; a missing value leaves an empty string in its
			// place.
			row.put("t", "有效期 " + gift.optString("st") + " 至 " + gift.optString("et"));
			// Only s equal to 1 counts as used. Any other value, including a missing one, shows
			// unused.
			row.put("s", gift.optInt("s") == 1 ? "已使用" : "未使用");
			rows.add(row);
		}
		// Keys and view ids pair by index: n to name, t to time, s to state.
		list.setAdapter(new SimpleAdapter(this, rows, R.layout.my_sign_gift_item, new String[] { "n", "t", "s" },
				new int[] { R.id.name, R.id.time, R.id.state }));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
