/*
 * Lists VIP gifts in a pull-to-refresh view bound to VIP_GIFT_LIST, requested with empty
 * parameters. The view it builds is added into the "lin" container. The loaded rows replace the
 * arrayList field, which item clicks index by position. The header's back button finishes the
 * screen.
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

import org.json.JSONObject;

public class MallVipGiftListActivity extends BaseActivity implements View.OnClickListener
{
	
	private ArrayList<JSONObject> arrayList;
	private LinearLayout lin;

	private Header mHeader;
	
	private MallVipGiftListAdapter mAdapter;
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_list);
		getViews();
	}
	private void getViews()
	{
		mHeader=(Header)findViewById(R.id.header);
		mHeader.setHeaderText("礼品列表");
		mHeader.setLeftClickListener(this);
		lin=(LinearLayout)findViewById(R.id.lin);
		arrayList = new ArrayList<JSONObject>();
		mAdapter = new MallVipGiftListAdapter(this, arrayList);
		
		// PullToRefresh builds the whole list view from the endpoint, the parameter map, the
		// backing list and the adapter. This screen only adds the returned view to its layout.
		View view=new PullToRefresh(MallVipGiftListActivity.this).getView(Constant.VIP_GIFT_LIST,new HashMap<String, String>(), arrayList,mAdapter, new PullToRefresh.IPullToRefreshListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				JSONObject jObject=arrayList.get(position);
			}

			@Override
			public void onDataLoaded(JSONObject json,ArrayList<JSONObject> mArrayList)
			{
				// Points the field at the list PullToRefresh delivered, so onItemClick reads that
				// list's row at the clicked position.
				arrayList=mArrayList;
			}
		});
		lin.addView(view);
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
		
	}
}
