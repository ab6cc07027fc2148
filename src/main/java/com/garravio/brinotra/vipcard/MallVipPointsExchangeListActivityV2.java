/*
 * Hosts the points-exchange list: a header with back and "my gift tickets" actions, a category
 * filter, and a container for MallVipPointsExchangeFragment. Picking a category, or returning from
 * the detail screen with result code REFRESH, clears the fragment field and calls setFragment.
 * setFragment then builds a fresh fragment with the current gcid and replaces the old one, so the
 * list reloads from scratch each time.
 */
package com.garravio.brinotra.vipcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.header.CydycPromotionFilter;
import com.garravio.brinotra.widget.header.Header;

import org.json.JSONObject;

public class MallVipPointsExchangeListActivityV2 extends BaseFragmentActivity
		implements View.OnClickListener {
	
	/**
	 * Compared against resultCode in onActivityResult; the fragment also passes it as the request
	 * code.
	 */
	public static int REFRESH = 10; 
	private Header mHeader;

	private FragmentTransaction ft;
	private MallVipPointsExchangeFragment fragment;
	private CydycPromotionFilter filter;
	
	private int gcid = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_vip_score_exchange_list_v2);
		getViews();
		setFragment();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		filter = (CydycPromotionFilter) findViewById(R.id.filter);
		initFilter();
		mHeader.setHeaderText("积分兑换");
		mHeader.setRightText("我的礼品券");

		mHeader.setLeftClickListener(this);
		mHeader.setRightClickListener(this);
	}
	private void initFilter() {
		filter.init(new CydycPromotionFilter.IOnItemClickListener() {

			@Override
			public void onItemClick(JSONObject jsonObject) {
				Common.println("jsonObject = " + jsonObject);
				gcid = jsonObject.optInt("id");
				Common.println("gcid == "+gcid);
				// Clearing the field is what makes setFragment create and swap in a new fragment.
				// Left set, setFragment would commit an empty transaction.
				fragment = null;
				setFragment();
			}
			
		}, new CydycPromotionFilter.IOnDisplayListener() {

			@Override
			public void onDisplay(boolean display) {
				
				// The filter becomes visible only when its listener reports that it displays, and
				// the header's divider line is then hidden.
				if (display) {
					filter.setVisibility(View.VISIBLE);
					mHeader.setLineGone();
				}
			}
		});
	}
	private void setFragment() {
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		Common.println("setFragment");
		if (fragment == null) {
			Common.println("fragment == null");
			fragment = new MallVipPointsExchangeFragment();
			Bundle args = new Bundle();  
			args.putInt("gcid", gcid);  
			fragment.setArguments(args); 
			ft.replace(R.id.mall_vip_points_exchange_fra, fragment,
					"mall_vip_points_exchange_fra");
   
		} 
		// commitAllowingStateLoss lets the swap happen after the state is saved, for example from
		// onActivityResult, without throwing. The swap can be lost if the activity is recreated.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so any screen that returns REFRESH triggers a reload,
		// whatever request started it.
		if (resultCode == REFRESH) {//刷新
			fragment = null;
			setFragment();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			// The gift-ticket screen opens only for a logged-in user; otherwise the tap does
			// nothing. The header's right button arrives here as new_share.
			if (UserUtil.isLogin(this)) {
				Intent intent = new Intent(this, MallVipGiftTicketListActivityV2.class);
				startActivity(intent);
			} 
		}
	}

}
