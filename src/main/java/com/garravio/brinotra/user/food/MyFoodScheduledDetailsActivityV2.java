/*
 * Shows one seat reservation, picked by the "bid" extra and fetched from the server, and lets the
 * user cancel it, book another slot, open the shop or call it. onCreate binds the views and click
 * handlers, then calls getData. The response fills the labels and stores sid and the phone number
 * for onClick. The reservation status chooses the texts and images and stores an action code (1
 * cancel, 0 book again) in the action button's tag, which onClick reads back. A successful cancel
 * returns the bid with result code SCHEDULED_DETAILS and closes the screen, so the caller can drop
 * that entry.
 */
package com.garravio.brinotra.user.food;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.dialog.LoadingDialog.CallbackListener;
import com.garravio.brinotra.food.FoodScheduledActivity;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.shop.ShopDetailsActivityV4;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//订座单详情
public class MyFoodScheduledDetailsActivityV2 extends BaseActivity implements OnClickListener {
	/**
	 * Set as the result code after a successful cancel; the list screen also uses it as the
	 * request code and checks resultCode against it.
	 */
	public static final int SCHEDULED_DETAILS = 900;
	private Header mHeader;
	private TextView shopName;
	private TextView shopAddress;
	private TextView name;
	private TextView sit;
	private TextView time;
	private TextView qr;
	private ImageView qrImg;
	private TextView status;
	private View shopNameLayout;
	private TextView scheduled;
	private ImageView shopPhone;
	private LoadingDialog dialog;
	/**
	 * Filled from "tel" in getData; when it is empty the call button is hidden and onClick ignores
	 * taps on it.
	 */
	private String shopPhoneNumber;
	/**
	 * Reservation id from the launching intent; it stays -1 when the extra is absent and is then
	 * sent to the server as "-1".
	 */
	private int bid = -1;
	/**
	 * Shop id from the detail response; onClick opens neither the shop nor the booking screen
	 * while it is still -1.
	 */
	private int sid = -1;
	private ImageView statusImg;

