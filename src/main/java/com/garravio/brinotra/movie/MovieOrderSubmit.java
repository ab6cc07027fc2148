/*
 * Shows a movie order summary built from the JSON passed in the launching intent, takes a phone
 * number, and reserves the chosen seats on the server. On submit, the flow runs onClick, then
 * checkUserOrder. If no unpaid order exists, checkUserOrder calls lockSeat directly. Otherwise,
 * after the user confirms, it calls cencelOrder for every existing order, and the last successful
 * cancel calls lockSeat. A successful lock opens the order details screen. The seat array, price
 * and ids parsed in setIntentInfo are shared by the display code and the lock request. The dialog
 * field is replaced by each request, and its callbacks close whatever dialog it holds at that
 * moment.
 */
package com.garravio.brinotra.movie;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.MovieData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.AutoNewlineView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电影订单提交
 */
public class MovieOrderSubmit extends BaseActivity implements View.OnClickListener {

	private Header header;
	private TextView movieName;
	private TextView movieInfo;
	private TextView movieTime;
	private TextView movieAddress;
	private TextView submit;
	private TextView movieTotalPrice;
	
	private MyEditText phoneInput;
	/**
	 * Parsed from the "movieJson" extra; every showing field below is read from it.
	 */
	private JSONObject jsonObjectInfo;
	private LoadingDialog dialog;

	/**
	 * sid is sent in the lock request; both sid and fid are forwarded to the order details screen.
	 */
	private int sid;
	private int fid;
	private double uniTprice;// 单价
	private String ut;
	private String name;// 电影名称
	private String pid;// 电影Id
	private LinearLayout movieSelectedSeat;// 已选座位布局
	/**
	 * Starts empty and is replaced by the "list" array; each element is one selected seat, read
	 * for "seatName", "r", "c" and "id" or "sno".
	 */
	private JSONArray array = new JSONArray();
	/**
	 * When true, the lock request also carries the stored card name and token.
	 */
	private boolean isVipPay;
	
