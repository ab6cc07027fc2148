/*
 * Shows the mall's own car parks and nearby outdoor car parks as two lists loaded from the server,
 * and offers header buttons for paying parking fees and finding a car. onCreate requests the
 * indoor list first, and every indoor response starts the outdoor request. The outdoor response
 * then saves both raw bodies to ParkListDB. Rows open CarParkDetailsActivity for a logged-in user.
 * A child screen that returns result code CLOST_ALL also closes this screen, and result code 1234
 * is handed to ParkFeeUtil to continue a payment.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.LookingForwardActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.ParkListDB;
import com.garravio.brinotra.user.action.UserActions.UserActionEnum;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.MainUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarParkListActivity extends BaseActivity implements OnClickListener {
	private Header mHeader;
	private LinearLayout indoorLin, outdoorLin;
	private FrameLayout indoorFra, outdoorFra;
	private TextView indoorText;
	/**
	 * Record whether each list's last parsed response held rows. Both start true, and isIndoorData
	 * stays true unless the indoor list came back empty, so the outdoor handler shows the shared
	 * no-data state only when both lists were empty.
	 */
	private boolean isIndoorData = true, isOutdoorData = true;
	private LoadingView mIndoorLoadingView, mOutdoorLoadingView;
	/**
	 * Raw response bodies kept so the outdoor handler can write the indoor and outdoor results
	 * together to ParkListDB; mallParkListInfo is set before the outdoor request is sent.
	 */
	private String mallParkListInfo = "", outParkListInfo = "";
	/**
	 * Created in onCreate before any click or result can reach parkPayment or onActivityResult,
	 * which both call into it.
	 */
	private ParkFeeUtil feeUtil;

	/**
	 * Used as the request code for child screens and as the result code that makes
	 * onActivityResult finish this screen; ParkGetCarOutdoorActivity returns 200 after a
	 * successful pick.
	 */
	public static final int CLOST_ALL = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_car_park_list);
		feeUtil = new ParkFeeUtil(this);
		getView();
		getIndoorData();
		setOnClickListener();
	}

	/** 初始化控件 **/
	private void getView() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("停车场");
		indoorLin = (LinearLayout) findViewById(R.id.indoor_lin);
		outdoorLin = (LinearLayout) findViewById(R.id.outdoor_lin);
		indoorFra = (FrameLayout) findViewById(R.id.indoor_fra);
		outdoorFra = (FrameLayout) findViewById(R.id.outdoor_fra);
		indoorText = (TextView) findViewById(R.id.indoor_text);

		mIndoorLoadingView = (LoadingView) findViewById(R.id.loading_view_indoor);
		// Tapping a failed-load view repeats the request for that list only.
		mIndoorLoadingView.setOnLoadFailClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getIndoorData();
			}
		});

		mOutdoorLoadingView = (LoadingView) findViewById(R.id.loading_view_outdoor);
		mOutdoorLoadingView.setOnLoadFailClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getOutdoorData();
			}
		});
	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
		new MainUtil(this);
		MallConfigDB mallConfigDB = new MallConfigDB(CarParkListActivity.this);
		MallConfig mConfig = mallConfigDB.getMallConfig();
		if (mConfig != null) {
			// Header buttons follow the stored mall config: payment enabled together with car mode
			// 2 gives both buttons, otherwise only the enabled one; with no config or neither
			// option no right-side button is set.
			if (mConfig.getParkPayment() && mConfig.getCarMode() == 2) {

				mHeader.setRightText("缴费", "寻车");
				mHeader.setRightTextClickListener(this, this);
			} else if (mConfig.getParkPayment()) {
				mHeader.setRightText1("缴费");
				mHeader.setRightText1ClickListener(this);
			} else if (mConfig.getCarMode() == 2) {
				mHeader.setRightText("寻车");
				mHeader.setRightTextClickListener(this);
			}

		}

	}

	/** 获取商场停车场数据 **/
	private void getIndoorData() {
		mIndoorLoadingView.setShowLoading(true);
		indoorFra.setVisibility(View.VISIBLE);
		Map<String, String> params = new HashMap<String, String>();
		WebAPI.getInstance(this).requestPost(Constant.PARK_LIST, params,
				new Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						mallParkListInfo = arg0;
						// The outdoor list is requested from here for every indoor response,
						// before its body is parsed; an indoor network error does not start it,
						// but the indoor retry button leads back here.
						getOutdoorData();
						mIndoorLoadingView.setVisibility(View.GONE);
						Common.println(arg0);
						try {
							JSONObject object = new JSONObject(arg0);
							int m = object.optInt("m");
							// Only m == 1 is handled; any other value leaves the indoor frame
							// visible and isIndoorData unchanged.
							if (m == 1) {
								JSONArray array = object.optJSONArray("d");
								if (array.length() > 0) {
									indoorText.setText(Common
											.getAppName(CarParkListActivity.this)
											+ "停车场");
									isIndoorData = true;
									indoorText.setText(Common
											.getAppName(CarParkListActivity.this)
											+ "停车场");
									setIndoorData(array);
								} else {
									isIndoorData = false;
									indoorFra.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						mIndoorLoadingView.setShowLoading(false);
					}
				});
	}

	private void setIndoorData(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.park_car_park_list_indoor_item, null);
			// Each row captures its own JSON object, so its click handler sends that row's pid;
			// carPark 1 marks the park as indoor for CarParkDetailsActivity.
			final JSONObject jsonObject = array.optJSONObject(i);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The details screen opens only for a logged-in user.
					if (UserUtil.isLogin(CarParkListActivity.this)) {
						Intent intent = new Intent(CarParkListActivity.this,
								CarParkDetailsActivity.class);
						intent.putExtra("pid", jsonObject.optInt("pid"));
						intent.putExtra("carPark", 1);
						startActivityForResult(intent, CLOST_ALL);
					}
				}
			});
			setIndoorText(view, jsonObject);
			indoorLin.addView(view);
		}
	}

	private void setIndoorText(View view, JSONObject jsonObject) {
		TextView parkName = (TextView) view.findViewById(R.id.park_name);
		TextView parkPrice = (TextView) view.findViewById(R.id.park_price);
		TextView parkAddress = (TextView) view.findViewById(R.id.park_address);
		RichTextView ric = (RichTextView) view.findViewById(R.id.rich_text);// 停车场可用

		parkName.setText(jsonObject.optString("pn"));
		// When Common.getMid returns "72" or "103", only the total space count tc is shown; any
		// other value gets the free/total form below.
		if (Common.getMid(this).equals("72") || Common.getMid(this).equals("103")) {

			ric.setText(
					R.dimen.size_12,
					new String[] { "停车位：", jsonObject.optString("tc") },
					new int[] { R.color.text_333333, R.color.red_text });

		} else {

			// When rc is -1 the free count is shown as "--", e.g. tc 50 gives "停车位：--/50
			// (空位数/车位总数)".
			if (jsonObject.optInt("rc") == -1) {
				ric.setText(R.dimen.size_12, new String[] { "停车位：", "--",
						"/" + jsonObject.optString("tc") + "  (空位数/车位总数)" },
						new int[] { R.color.text_333333, R.color.red_text,
								R.color.text_333333 });
			} else {
				// Otherwise free and total are shown, e.g. rc 12 and tc 50 give
				// "停车位：12/50(空位数/车位总数)", with the free count in red.
				ric.setText(R.dimen.size_12, new String[] { "停车位：",
						jsonObject.optString("rc"),
						"/" + jsonObject.optString("tc") + "(空位数/车位总数)" },
						new int[] { R.color.text_333333, R.color.red_text,
								R.color.text_333333 });
			}

		}

		parkPrice.setText("停车费：" + jsonObject.optString("ft"));
		parkAddress.setText(jsonObject.optString("addr"));

	}

	/** 获取停车场数据 **/
	private void getOutdoorData() {
		mOutdoorLoadingView.setShowLoading(true);
		outdoorFra.setVisibility(View.VISIBLE);
		Map<String, String> params = new HashMap<String, String>();
		WebAPI.getInstance(this).requestPost(Constant.GET_PARKLIST, params,
				new Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						mOutdoorLoadingView.setVisibility(View.GONE);
						outParkListInfo = arg0;
						Common.println(arg0);
						ParkListDB parkListDB = new ParkListDB(
								CarParkListActivity.this);
						// Both raw responses are written to ParkListDB before parsing, so the
						// stored copy is saved even when this body cannot be parsed or reports no
						// rows.
						parkListDB.insertParkListInfo(mallParkListInfo,
								outParkListInfo);
						try {
							JSONObject object = new JSONObject(arg0);
							int m = object.optInt("m");
							if (m == 1) {
								JSONArray array = object.optJSONArray("d");
								if (array.length() > 0) {
									isOutdoorData = true;
									setOutdoorData(array);
								} else {
									isOutdoorData = false;
									// isIndoorData was set when the indoor response that started
									// this request was parsed. When both lists are empty the
									// outdoor loading view shows the no-data message; otherwise
									// only the outdoor section is hidden.
									if (!isIndoorData && !isOutdoorData) {
										mOutdoorLoadingView.setNoData();
									} else {
										outdoorFra.setVisibility(View.GONE);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						mOutdoorLoadingView.setShowLoading(false);
					}
				});
	}

	private void setOutdoorData(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			View outDoorView = LayoutInflater.from(CarParkListActivity.this)
					.inflate(R.layout.park_car_park_list_outdoor_item, null);
			final JSONObject jsonObject = array.optJSONObject(i);
			outDoorView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UserUtil.isLogin(CarParkListActivity.this)) {
						Intent intent = new Intent(CarParkListActivity.this,
								CarParkDetailsActivity.class);
						// Outdoor rows carry their id under "id" rather than "pid", but it is
						// passed in the same "pid" extra, with carPark 2.
						intent.putExtra("pid", jsonObject.optInt("id"));
						intent.putExtra("carPark", 2);
						startActivityForResult(intent, CLOST_ALL);
					}
				}

			});
			setOutdoorText(outDoorView, jsonObject);
			outdoorLin.addView(outDoorView);
		}
	}

	private void setOutdoorText(View view, JSONObject jsonObject) {
		TextView parkName = (TextView) view.findViewById(R.id.park_name);
		TextView parkPrice = (TextView) view.findViewById(R.id.park_price);
		TextView parkRoom = (TextView) view.findViewById(R.id.park_room);
		TextView parkAddress = (TextView) view.findViewById(R.id.park_address);
		TextView parkDis = (TextView) view.findViewById(R.id.park_dis);

		parkName.setText(jsonObject.optString("n"));
		parkRoom.setText("停车位：" + jsonObject.optString("tc"));
		parkPrice.setText("停车费：" + jsonObject.optString("ft"));
		String mdis = jsonObject.optString("mdis");
		// optString returns an empty string for a missing mdis, so the distance line is hidden in
		// that case too.
		if (!TextUtils.isEmpty(mdis)) {
			parkDis.setText("距商场:" + mdis);
		} else {
			parkDis.setVisibility(View.GONE);
		}
		parkAddress.setText(jsonObject.optString("a"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.right_text1) {
			parkPayment(); // 缴费
		} else if (v.getId() == R.id.right_text) {
			// For mid "103" the find-car button opens LookingForwardActivity without waiting for a
			// result; otherwise SearchCarByCarActivity opens, and a CLOST_ALL result from it
			// closes this screen.
			if (Common.getMid(this).equals("103")) {
				Intent intent = new Intent(this, LookingForwardActivity.class);
				startActivity(intent);

			} else {
				Intent intent = new Intent(this, SearchCarByCarActivity.class);
				startActivityForResult(intent, CLOST_ALL);
			}

		}
	}

	/** 停车缴费 **/
	private void parkPayment() {
		// For mid "72", payment goes through ParkFeeUtil, and only for a logged-in user after the
		// ParkPay action is logged; any other mall opens SearchCarByPaymentActivity.
		if (Common.getMid(this).equals("72")) {
			if (UserUtil.isLogin(this)) {
				Common.uploadBehavior(getApplicationContext(),
						UserActionEnum.ParkPay, getLocalClassName());
				feeUtil.parkFee();
			}
		} else {
			Intent intent = new Intent(this, SearchCarByPaymentActivity.class);
			startActivityForResult(intent, CLOST_ALL);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code, so any child returning CLOST_ALL
		// closes this list.
		if (resultCode == CLOST_ALL) {
			finish();
		} else if (resultCode == 1234) {
			feeUtil.onActivityResult(data);

		}
	}

}
