/*
 * Shows the user's sale tickets in a pull-to-refresh list built by PullToRefresh, which posts t=1
 * to the sale-tickets endpoint and fills the shared list and adapter. Tapping a row opens
 * MySaleTicketsActivityV2 with that ticket's cid. When that screen returns result 1000, the whole
 * list view is torn down and rebuilt.
 */
package com.garravio.brinotra.user.sale;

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
import java.util.Map;

import org.json.JSONObject;

/**
 * 新版特卖卷列表
 */
public class MySaleTicketsListActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "MySaleTicketsListActivity(新版特卖卷列表)";
	
	private MySaleTicketsListAdapter adapter;
	
	private Header header;
	
	private LinearLayout lin;
	
	private ArrayList<JSONObject> arrayList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_sale_tickets_list);
		Common.println(TAG);
		getViews();
		setOnClickListener();
	}
	
	private void getViews(){
		header = (Header)findViewById(R.id.my_sale_tickets_list_header);
		header.setHeaderText("我的特卖券");
		// When Common.getMid returns "103", the title is replaced by the shopping-voucher wording.
		if (Common.getMid(this).equals("103")) {
			header.setHeaderText("我的购物券");
		}
		lin = (LinearLayout)findViewById(R.id.my_sale_tickets_list_lin);
		
		arrayList = new ArrayList<JSONObject>();
		adapter = new MySaleTicketsListAdapter(this, arrayList);
		
		Map<String,String> map = new HashMap<String, String>();
		map.put("t", "1");
		
		PullToRefresh pullToRefresh = new PullToRefresh(this);
		// The same arrayList and adapter are passed in so that PullToRefresh fills the list the
		// adapter displays.
		View view = pullToRefresh.getView(Constant.GET_SALE_TICKETS_LIST, map, arrayList, adapter,
				new PullToRefresh.IPullToRefreshListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				JSONObject jsonObject = arrayList.get(arg2);
				Intent intent = new Intent(MySaleTicketsListActivity.this,MySaleTicketsActivityV2.class);
				int cid = jsonObject.optInt("cid");
				intent.putExtra("cid", cid);
				startActivityForResult(intent, 1000);
			}
			
			@Override
			public void onDataLoaded(JSONObject jsonObject,
					ArrayList<JSONObject> mArrayList) {
				// Replacing the field keeps onItemClick indexing into the list that PullToRefresh
				// actually loaded, rather than the one created above.
				arrayList = mArrayList;
			}
		});
		lin.addView(view);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Result 1000 is passed up to this activity's caller. The old list view is removed before
	    // getViews builds a new adapter, list and PullToRefresh, so the tickets are fetched again.
	    if (resultCode == 1000) {
	    	setResult(1000);
	    	lin.removeAllViews();
	    	getViews();
		}
    }

	private void setOnClickListener(){
		header.setLeftClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_back:
			finish();
			break;

		default:
			break;
		}
	}
}