	/**
	 * Type 3 sends each seat's "sno" instead of "id" and adds showTime to the lock request.
	 */
	private int partnerType;
	private String showTime;
	/**
	 * Number of cancel requests that must still succeed before lockSeat runs.
	 */
	private int pendingCancels;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_order_submit);
		getView();
		// getView must run first because setIntentInfo writes into the views it looks up.
		setIntentInfo(getIntent());
	}

	private void setIntentInfo(Intent intent) {
		try {
			partnerType = intent.getIntExtra("partnerType", 0);
			isVipPay = intent.getBooleanExtra("isVipPay", false);					
			
			// A JSONException anywhere below is caught, leaving later fields at their defaults and
			// the remaining views unfilled.
			jsonObjectInfo = new JSONObject(intent.getStringExtra("movieJson"));
			Common.println("jsonObjectInfo == " + jsonObjectInfo);
			array = jsonObjectInfo.optJSONArray("list");
			Common.println("array == " + array);

			sid = jsonObjectInfo.optInt("sid");
			fid = jsonObjectInfo.optInt("fid");
			pid = jsonObjectInfo.optString("pid");
			uniTprice = jsonObjectInfo.optDouble("p");
			ut = jsonObjectInfo.optString("ut");
			name = jsonObjectInfo.optString("n");
			String st = jsonObjectInfo.optString("st");
			// Unlike the optString calls, getString throws when "st" is missing; showTime is only
			// sent when partnerType is 3.
			showTime = Common.formatDateTime(jsonObjectInfo.getString("st"), "yyyy-MM-dd HH:mm");
			movieTime.setText(Common.formatDateTime(st, "MM月dd号 ")
					+ Common.getWeek(st)
					+ Common.formatDateTime(st, "  HH:mm"));
			movieName.setText(name);
			movieInfo.setText(jsonObjectInfo.optString("v"));
			// The total is the unit price times the seat count, computed in decimal. For
			// example, 35.0 with 2 seats shows "￥70.0".
			movieTotalPrice.setText("￥" + BigDecimal.valueOf(uniTprice)
					.multiply(BigDecimal.valueOf(array.length())).toPlainString());
			// Cinema and hall text are joined with no separator.
			movieAddress.setText(jsonObjectInfo.optString("c")
					+ jsonObjectInfo.optString("h"));
			setTagData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Clears the container first so repeated calls do not stack seat lists. Every seat name except
	 * the last gets a trailing "、"; for seats A and B the tags read "A、" and "B".
	 */
	private void setTagData() {
		movieSelectedSeat.removeAllViews();
		AutoNewlineView autoLineView = new AutoNewlineView(this, 0, 10);
		for (int i = 0; i < array.length(); i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.movie_tag_text_bg, null);
			TextView tv = (TextView) view.findViewById(R.id.tag_text);
			String seatName;
			if (i == array.length() - 1) {
				seatName = array.optJSONObject(i).optString("seatName");
			} else {
				seatName = array.optJSONObject(i).optString("seatName") + "、";
			}
			tv.setText(seatName);
			autoLineView.addView(view);
		}
		movieSelectedSeat.addView(autoLineView);
	}

	private void getView() {
		header = (Header) findViewById(R.id.header);
		movieName = (TextView) findViewById(R.id.movie_name);
		movieInfo = (TextView) findViewById(R.id.movie_info);
		movieAddress = (TextView) findViewById(R.id.movie_address);
		movieTime = (TextView) findViewById(R.id.movie_time);
		movieTotalPrice = (TextView) findViewById(R.id.movie_total_price);
		submit = (TextView) findViewById(R.id.submit);
		phoneInput = (MyEditText) findViewById(R.id.phone_input);
		movieSelectedSeat = (LinearLayout) findViewById(R.id.movie_selected_seat);

		// Prefills the phone field with the number saved on the last submit.
		phoneInput.setText(MovieData.getUserPhone(this));
		header.setHeaderText("提交订单");
		header.setLeftClickListener(this);
		submit.setOnClickListener(this);
	}

	/**
	 * Joins the seat ids and labels into comma-separated strings. For seats r=5,c=7 and r=5,c=8
	 * with ids 11 and 12, id becomes "11,12" and sn becomes "5排7座,5排8座". A missing key stops the
	 * loop, and the strings built so far are still sent.
	 */
	private void lockSeat(String phone) {
		Common.uploadBehavior(getApplicationContext(),
				UserActions.UserActionEnum.MoviePurchaseConfirm, getLocalClassName());	

		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(this, "玩命锁定座位中...");
		
		String id = "";
		String sn = "";
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.optJSONObject(i);
				String r = jsonObject.getString("r");
				String c = jsonObject.getString("c");
				if (i == array.length() - 1) {
					if(partnerType == 3)
						id += jsonObject.getString("sno");
					else
						id += jsonObject.getString("id");
					sn += r + "排" + c + "座";
				} else {
					if(partnerType == 3)
						id += jsonObject.getString("sno") + ",";
					else
						id += jsonObject.getString("id") + ",";
					sn += r + "排" + c + "座,";
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid + "");
		map.put("pid", pid + "");
		map.put("id", id);
		map.put("sn", sn);
		if(partnerType == 3)
			map.put("showTime", showTime);
		map.put("ut", ut);
		map.put("mb", phone);
		// Same total as the on-screen price: unit price times seat count.
		map.put("p", BigDecimal.valueOf(uniTprice)
				.multiply(BigDecimal.valueOf(array.length())).toPlainString());
		if(isVipPay) {
			map.put("c", MovieData.getMovieCardName(this));
			map.put("t", MovieData.getMovieToken(this));
		}
		
		WebAPI.getInstance(this).requestPost(Constant.LOCK_SEAT, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {						
						try {
							JSONObject jsonObject = new JSONObject(response);
							// "m" equal to 1 marks success; any other value is shown to the user
							// through CheckCallback.Toast.
							boolean bool = jsonObject.getInt("m") == 1 ? true
									: false;
							// Closed before branching, so the loading dialog goes away on both
							// success and server-side failure.
							dialog.progressDialogClose();
							if (bool) {
								Intent intent = new Intent(MovieOrderSubmit.this,
										MovieOrderDetailsActivityV2.class);
								intent.putExtra("oid", jsonObject.getString("oid"));
								intent.putExtra("sid", sid);
								intent.putExtra("fid", fid);
								intent.putExtra("type", 1);
								// Opened with request code 4 and type 1, carrying the new order id
								// "oid".
								startActivityForResult(intent, 4);

							} else {
								CheckCallback.Toast(MovieOrderSubmit.this,
										jsonObject);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
						dialog.progressDialogClose();
					}
				});
	}

	/*
	 * 检查用户是否有订单
	 */
	private void checkUserOrder() {
		// Asks for the order list with t=1. An empty or absent "d" array goes straight to lockSeat
		// with the current phone text.
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(this, "检查是否有未支付的订单...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", "1");		
		WebAPI.getInstance(this).requestPost(Constant.GET_MOVIE_ORDER_LIST, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							dialog.progressDialogClose();
							Common.println("response == " + response);
							JSONObject jobj = new JSONObject(response);
							// A response without "d" makes this null, which is treated as no
							// orders.
							final JSONArray array = jobj.optJSONArray("d");
							if (array == null || array.length() == 0) {
								lockSeat(phoneInput.getText().toString());
							} else {
								// This local dialog shadows the field, so the alert does not
								// replace the loading dialog reference that other callbacks close.
								LoadingDialog dialog = new LoadingDialog();
								dialog.alertDialogCallback(
										MovieOrderSubmit.this, "您当前已有一张未支付的订单",
										"如果您提交此订单，原有的订单将会被删除。", "查看原有订单", "继续提交", new LoadingDialog.CallbackListener() {
											@Override
											public void callback(int type) {
												// Type 2 is taken as "继续提交". It cancels every
												// existing order, and lockSeat is triggered once
												// after the last successful cancel.
												if(type == 2) {
													pendingCancels = array.length();
													for (int i = 0; i < array.length(); i++) {
														String oid = array.optJSONObject(i).optString("oid");
														cencelOrder(oid);
													}													
												}												
											}
										});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.progressDialogClose();
					}
				});
	}

	/*
	 * 撤销订单
	 */
	private void cencelOrder(String oid) {
		// Posts one order id for cancellation. A failed cancel shows the server message and leaves
		// the counter unchanged, so lockSeat is not reached from this path.
		Common.uploadBehavior(getApplicationContext(),
				UserActions.UserActionEnum.MovieOrderCancel, getLocalClassName());	
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(this, "撤销订单中...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid);		
		WebAPI.getInstance(this).requestPost(Constant.CENCEL_MOVIE_ORDER, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dialog.progressDialogClose();
						try {
							JSONObject jobj = new JSONObject(response);
							boolean bool = jobj.getInt("m") == 1 ? true : false;
							if (bool) {
								// With two orders the counter goes 2, 1, 0. Only the success that
								// brings it to 0 or below calls lockSeat.
								if (--pendingCancels <= 0) {
									lockSeat(phoneInput.getText().toString());
								}
							} else {
								CheckCallback.Toast(MovieOrderSubmit.this, jobj);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.progressDialogClose();
					}
				});
	}
	
	/**
	 * The header's back control finishes the screen. Submit requires a non-empty phone that passes
	 * CheckParams.isPhone before the order check starts.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.submit) {
			if (!TextUtils.isEmpty(phoneInput.getText().toString())) {
				// The phone is saved before validation, so a number that then fails isPhone is
				// stored too.
				MovieData.setUserPhone(this,
						phoneInput.getText().toString());
				if (new CheckParams(this).isPhone(phoneInput.getText()
						.toString(), phoneInput)) {
					checkUserOrder();
				}
			} else {
				Toast.makeText(MovieOrderSubmit.this, "手机号不能为空", Toast.LENGTH_LONG).show();
			}			
		}
	}

}
