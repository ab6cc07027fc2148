/*
 * PullToRefresh builds the list view from GET_MY_MENU_LIST with no parameters, filling rows
 * through MenuAdapter, and the view is added into the lin container. Tapping a row opens the
 * confirm screen with that menu's meid, its shop name and type 1.
 */
package com.garravio.brinotra.user.food;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.food.FoodMenuConfirmActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The menus the user ordered at restaurants (GET_MY_MENU_LIST), opened from the user centre. A
 * menu opens in FoodMenuConfirmActivity as type 1, where it can be printed but not changed.
 */
public class MyFoodMenuActivity extends BaseActivity implements View.OnClickListener {
	private ArrayList<JSONObject> list = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_menu_activity_v2);
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText("我的菜单");
		header.setLeftClickListener(this);
		View view = new PullToRefresh(this).getView("暂无菜单", Constant.GET_MY_MENU_LIST, new HashMap<String, String>(), list,
				new MenuAdapter(this, list), new PullToRefresh.IPullToRefreshListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(MyFoodMenuActivity.this, FoodMenuConfirmActivity.class);
						// The tapped row is read from list by position, so list must hold the rows
						// on screen.
						intent.putExtra("meid", list.get(position).optInt("meid"));
						intent.putExtra("shopName", list.get(position).optString("sn"));
						intent.putExtra("type", 1);
						startActivity(intent);
					}

					@Override
					public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
						// Later taps read from the rows PullToRefresh passes back here.
						list = mArrayList;
					}
				});
		((LinearLayout) findViewById(R.id.lin)).addView(view);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	/** A menu's row: restaurant, when it was ordered, how many dishes and the total. */
	private static class MenuAdapter extends BaseAdapter {
		private List<JSONObject> list;
		private LayoutInflater mInflater;

		MenuAdapter(Context context, List<JSONObject> list) {
			// The list is kept by reference, not copied.
			this.list = list;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_menu_item_v2, parent, false);
			}
			JSONObject menu = list.get(position);
			((TextView) convertView.findViewById(R.id.shop_name)).setText(menu.optString("sn"));
			((TextView) convertView.findViewById(R.id.time)).setText(Common.formatDateTime(menu.optString("ct"),
					"yyyy.MM.dd HH:mm"));
			((TextView) convertView.findViewById(R.id.number)).setText("共" + menu.optInt("c") + "个菜");
			((TextView) convertView.findViewById(R.id.price)).setText("￥" + Common.decimalPlace(menu.optString("tp"), 1));
			return convertView;
		}
	}
}
