/*
 * Shows the ticket list in one pull-to-refresh view. PullToRefresh builds that view from the
 * GET_GROUPON_TICKETS_LIST request with t=1 and binds it to MyGrouponTicketsListAdapterV2. The
 * loading page stays visible until onDataLoaded hides it, and tapping it after a failure runs
 * getData again. A tapped row opens the combined-ticket screen when its "gt" is 1 and the
 * single-ticket screen otherwise, passing "cid". When the screen was opened with isFromGrouponPay,
 * the header back button and the back key both go to MainActivity instead of only closing.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的团购
 *
 */
public class MyGrouponTicketsMainActivityV2 extends BaseActivity implements
View.OnClickListener {

	private static final String TAG = "======== MyGrouponTicketsMainActivityV2 ========";
	private Header header;
	private LinearLayout lin;
	private LoadingView loadingPage;
	private ArrayList<JSONObject> arrayList;
	private MyGrouponTicketsListAdapterV2 adapter;
	public static final int UNUSED_REFUND = 3000;
	/**
	 * Starts at -1 and then holds the "gt" of the last tapped row.
	 */
	private int gt = -1 ;
	/**
	 * 是否是从团购支付成功界面跳转过来的
	 */
	private boolean isFromGrouponPay = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_groupon_tickets_main_v3);
		// Defaults to false, so back simply finishes this activity unless the caller set the
		// extra.
		isFromGrouponPay = getIntent().getBooleanExtra("isFromGrouponPay",false);
		getViews();
		getData();
	}

	public void getViews() {
		Common.println(TAG+" getViews" +"  gt:"+gt);
		header = (Header) findViewById(R.id.header);
		header.setLeftClickListener(this);
		header.setHeaderText("我的团购券");
		lin = (LinearLayout) findViewById(R.id.lin);
		 arrayList = new ArrayList<JSONObject>();
		loadingPage = (LoadingView) findViewById(R.id.loadingpage);
		// getViews must run before getData, because getData passes this adapter and list to
		// PullToRefresh and adds the resulting view to lin.
		adapter = new MyGrouponTicketsListAdapterV2(this, arrayList, 0);
		loadingPage.setVisibility(View.VISIBLE);
		loadingPage.setOnLoadFailClickListener(new View.OnClickListener() {
							
					@Override
							public void onClick(View v) {
								getData();
							}
				});
	}

	// 获取团购券列表
	private void getData(){
		
			Map<String, String> map = new HashMap<String, String>();
				map.put("t", "1");
				// Each call builds a new PullToRefresh view and appends it to lin.
				PullToRefresh pullToFreh = new PullToRefresh(this);
				View view = pullToFreh.getView(
						Constant.GET_GROUPON_TICKETS_LIST, map, arrayList,
						adapter, new PullToRefresh.IPullToRefreshListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
																	int arg2, long arg3) {
						//	从一级界面跳转进入二级界面
						JSONObject jsonObject = arrayList.get(arg2);
						// optInt gives 0 for a missing "gt", which sends the tap to
						// MyGrouponTicketsActivityV2. The row itself is read at click position
						// arg2 from the list that onDataLoaded last stored in the field.
						gt = jsonObject.optInt("gt");
						Common.println(TAG +" onItemClick"+" gt:"+gt+"\n"+jsonObject);
						if (gt == 1) {
							// 如果该券为组合券
							Intent intent = new Intent(MyGrouponTicketsMainActivityV2.this,
									MyGrouponTicketsCombinationActivity.class);
							intent.putExtra("cid", jsonObject.optInt("cid"));
							startActivity(intent);
						} else {
							// 该券不是组合券
							Intent intent = new Intent(MyGrouponTicketsMainActivityV2.this,
									MyGrouponTicketsActivityV2.class);
							intent.putExtra("cid", jsonObject.optInt("cid"));
							startActivity(intent);
						}
						
						
					}

					@Override
					public void onDataLoaded(JSONObject all,
							ArrayList<JSONObject> arrayList) {
						loadingPage.setVisibility(View.GONE);
						// Replaces the field with the list the loader delivered, so later clicks
						// index into the loaded data rather than the initial empty list.
						MyGrouponTicketsMainActivityV2.this.arrayList = arrayList;
						Common.println(TAG+" onDataLoaded\n一级界面："+String.valueOf(MyGrouponTicketsMainActivityV2.this.arrayList));
					}
				});
		lin.addView(view);
		
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			if(isFromGrouponPay){
				Intent intent = new Intent(this, MainActivity.class);  
				// CLEAR_TOP closes any activities above an existing MainActivity in the task.
				// "gotoUser" goes along as an extra for it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				intent.putExtra("gotoUser", true);
				startActivity(intent); 
			}else{
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same rule as the header back button, and the event is still
		// passed on to super.onKeyDown afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isFromGrouponPay){
				Intent intent = new Intent(this, MainActivity.class);  
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				intent.putExtra("gotoUser", true);
				startActivity(intent); 
			}else{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	

}
