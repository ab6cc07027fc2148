/*
 * Builds a titled screen whose body is a PullToRefresh list fed from GET_SALE_LIST with no extra
 * parameters and drawn with GrouponListAdapter's groupon rows. The header's left button closes the
 * screen and its right button is hidden.
 */
package com.garravio.brinotra.sale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.groupon.GrouponListAdapter;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/** 特卖: pull-to-refresh list of the mall's flash sales; a row opens SaleDetailsActivityV3 with its "id" as "pid". */
public class SaleListActivity extends BaseActivity {

	/**
	 * Holds the rows as PullToRefresh hands them over. The click handler reads the tapped row from
	 * here by position, so this field is replaced whenever a load reports new data.
	 */
	private ArrayList<JSONObject> list = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupon_fragment);
		Header header = (Header) findViewById(R.id.groupon_list_header);
		header.setHeaderText("特卖");
		header.setRightVisibility(View.INVISIBLE);
		header.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The list view that PullToRefresh builds is not in the layout; it is added into
		// groupon_list_lin at the end of onCreate.
		View view = new PullToRefresh(this).getView(Constant.GET_SALE_LIST, new HashMap<String, String>(), list,
				new GrouponListAdapter(this, R.layout.groupon_list_item, list), new PullToRefresh.IPullToRefreshListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						Intent intent = new Intent(SaleListActivity.this, SaleDetailsActivityV3.class);
						// The sale's "id" goes on as an int extra "pid"; a row without an "id"
						// sends 0.
						intent.putExtra("pid", list.get(pos).optInt("id"));
						startActivity(intent);
					}

					@Override
					public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> loaded) {
						list = loaded;
					}
				});
		((LinearLayout) findViewById(R.id.groupon_list_lin)).addView(view);
	}
}
