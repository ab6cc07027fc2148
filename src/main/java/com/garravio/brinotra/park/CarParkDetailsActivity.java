/*
 * Shows the details of one car park, chosen by the "pid" and "carPark" extras, and lets the user
 * pay for parking, record where the car is parked, or find the car. onCreate loads the mall
 * configuration and sets which buttons are visible from the car-park type, the car mode and the
 * payment flag. It then sends two independent POST requests: the floor list, which sets floorId,
 * and the park details, which fill the views and set plid. Click handlers branch on carPark and
 * config.getCarMode() to start other park screens with request code 200, and onActivityResult
 * reacts to the codes those screens return. The save and find paths read plid and floorId, so a
 * tap before the responses arrive uses the defaults -1 and "-1".
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.LookingForwardActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.data.ParkData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.map.MapPoint;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.xhgc.MallVipCarPointQueryActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车场详情
 */
public class CarParkDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Shows the parking-space line as coloured segments: each string in the array passed to
	 * setText takes the colour at the same index.
	 */
	private RichTextView ric;
	private Header mHeader;
	private TextView parkName, parkPrice, parkAddress, parkPreferential,
			parkPayment, parkParking, parkGetCar, parkPoint, valetParkingPhoneNumber;
	private ImageView parkPreferentialRight, valetParkingCall;
	private MallConfig config;
	private LinearLayout  parkNumberLin;
	private EditText parkNumber;
	private RelativeLayout valetParkingLayout;
	private RelativeLayout parkPreferentialRel;
	private ParkFeeUtil feeUtil;

	private LoadingView mLoadingView;

	/**
	 * onCreate overwrites this with the "carPark" extra, or -1 when the extra is absent. getViews
	 * treats any value other than 1 as outdoor, while getMyCar and saveCar test for 2 and treat
	 * every other value as indoor.
	 */
	private int carPark = 1;// 1 室内停车场 2 户外停车场

	/**
	 * Set from the "plid" field of the park details response. getViews' callback greys out the
	 * get-car button when it is negative, and parkCarIndoorMap treats values of 0 or less as not
	 * parked.
	 */
	private int plid = -1;
	/**
	 * Kept in a field so that both the cancel click and the network callbacks dismiss the same
	 * dialog instance.
	 */
	private LoadingDialog dialog;
	private LoadingDialog byNumberDialog;
	/**
	 * Sent as "pid" in the details request and forwarded to the save-car screens.
	 */
	private int pid = -1;
	/**
	 * Stays "-1" unless getDefaultParkFloorId finds a floor with parking; it is passed to
	 * ParkSaveCarMapActivity.
	 */
	String floorId="-1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_car_park_details);

		// Used for the mid "72" payment path and for results with code 1234.
		feeUtil = new ParkFeeUtil(this);


		MallConfigDB configDB = new MallConfigDB(CarParkDetailsActivity.this);
		// Must be loaded before getViews, which reads the indoor-map flag, the car mode and the
		// payment flag from it.
		config = configDB.getMallConfig();

		// The extras must be read before getViews runs, because getViews branches on carPark.
		pid = getIntent().getIntExtra("pid", -1);// 停车场id
		carPark = getIntent().getIntExtra("carPark", -1);// 室内还是户外

		getViews();
		setOnClickListener();
		// The two requests run independently, and either response may arrive first.
		requestMallFloorList();
		getMallParkInfo();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		// The header's right "地图" button appears only for an indoor park with the indoor map
		// enabled, car mode 1, 2 or 3, and a mid other than "72". With any other car mode, the
		// header's right side is left untouched.
		if (carPark == 1) {
			if (config.getIndoorMap()) {
				if (config.getCarMode() == 1 || config.getCarMode() == 2
						|| config.getCarMode() == 3) {
					if (Common.getMid(this).equals("72")) {
						mHeader.setRightVisibility(View.INVISIBLE);
					}else {
						mHeader.setRightText("地图");
						mHeader.setRightClickListener(this);
					}
				}
			} else {
				mHeader.setRightVisibility(View.INVISIBLE);
			}
		} else {
			mHeader.setRightVisibility(View.INVISIBLE);
		}
		mHeader.setHeaderText("停车场详情");
		parkName = (TextView) findViewById(R.id.park_name);
		parkPrice = (TextView) findViewById(R.id.park_price);
		ric = (RichTextView) findViewById(R.id.rich_text);
		parkAddress = (TextView) findViewById(R.id.park_address);
		parkPreferential = (TextView) findViewById(R.id.park_preferential);
		parkPreferentialRight = (ImageView) findViewById(R.id.park_preferential_right);
		valetParkingCall = (ImageView) findViewById(R.id.valet_parking_call);

		parkPayment = (TextView) findViewById(R.id.park_payment);
		parkParking = (TextView) findViewById(R.id.park_parking);
		parkGetCar = (TextView) findViewById(R.id.park_get_car);
		// Under mid "103" this button is relabelled, and onClick opens LookingForwardActivity
		// instead of getMyCar.
		if(Common.getMid(this).equals("103"))
			parkGetCar.setText("找回爱车");
		parkPoint = (TextView) findViewById(R.id.park_point);
		
		valetParkingPhoneNumber = (TextView) findViewById(R.id.valet_parking_phone_number);
		parkNumber = (EditText) findViewById(R.id.park_number);
		parkNumberLin = (LinearLayout) findViewById(R.id.park_number_lin);
		valetParkingLayout = (RelativeLayout) findViewById(R.id.valet_parking_layout);
		parkPreferentialRel = (RelativeLayout) findViewById(R.id.park_preferential_rel);
		mLoadingView = (LoadingView) findViewById(R.id.loadingview);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMallParkInfo();
			}
		});
		// This uses contains rather than equals, so any mid that has "103" inside it shows the
		// points entry.
		if (Common.getMid(CarParkDetailsActivity.this).contains("103")) {
			parkPoint.setVisibility(View.VISIBLE);
		}
		// Car mode 2 shows the plate input and hides the park button, and the payment flag toggles
		// the pay button. For example, payment true with mode 1 hides the plate input and shows
		// pay, park and get-car.
		if (carPark == 1) {// 室内场
			int carMode = config.getCarMode();
			boolean ParkPayment = config.getParkPayment();
			if (ParkPayment == true && carMode == 2) {// 有 停车缴费，有 找车
				parkNumberLin.setVisibility(View.VISIBLE);
				parkPayment.setVisibility(View.VISIBLE);
				parkParking.setVisibility(View.GONE);
				parkGetCar.setVisibility(View.VISIBLE);
			} else if (ParkPayment == false && carMode == 2) {// 无 停车缴费，有 找车
				parkNumberLin.setVisibility(View.VISIBLE);
				parkPayment.setVisibility(View.GONE);
				parkParking.setVisibility(View.GONE);
				parkGetCar.setVisibility(View.VISIBLE);
			} else if (ParkPayment == true && carMode != 2) {
				parkNumberLin.setVisibility(View.GONE);
				parkPayment.setVisibility(View.VISIBLE);
				parkParking.setVisibility(View.VISIBLE);
				parkGetCar.setVisibility(View.VISIBLE);
			} else if (ParkPayment == false && carMode != 2) {
				// 无停车缴费
				parkNumberLin.setVisibility(View.GONE);
				parkPayment.setVisibility(View.GONE);
				parkParking.setVisibility(View.VISIBLE);
				parkGetCar.setVisibility(View.VISIBLE);
			}
		} else {// 户外场
			parkNumberLin.setVisibility(View.GONE);
			parkPayment.setVisibility(View.GONE);
			parkParking.setVisibility(View.VISIBLE);
			parkGetCar.setVisibility(View.VISIBLE);
		}
		// Applied after the table above, so mid "72" hides park and get-car whatever the car mode.
		if (Common.getMid(this).equals("72")) {
			parkParking.setVisibility(View.GONE);
			parkGetCar.setVisibility(View.GONE);
		}
	}

	private void setOnClickListener() {
		// The header's right click listener is not set here; getViews sets it only in the map
		// case.
		parkPayment.setOnClickListener(this);
		parkParking.setOnClickListener(this);
		parkGetCar.setOnClickListener(this);
		mHeader.setLeftClickListener(this);
		parkPreferentialRel.setOnClickListener(this);
		parkPoint.setOnClickListener(this);
		valetParkingCall.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each click is dispatched by view id; ids that match no branch are ignored.
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			// The new_share branch opens the indoor save-car map, the same path as car mode 1 in
			// saveCar.
			parkCarIndoorMap();
		} else if (v.getId() == R.id.park_payment) {// 停车缴费
			parkPayment();
		} else if (v.getId() == R.id.park_parking) {// 我要停车
			saveCar();
		} else if (v.getId() == R.id.park_get_car) {//我的爱车

			if(Common.getMid(this).equals("103")){//找回爱车
				Intent intent = new Intent(this, LookingForwardActivity.class);
				startActivity(intent);
			}else {
				getMyCar();
			}

		} else if (v.getId() == R.id.park_preferential_rel) {
			// The view's tag holds the expand state. A tag of "1" expands the text to multiple
			// lines with the top_style icon and sets the tag to "-1". Any other tag collapses the
			// text to one line and sets the tag back to "1".
			if (v.getTag().toString().equals("1")) {
				v.setTag("-1");
				Drawable right = getResources().getDrawable(
						R.drawable.top_style);
				parkPreferentialRight.setImageDrawable(right);
				parkPreferential.setSingleLine(false);
			} else {
				v.setTag("1");
				Drawable right = getResources().getDrawable(
						R.drawable.bottom_style);
				parkPreferentialRight.setImageDrawable(right);
				parkPreferential.setSingleLine(true);
			}
		}else if (v.getId() == R.id.park_point){
			Intent intent=new Intent(CarParkDetailsActivity.this,MallVipCarPointQueryActivity.class);
			startActivity(intent);

		} else if (v.getId() == R.id.valet_parking_call){
			// Records a PhoneCall behaviour before dialling the number that getMallParkInfo copied
			// from the "tel" field.
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.PhoneCall, this.getLocalClassName());
			Common.callPhone(valetParkingPhoneNumber.getText().toString(),
					this);
		}
	}

	/**
	 * 停车缴费
	 */
	private void parkPayment() {
		// Mid "72" pays through ParkFeeUtil without a plate. Every other mid needs a plate, which
		// is passed as "parkNumber"; because request code 200 is used, a 200 result later closes
		// this screen.
		if (Common.getMid(CarParkDetailsActivity.this).equals("72")) {
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ParkPay,this.getLocalClassName());
			feeUtil.parkFee();
		} else {
			if (TextUtils.isEmpty(parkNumber.getText().toString())) {
				Toast.makeText(CarParkDetailsActivity.this, "请输入车牌号",
						Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(CarParkDetailsActivity.this,
						ParkingPaymentActivity.class);
				intent.putExtra("parkNumber", parkNumber.getText().toString());
				startActivityForResult(intent, 200);
			}
		}
	}

	/**
	 * 请求 停车场信息
	 */
	private void getMallParkInfo() {
		// Also the retry target of the load-fail listener set in getViews, so a retry repeats the
		// whole request.
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", "" + pid);// 停车场id
		map.put("pt", "" + carPark);// 1 室内停车场 2 户外停车场
		WebAPI.getInstance(CarParkDetailsActivity.this).requestPost(
				Constant.PARK_DETAILS, map, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The loading view is hidden as soon as any response arrives, before the
						// result code is checked.
						mLoadingView.setVisibility(View.GONE);
						Common.println(response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// A result of 1 fills the views. Any other value puts CheckCallback's
							// message into the loading view.
							int result = CheckCallback.checkHttpResult(
									CarParkDetailsActivity.this, jsonObject);
							if (result == 1) {

								// optInt gives 0 when "plid" is missing. Traced through: 0 is not
								// below 0, so the get-car button stays enabled, but
								// parkCarIndoorMap still passes isParked false.
								plid = jsonObject.optInt("plid");
								// In car mode 2 the car is found by plate, not by plid, so the
								// button is never greyed out in that mode.
								if (config.getCarMode()!=2){
									// 没有停车记录时找车不可点击
									if (plid < 0) {
										parkGetCar.setEnabled(false);
										parkGetCar.setTextColor(getResources()
												.getColor(R.color.text_ffffff));
										parkGetCar.setBackgroundResource(R.drawable.gray_radius_2);
									}
								}
								
								// From here on, every field is read from the nested "d" object
								// rather than the top-level response.
								jsonObject = jsonObject.optJSONObject("d");
								parkName.setText(jsonObject.optString("n"));// 停车场名称
								String tel = jsonObject.optString("tel");// 电话号码
								if(!TextUtils.isEmpty(tel)){
									valetParkingLayout.setVisibility(View.VISIBLE);
									valetParkingPhoneNumber.setText(tel);
								}else {
									valetParkingLayout.setVisibility(View.GONE);
								}
								// Mids "72" and "103" show only the total "tc". Other mids show
								// the free count only for indoor parks.
								if (Common.getMid(CarParkDetailsActivity.this).equals("72") ||
										Common.getMid(CarParkDetailsActivity.this).equals("103")) {
									// 车位总数
									ric.setText(R.dimen.size_12, new String[] {
											"停车位：",
											jsonObject.optString("tc"),},
											new int[] { R.color.text_333333,
													R.color.red_text});
								} else {
									if (carPark == 1) {// 区分户外和室内 剩余几个车位
										// An "r" of -1 is shown as "--". Otherwise, for example,
										// r=5 and tc=120 render "停车位：" then a red "5" then
										// "/120(空位数/车位总数)".
										if (jsonObject.optInt("r") == -1){
											ric.setText(R.dimen.size_12, new String[] {
															"停车位：",
															"--",
															"/"
															+ jsonObject.optString("tc") + "  (空位数/车位总数)" },
													new int[] { R.color.text_333333,
															R.color.red_text,
															R.color.text_333333});
										}else {
											ric.setText(R.dimen.size_12, new String[] {
															"停车位：",
															jsonObject.optString("r"),
															"/"
															+ jsonObject.optString("tc") + "(空位数/车位总数)" },
													new int[] { R.color.text_333333,
															R.color.red_text,
															R.color.text_333333});
										}
									} else {
										// Outdoor parks get a single segment with the total only,
										// in one colour.
										ric.setText(R.dimen.size_12,
												new String[] {
														"停车位："
																+ jsonObject
																		.optString("tc") },
												new int[] { R.color.text_333333 });
									}
								}

								// 停车费
								parkPrice.setText("停车费:"
										+ jsonObject.optString("ft"));
								String a = jsonObject.optString("a");// 地址
								if (!TextUtils.isEmpty(a)) {
									parkAddress.setVisibility(View.VISIBLE);
									parkAddress.setText(a);
								} else {
									parkAddress.setVisibility(View.GONE);
								}
								String pd = jsonObject.optString("pd");// 优惠信息
								// optString can return the literal text "null" for a JSON null
								// value, so both that text and empty hide the whole discount row.
								if (!TextUtils.isEmpty(pd)
										&& !pd.equals("null")) {
									parkPreferential.setText(pd);
								} else {
									parkPreferentialRel
											.setVisibility(View.GONE);
								}
							} else {
								// 请求失败
								mLoadingView
										.setMessage(CheckCallback.getMessage(
												CarParkDetailsActivity.this,
												jsonObject));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only the spinner is switched off; the content stays hidden behind the
						// loading view, which offers the retry click.
						mLoadingView.setShowLoading(false);
					}
				});
	}

	/**
	 * 我的爱车
	 */
	private void getMyCar() {
		// Every branch requires a logged-in user; otherwise nothing happens in this method.
		if (UserUtil.isLogin(this)) {
			if (carPark == 2) {// 户外停车场
				Intent intent = new Intent(CarParkDetailsActivity.this,
						ParkGetCarOutdoorActivity.class);
				intent.putExtra("plid", plid);
				startActivityForResult(intent, 200);
			} else {
				// Car mode 0 uses the outdoor flow even for indoor parks, modes 1 and 3 look up by
				// parking space, and mode 2 looks up by plate. Any other value does nothing.
				int gct = config.getCarMode();
				// 找车模式
				if (gct == 0) {
					Intent intent = new Intent(CarParkDetailsActivity.this,
							ParkGetCarOutdoorActivity.class);
					intent.putExtra("plid", plid);
					startActivityForResult(intent, 200);
				} else if (gct == 1) {
					getCarByNumberOfParkingSpaces();
				} else if (gct == 2) {
					getCarByCarNumber();
				} else if (gct == 3) {
					getCarByNumberOfParkingSpaces();
				}
			}
		}
	}

	/**
	 * 按车位号找车
	 */
	private void getCarByNumberOfParkingSpaces() {
		// Cancelling dismisses only the dialog. The request keeps running and its response is
		// still handled.
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(CarParkDetailsActivity.this,
				"正在努力寻找您的爱车", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.progressDialogDismiss();
					}
				});
		Map<String, String> map = new HashMap<String, String>();
		// Looks up by plid, so a tap before the details response arrives sends "-1".
		map.put("id", "" + plid);
		WebAPI.getInstance(CarParkDetailsActivity.this).requestPost(
				Constant.PARKLOG_DETAILS_BY_PARK_NUMBER, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println(response);
						dialog.progressDialogDismiss();
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (CheckCallback.checkHttpResult(
									CarParkDetailsActivity.this, jsonObject) == 1) {
								// 找车成功 保存停车记录
								ParkData.setParkingRecord(
										CarParkDetailsActivity.this, plid + "");
								jsonObject = jsonObject.optJSONObject("d");
								// The value is read but not used.
								jsonObject.optString("pid");// 停车场id
								String parkName = jsonObject.optString("pno");
								String floorId = jsonObject.optString("fid");// 楼层id
								String floorName=jsonObject.optString("f");
								String x= jsonObject.optString("x");
								String y=jsonObject.optString("y");
								MapPoint mp=new MapPoint();
								mp.setName(parkName);
								mp.setFid(floorId);
								mp.setFloorName(floorName);
								// Float.parseFloat throws NumberFormatException, not
								// JSONException, so a missing or non-numeric x or y is caught
								// by its own catch below.
								mp.setX(Float.parseFloat(x));
								mp.setY(Float.parseFloat(y));
								mp.setIndustry("停车场");
								mp.setAddr("未知");
									Intent intent=new Intent(CarParkDetailsActivity.this,ParkGetCarMapActivityV2.class);
									// The same point is passed as both start and stop.
									intent.putExtra("start_point",mp.asSaveString());
									intent.putExtra("stop_point",mp.asSaveString());
								// Request code 200, so a 200 result from the map screen closes
								// this screen as well.
								startActivityForResult(intent, 200);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.progressDialogDismiss();
					}
				});
	}

	/**
	 * 按车牌号找车
	 */
	private void getCarByCarNumber() {
		// The toast only informs the user; the lookup goes on whether or not an indoor map exists.
		if (!config.getIndoorMap()) {
			Toast.makeText(CarParkDetailsActivity.this, "暂无室内地图",
					Toast.LENGTH_LONG).show();
		}
		if (UserUtil.isLogin(this)) {
			if (TextUtils.isEmpty(parkNumber.getText().toString())) {
				Toast.makeText(CarParkDetailsActivity.this, "请输入车牌号",
						Toast.LENGTH_LONG).show();
			} else {
				byNumberDialog = new LoadingDialog();
				byNumberDialog.progressDialogShowIsCancelable(
						CarParkDetailsActivity.this, "正在努力寻找您的爱车",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								byNumberDialog.progressDialogDismiss();
							}
						});
				// 存入本地
				ParkData.setCarNumber(CarParkDetailsActivity.this,
						parkNumber.getText().toString());
				Map<String, String> map = new HashMap<String, String>();
				map.put("cph", parkNumber.getText().toString());
				WebAPI.getInstance(CarParkDetailsActivity.this).requestPost(
						Constant.PARKLOG_PLATEGETCAR, map,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Common.println(response);
								byNumberDialog.progressDialogDismiss();
								try {
									JSONObject jsonObject = new JSONObject(
											response);
									if (CheckCallback.checkHttpResult(
											CarParkDetailsActivity.this,
											jsonObject) == 1) {

										jsonObject = jsonObject.optJSONObject("d");
										jsonObject.optString("pid");// 停车场id
								String parkName = jsonObject.optString("cwh");
								String floorId = jsonObject.optString("fid");// 楼层id
								String floorName=jsonObject.optString("f");
								String x= jsonObject.optString("x");
								String y=jsonObject.optString("y");
								MapPoint mp=new MapPoint();
								mp.setName(parkName);
								mp.setFid(floorId);
								mp.setFloorName(floorName);
								mp.setX(Float.parseFloat(x));
								mp.setY(Float.parseFloat(y));
								mp.setIndustry("停车场");
								mp.setAddr("未知");
										// A zero for x or y means the server found no position, so
										// the map is not opened even though the request succeeded.
										// Both coordinates were already parsed above, so bad
										// values are caught below before this check is reached.
										if (jsonObject.optDouble("x") != 0
												&& jsonObject.optDouble("y") != 0) {// 走到这里是找车成功
											Intent intent=new Intent(CarParkDetailsActivity.this,ParkGetCarMapActivityV2.class);
											intent.putExtra("start_point",mp.asSaveString());
											intent.putExtra("stop_point",mp.asSaveString());
											startActivityForResult(intent, 200);
										}
									} else {
										// On a failed lookup, ParkNotFindCarActivity opens only
										// when parking payment is enabled; otherwise only
										// CheckCallback's handling applies.
										if (config.getParkPayment()) {
										// 可以停车缴费走到这里
											Intent intent = new Intent(
													CarParkDetailsActivity.this,
													ParkNotFindCarActivity.class);
											startActivity(intent);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								byNumberDialog.progressDialogDismiss();
							}
						});
			}
		}
	}

	/**
	 * 我要停车
	 */
	private void saveCar() {
		// Outdoor parks and car mode 0 pass both pid and pt, mode 1 opens the indoor map, mode 2
		// does nothing here, and mode 3 passes pid only.
		if (UserUtil.isLogin(this)) {
			if (carPark == 2) {// 户外停车场
				Intent intent = new Intent(CarParkDetailsActivity.this,
						ParkSaveCarOutdoorActivity.class);
				intent.putExtra("pid", pid);
				intent.putExtra("pt", carPark);
				startActivityForResult(intent, 200);
			} else {
				int gct = config.getCarMode();
				// 找车模式
				if (gct == 0) {
					Intent intent = new Intent(CarParkDetailsActivity.this,
							ParkSaveCarOutdoorActivity.class);
					intent.putExtra("pid", pid);
					intent.putExtra("pt", carPark);
					startActivityForResult(intent, 200);
				} else if (gct == 1) {
					parkCarIndoorMap();
				} else if (gct == 2) {
				} else if (gct == 3) {
					Intent intent = new Intent(CarParkDetailsActivity.this,
							ParkSaveCarNoNavigationActivity.class);
					intent.putExtra("pid", pid);
					startActivityForResult(intent, 200);
				}
			}
		}
	}

	/**
	 * 我要停车（按车位）
	 */
	private void parkCarIndoorMap() {
		// Every entry to the indoor save-car map depends on the mall's indoor-map flag.
		if (!config.getIndoorMap()) {
			Toast.makeText(CarParkDetailsActivity.this, "暂无室内地图",
					Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(CarParkDetailsActivity.this,
					ParkSaveCarMapActivity.class);
			intent.putExtra("pid", pid);// 停车场id
			intent.putExtra("floorId", floorId);// 楼层id
			// For example, a plid of 57 gives true, while 0 or the default -1 gives false.
			intent.putExtra("isParked", plid <= 0 ? false : true);// 是否停车
			startActivityForResult(intent, 200);
		}
	}
	
	/**
	 * 请求所有楼层列表
	 */
	private void requestMallFloorList() {
			// The request carries no parameters. Errors are ignored, so floorId keeps "-1" if the
			// request fails.
			HashMap<String, String> params = new HashMap<String, String>();
			WebAPI.getInstance(this).requestPost(Constant.GET_MALLFLOORLIST, params, new Response.Listener<String>(){
			@Override
				public void onResponse(String result) {
					getDefaultParkFloorId(result);	
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
	}
	
	/**
	 * 解析楼层列表的Json数据
	 * 
	 * @param strResult
	 */
	public void getDefaultParkFloorId(String strResult) {
		try {
			JSONObject jObj = new JSONObject(strResult);
			// getInt throws a JSONException when "m" is missing or not a number; the catch below
			// handles it and leaves floorId unchanged.
			boolean isOk = jObj.getInt("m") == 1 ? true : false; // 1:数据正常载入

			if (isOk) {
				JSONArray listData = jObj.getJSONArray("d");
				if (listData != null) {
					// The first floor that has parking is chosen and the later floors are skipped.
					for (int i = 0; i < listData.length(); i++) {
						JSONObject obj = listData.getJSONObject(i);
						// A floor without the flag counts as having no parking. If no floor has
						// it, floorId stays "-1".
						boolean isNewPark=obj.optBoolean("IsHavePark",false);
						if(!isNewPark){
							continue;
						}
						floorId=obj.optString("ID");
						return;
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("resultCoderesultCoderesultCode:"+resultCode+"");
		// Result 200 is passed on to this screen's caller before finishing, so a successful child
		// closes the whole chain of screens that use the same code.
		if (resultCode == 200) {
			setResult(200);// 200 找车成功
			finish();
		} else if(resultCode == 1003){
			// A child that returns 1003 supplies start and stop points. This screen opens the map
			// with them itself, again with request code 200.
			if(data!=null){
				Intent intent = new Intent(CarParkDetailsActivity.this, ParkGetCarMapActivityV2.class);
				String sStr = data.getStringExtra("start_point");
				String eStr = data.getStringExtra("stop_point");
				intent.putExtra("start_point", sStr);
				intent.putExtra("stop_point", eStr);
				
				Common.println("xionghy-CarParkDetail-onActResuolt0-sStr: "+sStr);
				Common.println("xionghy-CarParkDetail-onActResuolt0-eStr: "+eStr);
				
				startActivityForResult(intent, 200);
			}
		} else if (resultCode == 1234){
			// Results with code 1234 belong to the payment flow started through ParkFeeUtil, which
			// receives the result data.
			feeUtil.onActivityResult(data);
		}
	}

}
