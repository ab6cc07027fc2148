/*
 * Lists the member's cash coupons. getData() builds a PullToRefresh list view for
 * GET_MEMBER_COUPON with t set to 0 and adds it to lin. That view is bound to arrayList and
 * MyCashTicketsAdapter. A LoadingView stays visible until the first data callback hides it.
 * Tapping a row opens MyCashTicketsActivity with that row's JSON and ct set to 1.
 */
package com.garravio.brinotra.user.xhgc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的优惠主页面
 */
public class MyCashTicketsMainActivity extends BaseActivity implements View.OnClickListener {
	private Header header;
	private LinearLayout lin;
	private ArrayList<JSONObject> arrayList;
	private MyCashTicketsAdapter adapter;
	private LoadingView loadingPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_cash_tickets_main);
		getViews();
		getData();
	}

	public void getViews() {
		header = (Header) findViewById(R.id.header);
		header.setLeftClickListener(this);
		header.setHeaderText("现金券");
		lin = (LinearLayout) findViewById(R.id.lin);
		arrayList = new ArrayList<JSONObject>();
		loadingPage = (LoadingView) findViewById(R.id.loadingpage);
		// The adapter receives the list instance that is later handed to PullToRefresh, so both
		// start from the same list.
		adapter = new MyCashTicketsAdapter(this, arrayList);
		loadingPage.setVisibility(View.VISIBLE);
		// Tapping the failed loading view calls getData() again, which builds another
		// PullToRefresh view.
		loadingPage.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();

			}
		});
	}
	private void getData() {
		Map<String, String> params = new HashMap<String, String>();// 网络请求传递的参数map集合
		// T 0 asks for cash coupons; the raffle screen sends 1 to the same endpoint.
		params.put("t", "0");
		PullToRefresh refresh = new PullToRefresh(this);
		View view = refresh.getView(Constant.GET_MEMBER_COUPON, params, arrayList, adapter, new PullToRefresh.IPullToRefreshListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Position indexes arrayList, which onDataLoaded replaces with the list the loader
				// reports.
				JSONObject jsonObject = arrayList.get(position);
				Intent intent = new Intent(MyCashTicketsMainActivity.this, MyCashTicketsActivity.class);
				intent.putExtra("json", jsonObject.toString());
				// Ct 1 makes the detail screen add the price line for a cash coupon.
				intent.putExtra("ct", 1);
				startActivity(intent);
			}

			@Override
			public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
				// The loading view is hidden on the first successful load, and it stays hidden
				// after that.
				loadingPage.setVisibility(View.GONE);
				arrayList = mArrayList;
			}
		});
		lin.addView(view);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.new_back) {
			finish();
		}
	}
}
