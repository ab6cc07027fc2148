/*
 * Shows the member's raffle tickets under three tabs: 未签到, 已签到 and 已中奖. A tab click calls getData
 * with the tab's index. getData clears the shared list, removes the previous list view from lin
 * and adds a new PullToRefresh view for GET_MEMBER_COUPON, sending t as 1 and s as the index.
 * Tapping a row opens MyCashTicketsActivity with that row's JSON and ct set to 2.
 */
package com.garravio.brinotra.user.xhgc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.TabHeader;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的抽奖券
 */
public class MyRaffleTicketsMainActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TabHeader tabHeader;
	private ArrayList<JSONObject> arrayList;
	/**
	 * The order of the tab titles matches the status codes sent as s: index 0, 1 and 2.
	 */
	private String[] titleArray = { "未签到", "已签到", "已中奖" };
	private MyRaffleTicketsAdapter adapter;
	private LinearLayout lin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_raffle_tickets_main);
		getViews();
	}

	private void getViews() {
		arrayList = new ArrayList<JSONObject>();
		tabHeader = (TabHeader) findViewById(R.id.tab_header);
		lin = (LinearLayout) findViewById(R.id.lin);
		tabHeader.setLeftClickListener(this);
		adapter = new MyRaffleTicketsAdapter(this, arrayList);
		// The first tab's data is requested before the tabs are set up, so the screen opens on the
		// 未签到 list.
		getData(0);
		tabHeader.initTab(titleArray, new TabWidget.IOnItemClickListener() {
			@Override
			public void itemCilck(int position) {
				if (position == 0) { // 未签到
					getData(0);
				} else if (position == 1) { // 已签到
					getData(1);
				} else if (position == 2) { // 已中奖
					getData(2);
				}
			}
		});
	}

	private void getData(int i) {
		// The same list and adapter are reused across tabs, so the list is emptied before the new
		// view loads its data.
		arrayList.clear();
		lin.removeAllViews();
		Map<String, String> params = new HashMap<String, String>();// 网络请求传递的参数map集合
		params.put("t", "1"); // 抽奖券
		// For example, tapping the second tab sends s=1, which asks for the 已签到 tickets.
		params.put("s", i + ""); // 状态：0 未签到，1 已签到，2 已中奖
		PullToRefresh refresh = new PullToRefresh(this);
		View view = refresh.getView(Constant.GET_MEMBER_COUPON, params, arrayList, adapter, new PullToRefresh.IPullToRefreshListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				JSONObject jsonObject = arrayList.get(position);
				Intent intent = new Intent(MyRaffleTicketsMainActivity.this, MyCashTicketsActivity.class);
				intent.putExtra("json", jsonObject.toString());
				// Ct 2 makes the detail screen skip the cash price line.
				intent.putExtra("ct", 2);
				startActivity(intent);
			}

			@Override
			public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
				// Position in onItemClick indexes this replaced list.
				arrayList = mArrayList;
			}
		});
		lin.addView(view);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// This screen's back button has the id tab_header_back rather than new_back.
		if (id == R.id.tab_header_back) {
			finish();
		}
	}
}