	private LoadingView mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_food_scheduled_details_v2);
		// Read before getData, because every request body carries it.
		bid = getIntent().getIntExtra("bid", -1);
		getViews();
		setOnClickListener();
		getData();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("我的订座单");
		shopName = (TextView) findViewById(R.id.shop_name);
		shopAddress = (TextView) findViewById(R.id.shop_address);
		name = (TextView) findViewById(R.id.name);
		sit = (TextView) findViewById(R.id.sit);
		time = (TextView) findViewById(R.id.time);
		qr = (TextView) findViewById(R.id.qr);
		status = (TextView) findViewById(R.id.status);
		shopNameLayout = findViewById(R.id.shop_name_layout);
		qrImg = (ImageView) findViewById(R.id.qr_img);
		shopPhone = (ImageView) findViewById(R.id.shop_phone);
		statusImg = (ImageView) findViewById(R.id.status_img);
		scheduled = (TextView) findViewById(R.id.scheduled);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);

		// The retry action on the load-failure page reruns the whole detail request.
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
		scheduled.setOnClickListener(this);
		shopPhone.setOnClickListener(this);
		shopName.setOnClickListener(this);
		shopNameLayout.setOnClickListener(this);
	}

	/**
	 * Posts the cancel for bid behind a cancelable progress dialog; onClick calls it only after
	 * the user confirms in an alert.
	 */
	private void cancel() {
		Map<String, String> map = new HashMap<>();
		map.put("bid", bid + "");
		dialog = new LoadingDialog();
		// Dismissing the dialog also drops pending requests tagged with the cancel endpoint, so
		// the response handler below does not run later.
		dialog.progressDialogShowIsCancelable(this, "处理中", new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.progressDialogDismiss();
				WebAPI.getInstance(MyFoodScheduledDetailsActivityV2.this).cancelAllByTag(Constant.CANCEL_SCHEDULED_V2);
			}
		});
		// The behaviour is logged before the request goes out, so it is recorded even when the
		// cancel fails.
		Common.uploadBehavior(getApplicationContext(),UserActions.UserActionEnum.MyFoodReservationCancel,this.getLocalClassName());
		WebAPI.getInstance(this).requestPost(Constant.CANCEL_SCHEDULED_V2, map, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				dialog.progressDialogDismiss();
				Common.println("response:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int callBack = CheckCallback.checkHttpResult(MyFoodScheduledDetailsActivityV2.this, jsonObject);
					// Only a check result of 1 counts as success; any other value leaves the
					// screen open.
					if (callBack == 1) {
						Intent intent = new Intent();
						intent.putExtra("bid", bid);
						// Hands the bid back so the list screen removes that row without
						// reloading.
						setResult(SCHEDULED_DETAILS, intent);
						finish();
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
				// On a network error only the dialog closes; the screen stays and the user can try
				// again.
				dialog.progressDialogDismiss();
			}
		});
	}

	/**
	 * Posts the bid to the detail endpoint and, on success, fills every label from the "d" object
	 * of the response.
	 */
	private void getData() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<>();
		map.put("bid", bid + "");
		WebAPI.getInstance(this).requestPost(Constant.CANCEL_SCHEDULED_DETAILS, map, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Success hides the loading view entirely; the error path below only stops its
				// spinner, so the retry click from getViews stays available.
				mLoadingView.setVisibility(View.GONE);
				Common.println("response:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int callBack = CheckCallback.checkHttpResult(MyFoodScheduledDetailsActivityV2.this, jsonObject);
					if (callBack == 1) {
						// The opt getters below return empty strings or 0 for missing keys, so
						// absent fields show as blank instead of throwing.
						jsonObject = jsonObject.optJSONObject("d");
						shopName.setText(jsonObject.optString("sn"));
						// This string tag is replaced by an int action code for statuses 0, 1 and
						// -2 below.
						scheduled.setTag(jsonObject.optString("sn"));
						shopAddress.setText(jsonObject.optString("fn") + " " + jsonObject.optString("dn"));
						sid = jsonObject.optInt("sid");
						shopPhoneNumber = jsonObject.optString("tel");
						name.setText(jsonObject.optString("n") + "  " + jsonObject.optString("b"));
						sit.setText(jsonObject.optString("sitn") + "  " + jsonObject.optString("pc") + "人");
						time.setText(Common.formatDateTime(jsonObject.optString("ot"), "yyyy.MM.dd HH:mm"));
						// optString does not return null, so the empty check is what hides the
						// call button.
						if (shopPhoneNumber == null || shopPhoneNumber.equals("")) {
							shopPhone.setVisibility(View.GONE);
						}
						// st picks the display: 0 waiting, 1 confirmed with a code, 2 arrived, 3
						// no-show, -1 revoked, -2 failed, -3 expired; any other value leaves the
						// layout's defaults.
						int s = jsonObject.optInt("st");
						if (s == 0) {
							status.setText("等待确认");
							qr.setText("商家确认中，请耐心等待。。。");
							statusImg.setImageResource(R.drawable.ic_book_wait);
							qrImg.setImageResource(R.drawable.ic_food_wait);
							scheduled.setVisibility(View.VISIBLE);
							scheduled.setText("取消订座");
							// Tag 1 makes the action button open the cancel confirmation in
							// onClick.
							scheduled.setTag(1);
						} else if (s == 1) {
							qr.setVisibility(View.VISIBLE);
							status.setText("订座成功");
							statusImg.setImageResource(R.drawable.ic_book_success);
							// The "v" string is both shown as text and encoded into a 400 by 300
							// QR bitmap.
							qr.setText(Common.resolveString(4, jsonObject.optString("v")));
							qrImg.setImageBitmap(new QRCode().create2DCode(jsonObject.optString("v"), 400, 300));
							scheduled.setVisibility(View.VISIBLE);
							scheduled.setText("取消订座");
							scheduled.setTag(1);
						} else if (s == 2) {
							qr.setVisibility(View.VISIBLE);
							status.setText("已到店");
							statusImg.setImageResource(R.drawable.ic_book_success);
							qr.setText("您已准时到店");
							qrImg.setImageResource(R.drawable.ic_food_arrived);
							scheduled.setVisibility(View.GONE);
						} else if (s == 3) {
							status.setText("未按时到店");
							statusImg.setImageResource(R.drawable.ic_book_error);
							qr.setText("您未按时到店，该订单已失效");
							qrImg.setImageResource(R.drawable.ic_food_passed);
						} else if (s == -1) {
							status.setText("已撤销");
							statusImg.setImageResource(R.drawable.ic_book_error);
							qr.setVisibility(View.GONE);
							qrImg.setVisibility(View.GONE);
						} else if (s == -2) {
							status.setText("订座失败");
							statusImg.setImageResource(R.drawable.ic_book_error);
							qr.setVisibility(View.GONE);
							qrImg.setImageResource(R.drawable.ic_food_passed);
							scheduled.setVisibility(View.VISIBLE);
							scheduled.setText("预订其他时段");
							// Tag 0 makes the action button open the booking screen for the same
							// shop instead of cancelling.
							scheduled.setTag(0);
						} else if (s == -3) {
							status.setText("已过期");
							statusImg.setImageResource(R.drawable.ic_book_error);
							qrImg.setImageResource(R.drawable.ic_food_passed);
							qr.setText("该订单已过期");
						}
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
				mLoadingView.setShowLoading(false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_back:
			finish();
			break;
		case R.id.scheduled:
			// Reads the action code stored by getData's status branch.
			int st = (int) scheduled.getTag();
			if (st == 0) {
				// v is the action button itself, and sid must be loaded before the booking screen
				// can be opened.
				if (v.getTag() != null && sid != -1) {
					Intent intent = new Intent(this, FoodScheduledActivity.class);
					intent.putExtra("sid", sid);
					intent.putExtra("shopName", shopName.getText().toString());
					startActivity(intent);
				}
			} else if (st == 1) {
				new LoadingDialog().alertDialogCallback(MyFoodScheduledDetailsActivityV2.this, "消息", "取消订座后，商家不再为您保留座位，真的要取消吗？", "取消订座", "返回", new CallbackListener() {

					@Override
					public void callback(int tag) {
						// Only callback tag 1 sends the cancel request; any other tag leaves the
						// reservation unchanged.
						if (tag == 1) {
							cancel();
						}
					}
				});
			}
			break;
		case R.id.shop_name:
		// Both the name text and the row around it open the shop detail screen.
		case R.id.shop_name_layout:
			if (sid != -1) {
				Intent intent = new Intent(this, ShopDetailsActivityV4.class);
				intent.putExtra("sid", sid);
				startActivity(intent);
			}
			break;
		case R.id.shop_phone:
			if (shopPhoneNumber != null && !shopPhoneNumber.equals("")) {
				// The call action is logged before the stored number is dialled.
				Common.uploadBehavior(getApplicationContext(),UserActions.UserActionEnum.PhoneCall,this.getLocalClassName());
				new Common().tel(shopPhoneNumber, this);
			}
			break;
		}
	}
}
