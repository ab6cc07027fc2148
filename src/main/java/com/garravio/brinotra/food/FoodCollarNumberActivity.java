/*
 * Loads seat rows for the given sid into a grid, preselects one, and collects a name, a phone and
 * a sex choice; it then locates the device and posts the form. onCreate reads sid and deskNumber
 * from the Intent, binds the adapter to the shared list and calls getSitList. A tap on food_get
 * goes through the checks in onClick, then locateBaidu, whose coordinate callback fills lat and
 * lng and calls submit. A result of 1 opens MyFoodQueueListActivityV2. sitid links these steps:
 * preselection or onItemClick sets it, and it must be set before locating starts.
 */
package com.garravio.brinotra.food;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.QuereData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.food.MyFoodQueueListActivityV2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.GridViewByScrollView;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodCollarNumberActivity extends BaseActivity implements
		View.OnClickListener, android.widget.AdapterView.OnItemClickListener {
	private int sid = -1;
	/**
	 * Holds the chosen row's "sitid". It stays -1 until a row is preselected or tapped, and
	 * onClick will not go on while it is -1.
	 */
	private int sitid = -1;
	private Header mHeader;
	private Button foodGet;
	private List<JSONObject> list;
	private FoodCollarNumberDeskAdapterV2 mAdapter;
	private LoadingView mLoadingView;
	private GridViewByScrollView foodCollarGridview;
	private MyEditText name, phone;
	private RadioButton mr, ms;
	/**
	 * Shared by locateBaidu and submit, and each of them reassigns it. A callback therefore
	 * dismisses whichever dialog was shown most recently.
	 */
	private LoadingDialog dialog;
	private int deskNumber;
	/**
	 * Both stay 0.0 until a coordinate callback arrives. submit sends them only when both are
	 * non-zero.
	 */
	double lat = 0.0;
	double lng = 0.0;
	/**
	 * Passed to getCoordinate on each locate attempt. It starts at 0 and becomes 6 when the user
	 * cancels the locating dialog, so every later attempt passes 6.
	 */
	int i = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_collar_number);
		sid = getIntent().getIntExtra("sid", -1);
		deskNumber = getIntent().getIntExtra("deskNumber", -1);
		getViews();
		setAdapter();
		setOnClickListener();
		getSitList();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		foodGet = (Button) findViewById(R.id.food_get);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		foodCollarGridview = (GridViewByScrollView) findViewById(R.id.food_collar_gridview);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSitList();
			}
		});
		name = (MyEditText) findViewById(R.id.name);
		phone = (MyEditText) findViewById(R.id.phone);
		mr = (RadioButton) findViewById(R.id.mr);
		ms = (RadioButton) findViewById(R.id.ms);
		name.setText(UserData.getUserName(this));
		phone.setText(UserData.getUserPhone(this));
		// A stored "1" checks mr, any other non-empty value checks ms, and an empty value falls
		// back to mr. submit maps these back to "1" and "2".
		String sex = UserData.getUserSex(this);
		Common.println("sexsex:" + sex);
		if (!TextUtils.isEmpty(sex)) {
			if (sex.equals("1")) {
				mr.setChecked(true);
			} else {
				ms.setChecked(true);
			}
		} else {
			mr.setChecked(true);
		}
	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
		foodGet.setOnClickListener(this);
		foodCollarGridview.setOnItemClickListener(this);
	}

	private void setAdapter() {
		list = new ArrayList<JSONObject>();
		mAdapter = new FoodCollarNumberDeskAdapterV2(this, list);
		foodCollarGridview.setAdapter(mAdapter);
		foodCollarGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	private void getSitList() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", "" + sid);
		map.put("t", "1");
		WebAPI.getInstance(this).requestPost(Constant.GET_SIT_LIST, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						// The loading view is hidden before parsing, on every successful HTTP
						// response, whatever the result code.
						mLoadingView.setVisibility(View.GONE);
						Common.println(arg0);
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							int m = CheckCallback.checkHttpResult(
									FoodCollarNumberActivity.this, jsonObject);
							if (m == 1) {
								mHeader.setHeaderText(jsonObject
										.optString("sn"));
								// Rows are appended without clearing list. A row whose "pc" equals
								// deskNumber gets isSelect true and sets sitid. With two matches,
								// both rows show as selected and sitid comes from the later one.
								// With no match, for example deskNumber -1, nothing is preselected
								// and sitid stays -1.
								for (int i = 0; i < jsonObject.optJSONArray(
										"d").length(); i++) {
									if (deskNumber == jsonObject
											.optJSONArray("d").getJSONObject(i)
											.optInt("pc")) {
										sitid = jsonObject
												.optJSONArray("d")
												.getJSONObject(i)
												.optInt("sitid");
										// put changes the response row and returns it, so list
										// holds the row objects themselves with the flag added.
										list.add(jsonObject
												.optJSONArray("d")
												.optJSONObject(i)
												.put("isSelect", true));
									} else {
										list.add(jsonObject
												.optJSONArray("d")
												.optJSONObject(i)
												.put("isSelect", false));
									}
								}
								Common.println("list == " + list);
								mAdapter.notifyDataSetChanged();
							} else if (m == -2) {
								mLoadingView.setMessage(CheckCallback
										.getMessage(FoodCollarNumberActivity.this,
												jsonObject));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Common.println("getSitList:" + arg0.getMessage());
						if (arg0.networkResponse != null) {
							Common.println("getSitList:"
									+ arg0.networkResponse.statusCode);
						}
						// On a network error the loading view leaves its loading state. Its
						// fail-click listener, set in getViews, calls getSitList again.
						mLoadingView.setShowLoading(false);
					}
				});
	}

	private void submit() {
		String sex = "1";
		if (mr.isChecked()) {
			sex = "1";
		} else if (ms.isChecked()) {
			sex = "2";
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", "" + sid);
		map.put("sitid", "" + sitid);
		map.put("n", name.getText().toString());
		map.put("b", phone.getText().toString());
		map.put("g", sex);
		// Coordinates are sent only when both are non-zero: lat 31.2 with lng 0.0 sends neither.
		if (!(lng == 0.0) && !(lat == 0.0)) {
			map.put("lat", "" + lat);
			map.put("lng", "" + lng);
		}
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(FoodCollarNumberActivity.this,
				"处理中", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.progressDialogDismiss();
						// Cancelling the dialog cancels requests under the same constant that is
						// passed to requestPost below.
						WebAPI.getInstance(FoodCollarNumberActivity.this)
								.cancelAllByTag(Constant.SUBMIT_COLLAR_NUMBER);
					}
				});
		WebAPI.getInstance(this).requestPost(Constant.SUBMIT_COLLAR_NUMBER, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						Common.println(arg0);
						dialog.progressDialogDismiss();
						try {
							final JSONObject jsonObject = new JSONObject(arg0);
							int result = CheckCallback.checkHttpResult(
									FoodCollarNumberActivity.this, jsonObject);
							// Only result 1 opens the list screen, and this activity stays open
							// underneath it. For any other result this listener does nothing more
							// after dismissing the dialog.
							if (result == 1) {
								Intent intent = new Intent(
										FoodCollarNumberActivity.this,
										MyFoodQueueListActivityV2.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						dialog.progressDialogDismiss();
						Common.println("submit:" + arg0.getMessage());
						if (arg0.networkResponse != null) {
							Common.println("submit:"
									+ arg0.networkResponse.statusCode);
						}
					}
				});
	}

	private void locateBaidu() {
		// A one-element array lets the anonymous listeners set the flag. Each call gets its own
		// flag, so a cancel affects only the callbacks of that attempt.
		final boolean[] cancelled = { false };
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(this, "定位中...",
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						cancelled[0] = true;
						dialog.progressDialogDismiss();
						i = 6;
					}
				});
		Common co = new Common(this);
		co.getCoordinate(this, i);
		co.setOnCallBackListener(new Common.CoCallBack() {
			@Override
			public void getCoordinate(double mLat, double mLng) {
				if (cancelled[0]) {
					return;
				}
				dialog.progressDialogDismiss();
				Common.println("定位成功111");
				lat = mLat;
				lng = mLng;
				submit();
			}

			@Override
			public void restart() {
				if (cancelled[0]) {
					return;
				}
				// On failure the method calls itself, which shows a new dialog and starts a new
				// attempt. The cycle ends only when a coordinate arrives or the user cancels a
				// dialog.
				dialog.progressDialogDismiss();
				Common.println("定位失败");
				locateBaidu();
			}
		});
	}

	@Override
	public void onClick(View v) {
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.food_get) {
			Common.uploadBehavior(getApplicationContext(),
					UserActions.UserActionEnum.FoodLineUpAdd,
					getLocalClassName());
			if (UserUtil.isLogin(this)) {
				// On the first tap, while QuereData holds nothing, only the notice dialog is shown
				// and "false" is stored; the next tap goes on to the checks. When isLogin is
				// false, nothing more happens here.
				if (TextUtils.isEmpty(QuereData.getQueue(this))) {
					LoadingDialog.fristScheduledOrNumber(this);
					QuereData.setQueue(this, "false");
				} else {
					if (sitid == -1) {
						Toast.makeText(this, "请选择座位类型", Toast.LENGTH_SHORT)
								.show();
					} else {
						// The name is checked with bounds 1 and 18. Because of &&, the phone is
						// checked only once the name passes.
						if (new CheckParams(this).isName(name.getText()
								.toString(), name, 1, 18)
								&& new CheckParams(this).isPhone(phone
										.getText().toString(), phone)) {
							locateBaidu();// 百度定位
						}
					}
				}
			}
		}
	}

	/**
	 * Marks only the tapped row as selected and clears every other row. It takes sitid from the
	 * tapped row, replacing any preselection.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			for (int i = 0; i < list.size(); i++) {
				if (i == position) {
					list.get(i).put("isSelect", true);
					sitid = list.get(i).optInt("sitid");
				} else {
					list.get(i).put("isSelect", false);
				}
			}
			mAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
