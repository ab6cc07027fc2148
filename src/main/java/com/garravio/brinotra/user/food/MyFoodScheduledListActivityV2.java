/*
 * Lists the user's seat reservations through a PullToRefresh view that loads rows from the list
 * endpoint into a shared list and adapter. Buttons inside a row carry a JSON tag that either opens
 * the booking screen for that shop or cancels the reservation in place. Tapping a row opens the
 * detail screen for a result. A cancel made in either place ends in modifyOrderStatus, which
 * removes the row and refreshes the adapter.
 */
package com.garravio.brinotra.user.food;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.food.FoodScheduledActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//我的订座列表
public class MyFoodScheduledListActivityV2 extends BaseActivity implements OnClickListener {
	private Header mHeader;
	private LinearLayout lin;
	/**
	 * Rows shown by mAdapter; the field is replaced by the list passed to onDataLoaded.
	 */
	private ArrayList<JSONObject> list;
	private MyFoodScheduledListAdapterV2 mAdapter;
	/**
	 * Rebuilt on every getData call; modifyOrderStatus uses it to show the empty state.
	 */
	private PullToRefresh pullToRefresh;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_food_scheduled_list_v2);
		getViews();
		setOnClickListener();
		// Must run before getData, because getData hands list and mAdapter to PullToRefresh.
		setAdapter();
		getData();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		lin = (LinearLayout) findViewById(R.id.lin);
		mHeader.setHeaderText("我的订座单");
	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
		mHeader.setRightClickListener(this);
	}

	private void setAdapter() {
		list = new ArrayList<>();
		// Button clicks inside rows arrive here with a JSON string tag: "tag" 0 books again for
		// "sid" and closes this list, and any other value cancels "bid".
		mAdapter = new MyFoodScheduledListAdapterV2(this, list, new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getTag() != null) {
					try {
						JSONObject jsonObject = new JSONObject(v.getTag().toString());
						int tag = jsonObject.optInt("tag");
						Common.println("tag:"+tag);
						if (tag == 0) {
							Intent intent = new Intent(MyFoodScheduledListActivityV2.this, FoodScheduledActivity.class);
							int sid = jsonObject.optInt("sid");
							intent.putExtra("sid", sid);
							startActivity(intent);
							finish();
						} else {
							int bid = jsonObject.optInt("bid");
							cancel(bid);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Sends the same request as the detail screen's cancel, but on success removes the row here
	 * instead of returning a result.
	 */
	private void cancel(final int bid) {
		Map<String, String> map = new HashMap<>();
		map.put("bid", bid + "");
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(this, "处理中", new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.progressDialogDismiss();
				WebAPI.getInstance(MyFoodScheduledListActivityV2.this).cancelAllByTag(Constant.CANCEL_SCHEDULED_V2);
			}
		});
		Common.uploadBehavior(getApplicationContext(),UserActions.UserActionEnum.MyFoodReservationCancel,this.getLocalClassName());
		WebAPI.getInstance(this).requestPost(Constant.CANCEL_SCHEDULED_V2, map, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				dialog.progressDialogDismiss();
				Common.println("response:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int callBack = CheckCallback.checkHttpResult(MyFoodScheduledListActivityV2.this, jsonObject);
					if (callBack == 1) {
						modifyOrderStatus(bid);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error.networkResponse != null) {
					Common.println("statusCode:" + error.networkResponse.statusCode);
				}
				dialog.progressDialogDismiss();
			}
		});
	}

	private void getData() {
		// Old rows and the previous refresh view are cleared so the new PullToRefresh starts from
		// an empty list.
		list.clear();
		lin.removeAllViews();
		pullToRefresh = new PullToRefresh(this);
		View view = pullToRefresh.getView(Constant.SCHEDULED_LIST_V2, new HashMap<String, String>(), list, mAdapter,
				new PullToRefresh.IPullToRefreshListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
						Intent intent = new Intent(MyFoodScheduledListActivityV2.this, MyFoodScheduledDetailsActivityV2.class);
						// position indexes the current list field, which onDataLoaded keeps in
						// step with the loaded rows.
						intent.putExtra("bid", list.get(position).optInt("bid"));
						startActivityForResult(intent, MyFoodScheduledDetailsActivityV2.SCHEDULED_DETAILS);
					}

					@Override
					public void onDataLoaded(JSONObject obj, ArrayList<JSONObject> list) {
						MyFoodScheduledListActivityV2.this.list = list;
					}
				});
		lin.addView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_back:
			finish();
			break;
		}
	}

	/**
	 * Removes rows whose "bid" equals the given id, shows the no-data view when none remain, and
	 * refreshes the adapter; for example, cancelling bid 7 in rows 5, 7, 9 leaves 5 and 9.
	 */
	private void modifyOrderStatus(int bid) {
		for (int i = 0; i < list.size(); i++) {
			JSONObject jsonObject = list.get(i);
			if (jsonObject.optInt("bid") == bid) {
				list.remove(jsonObject);
			}
		}
		if (list.size() == 0) {
			pullToRefresh.setNoData();
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("onActivityResult:" + "resultCode:" + resultCode);
		// Only a cancel on the detail screen sets this result code with data; leaving that screen
		// with back gives no data, so nothing changes.
		if (data != null && resultCode == MyFoodScheduledDetailsActivityV2.SCHEDULED_DETAILS) {
			int bid = data.getIntExtra("bid", -1);
			Common.println("onActivityResult:" + "bid:" + bid);
			// -1 is the default for a missing extra, so no row is removed in that case.
			if (bid != -1) {
				modifyOrderStatus(bid);
			}
		}
	}
}
