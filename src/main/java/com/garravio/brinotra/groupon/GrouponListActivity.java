/*
 * Shows a pull-to-refresh list of groupons from the list endpoint, sent with empty parameters, and
 * opens GrouponDetailsActivity with the tapped item's "id" as "gid". PullToRefresh builds the list
 * view, fetches the pages and fills the adapter. mDataJsonList is swapped for each list it
 * delivers, so taps index that same list.
 */
package com.garravio.brinotra.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GrouponListActivity extends BaseActivity {
	private static final String TAG = "======== GrouponListActivity ========";
	private Header mHeader;
	private LinearLayout mLayout;
	private GrouponListAdapter mAdapter;
	private ArrayList<JSONObject> mDataJsonList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupon_fragment);
		Common.println(TAG);
		initView();
	}

	private void initView() {
		mHeader = (Header) findViewById(R.id.groupon_list_header);
		mHeader.setHeaderText("团购");
		mHeader.setRightVisibility(4);
		mHeader.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mLayout = (LinearLayout) findViewById(R.id.groupon_list_lin);
		mDataJsonList = new ArrayList<JSONObject>();
		// The adapter and PullToRefresh start with the same list instance; after a load,
		// mDataJsonList is replaced with the list PullToRefresh delivers.
		mAdapter = new GrouponListAdapter(this, R.layout.groupon_list_item, mDataJsonList);
		HashMap<String, String> mHashMap = new HashMap<String, String>();
		PullToRefresh mPullToRefresh = new PullToRefresh(this);
		
		View view = mPullToRefresh.getView(Constant.GET_GROUPONDETAILSLIST_V2, mHashMap, mDataJsonList, mAdapter,
				new PullToRefresh.IPullToRefreshListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						// pos indexes mDataJsonList, so it relies on onDataLoaded having stored
						// the list the adapter shows.
						int groupID = mDataJsonList.get(pos).optInt("id");
						Intent intent = new Intent(GrouponListActivity.this, GrouponDetailsActivity.class);
						intent.putExtra("gid", groupID);
						startActivity(intent);
					}

					@Override
					public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
						mDataJsonList = mArrayList;
						Common.println("mDataJsonList: " + String.valueOf(mDataJsonList));
					}
				});
		mLayout.addView(view);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
