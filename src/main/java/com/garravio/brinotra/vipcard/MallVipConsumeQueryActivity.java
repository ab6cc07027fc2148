/*
 * Shows the member's consumption records as a pull-to-refresh list. onCreate inflates the layout
 * and then calls getView. getView sets up the header, builds an empty list with an adapter over
 * it, and passes both with an empty parameter map to PullToRefresh. The view that PullToRefresh
 * returns is added into the lin container, and the header's left button finishes the activity.
 */
package com.garravio.brinotra.vipcard;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MallVipConsumeQueryActivity extends BaseActivity implements View.OnClickListener{
	private Header header;
	private ArrayList<JSONObject> arrayList; 
	private MallVipConsumeQueryAdapter mAdapter;
	private LinearLayout lin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_query_activity); 
		getView();
	}

	private void getView(){
		header = (Header) findViewById(R.id.header);
		lin = (LinearLayout) findViewById(R.id.lin);
		header.setLeftClickListener(this);
		header.setHeaderText("消费记录");

		arrayList = new ArrayList<JSONObject>();
		// The adapter is built over the same list object that is passed to PullToRefresh below, so
		// both start from one shared list.
		mAdapter = new MallVipConsumeQueryAdapter(this, arrayList); 

		Map<String, String> map = new HashMap<String, String>();
		PullToRefresh ptr = new PullToRefresh(this);
		View v = ptr.getView(Constant.QUERY_CONSUME, map, arrayList, mAdapter, new PullToRefresh.IPullToRefreshListener() {
			public void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {

			}
			@Override
			public void onDataLoaded(JSONObject obj, ArrayList<JSONObject> arrayList) {
				// Keeps the field pointing at whichever list the loader reports after each load.
				MallVipConsumeQueryActivity.this.arrayList = arrayList;
			}
		});
		lin.addView(v);

	}

	@Override
	public void onClick(View v) {
		// Only the back button id is handled, and other clicks do nothing.
		if(v.getId() == R.id.new_back){
			finish();
		}

	}

}
