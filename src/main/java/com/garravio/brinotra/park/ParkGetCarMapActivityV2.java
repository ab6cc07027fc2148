/*
 * Shows a mall floor map for fetching a parked car. onCreate reads start and stop points from the
 * launching Intent, opens the stop point's floor in the MapView, and requests the current parking
 * record to fill the info panel. The FloorFragmentV2 list and the map's listeners share floorId,
 * floorName and IsHavePark, so whichever one changes floor shapes the header on the next
 * onMapReady. Choosing a route opens MapGotoActivity, and its result (code 1003) brings new points
 * that trigger a route request drawn as a path. Follow, pay and leave actions go to the map,
 * ParkFeeUtil or the parking-log API.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.data.ParkData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.fragment.FloorFragmentV2;
import com.garravio.brinotra.map.MapGotoActivity;
import com.garravio.brinotra.map.MapPoint;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvotro.lib.bean.Poi;
import com.garvotro.lib.config.Config;
import com.garvotro.lib.map.DefaultAreaDrawer;
import com.garvotro.lib.map.MapView;
import com.garvotro.lib.map.interfaces.OnMapChangedListener;
import com.garvotro.lib.map.interfaces.OnMapLoadListener;
import com.garvotro.lib.map.interfaces.OnPoiChangedListener;
import com.garvotro.lib.svg.Area;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkGetCarMapActivityV2 extends BaseFragmentActivity implements View.OnClickListener {

	private TextView followText, getCarText, cancelNavigation, infoText, pathText,payment;
	private Button btnGetMyCar;
	private Header mHeader;
	private View vFloorCon,vParkInfoCon;
	private LoadingDialog getCarDialog;
	private LoadingDialog pathDialog;
	private MapView mMapView;
	private LoadingView mLoadingView;
	private FloorFragmentV2 mFloorFragment;
	private LinearLayout getCarLin, followLin, pathLin, functionLin;
	private ParkFeeUtil feeUtil;
	private MallConfig config;
	private String mid;
	/**
	 * Read from resources in onCreate and used only by MyAreaDrawer.drawFocus, so it must be set
	 * before the map first draws.
	 */
	public int FOCUS_COLOR;
	public final int LEAVE_PARK=2,MYPARK_LOG=1;

	/**
	 * Kept as strings because MapView.loadBuilding takes a string, but the floor fragment calls
	 * receive Integer.parseInt(floorId), so the value must stay a decimal integer text such as
	 * "-1" or "3".
	 */
	private String floorId="-1", floorName="",parkId="";

	/**
	 * Parsed from saved-string extras in onCreate and replaced wholesale in onActivityResult when
	 * a new route is chosen.
	 */
	private MapPoint mStartPoint, mEndPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_get_car_map_v2);

		FOCUS_COLOR = getResources().getColor(R.color.map_park_focus);
		// The config is loaded before setupViews and getParkLogDetails run, because both branch on
		// config.getCarMode() and config.isHaveMapRoute().
		config = (new MallConfigDB(ParkGetCarMapActivityV2.this)).getMallConfig();
		mid = Common.getMid(ParkGetCarMapActivityV2.this);
		feeUtil = new ParkFeeUtil(ParkGetCarMapActivityV2.this);
		
		String sStr = getIntent().getStringExtra("start_point");
		String eStr = getIntent().getStringExtra("stop_point");
		
		mStartPoint = new MapPoint(sStr);
		mEndPoint = new MapPoint(eStr);
		Common.println("jdoe-ParkGetCarMap-onCreate-sStr: " + sStr);
		Common.println("jdoe-ParkGetCarMap-onCreate-eStr: " + eStr);
		Common.println("jdoe: " + mEndPoint.isValid() + "::::::::" + mEndPoint.toString());
		// The map starts on the stop point's floor, so the first screen shows the floor where the
		// car is parked.
		floorId = "" + mEndPoint.getFid();

		// Kept for onMapReady, which highlights the POI with this name on first load.
		parkName = mEndPoint.getName();
		// setupViews runs first because setupMapView, setOnClickListener and the response handlers
		// all use the views it looks up.
		setupViews();
		setupMapView();
		setOnClickListener();
		getParkLogDetails();
		initMallFloor();
	}
	
	private void setupViews(){
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("停车场");
		mHeader.setHeaderTextCompoundDrawables(ParkGetCarMapActivityV2.this, R.drawable.bottom_style, 2);
		mMapView = (MapView) findViewById(R.id.mapView);
		vFloorCon = findViewById(R.id.floorcon);
		vParkInfoCon = findViewById(R.id.my_park_info);
		infoText = (TextView) findViewById(R.id.info);
		payment = (TextView) findViewById(R.id.payment);
		cancelNavigation = (TextView) findViewById(R.id.cancel_navigation);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);

		followText = (TextView) findViewById(R.id.follow_text);
		getCarText = (TextView) findViewById(R.id.get_car_text);
		pathText = (TextView) findViewById(R.id.path_text);

		followLin = (LinearLayout) findViewById(R.id.follow_lin);
		getCarLin = (LinearLayout) findViewById(R.id.get_car_lin);
		pathLin = (LinearLayout) findViewById(R.id.path_lin);

		functionLin = (LinearLayout) findViewById(R.id.function_lin);
		
		View line=findViewById(R.id.line);
		// Car mode 2 hides the get-car row and its divider. The same value makes getParkLogDetails
		// look the car up by plate number instead of by parking record.
		if (config.getCarMode() == 2) {
			getCarLin.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}else {
			getCarLin.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}
		
		// Whatever the branch above chose, the get-car row ends up hidden here, while the divider
		// line keeps the branch's visibility.
		getCarLin.setVisibility(View.GONE);

		// 设置路线是否可点
		if (!config.isHaveMapRoute()) {
			pathLin.setClickable(false);
			pathText.setTextColor(getResources().getColor(R.color.grey_b3));
			pathText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_path_grey, 0, 0, 0);
		} else {
			pathLin.setOnClickListener(this);
		}
	}

	private void setOnClickListener() {
		// Every clickable view shares this activity as its listener, and onClick tells them apart
		// by view id.
		mHeader.setHeaderTextClickListener(this);
		mHeader.setLeftClickListener(this);
		
		payment.setOnClickListener(this);
		followText.setOnClickListener(this);
		getCarText.setOnClickListener(this);
		cancelNavigation.setOnClickListener(this);
		
		// Mall id "53" uses a different label for the follow button, and trace_click restores that
		// same label when following stops.
		if(Common.getMid(ParkGetCarMapActivityV2.this).equals("53")){
			followText.setText("导航");
		}else {
			followText.setText("跟随");
		}
	}

	@Override
	public void onClick(View v) {
		// Header text toggles the floor list. The back button first closes an open floor list and
		// only finishes the activity when the list is already hidden.
		if (v.getId() == R.id.text) {
			if (vFloorCon.isShown()) {
				vFloorCon.setVisibility(View.GONE);
			} else {
				vFloorCon.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == R.id.payment) {
			Common.println("ParkData.getCarNumber(this):" + ParkData.getCarNumber(ParkGetCarMapActivityV2.this));
			parkPayment();
		} else if (v.getId() == R.id.get_car_text) {
			leavePark();
		} else if (v.getId() == R.id.follow_text) {
			trace_click();
		} else if (v.getId() == R.id.new_back) {
			if (vFloorCon.isShown()) {
				vFloorCon.setVisibility(LinearLayout.GONE);
			} else {
				finish();
			}

		} else if (v.getId() == R.id.path_lin) {
			Common.println("::::" + mEndPoint.toString());
			Intent i = new Intent(ParkGetCarMapActivityV2.this, MapGotoActivity.class);

			// The route chooser gets request code 1000, but onActivityResult dispatches on the
			// result code (1003) rather than on this request code.
			i.putExtra("request_type", 2);
			i.putExtra("map_choosed_point", mEndPoint.asSaveString());
			startActivityForResult(i, 1000);
		} else if (v.getId() == R.id.cancel_navigation) {
			// Undoes what a successful route response did: hides the cancel button, restores the
			// function bar and removes the drawn path.
			Common.uploadBehavior(ParkGetCarMapActivityV2.this.getApplicationContext(), UserActions.UserActionEnum.MapEndNavigation, getLocalClassName());
			cancelNavigation.setVisibility(View.GONE);
			functionLin.setVisibility(View.VISIBLE);
			mMapView.clearPath();
		}
	}

	/**
	 * Mall id "72" pays through ParkFeeUtil, whose result returns with result code 1234 in
	 * onActivityResult. Other malls open ParkingPaymentActivity, which needs a stored plate
	 * number.
	 */
	private void parkPayment() {
		if(Common.getMid(ParkGetCarMapActivityV2.this).equals("72")){
			Common.uploadBehavior(ParkGetCarMapActivityV2.this.getApplicationContext(), UserActions.UserActionEnum.ParkPay, getLocalClassName());
			feeUtil.parkFee();
		}else {
			if (TextUtils.isEmpty(ParkData.getCarNumber(ParkGetCarMapActivityV2.this))) {
				// 检查车牌是否为空
				Toast.makeText(ParkGetCarMapActivityV2.this, "车牌号不能为空", Toast.LENGTH_LONG).show();
			}else {
				Intent intent = new Intent(ParkGetCarMapActivityV2.this, ParkingPaymentActivity.class);
				intent.putExtra("parkNumber", ParkData.getCarNumber(ParkGetCarMapActivityV2.this));
				startActivityForResult(intent, 200);
			}
		}
	}
	
	/**
	 * Toggles following on the map. The tag "-1" means idle and "1" means following. followText
	 * needs a tag before the first tap because getTag().toString() is called on it. Nothing
	 * happens while Wi-Fi is off or the map is not ready.
	 */
	public void trace_click() {
		Log.i("ShopListMapActivity_v2", "MapShowActivity-trace_click-called.");
		if (!Common.checkWifiisOpenShowAlert(ParkGetCarMapActivityV2.this) || mMapView == null || !mMapView.isMapReady())
			return;
		if (followText.getTag().toString().equals(String.valueOf(-1))) {

			followText.setTag("1");
			followText.setText("停止");
			Common.uploadBehavior(ParkGetCarMapActivityV2.this.getApplicationContext(), UserActions.UserActionEnum.MapStartNavigation, getLocalClassName());
			Drawable drawable1 = getResources().getDrawable(R.drawable.ic_stop);
			followText.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
			// Following is started and stopped only through requestNavigation, so the button text
			// and icon are the only record of the current state besides the tag.
			mMapView.requestNavigation(true);
		} else {
			followText.setTag(String.valueOf(-1));
			if(Common.getMid(ParkGetCarMapActivityV2.this).equals("53")){
				followText.setText("导航");
				Common.uploadBehavior(ParkGetCarMapActivityV2.this.getApplicationContext(), UserActions.UserActionEnum.MapEndNavigation, getLocalClassName());
			}else {
				followText.setText("跟随");
				Common.uploadBehavior(ParkGetCarMapActivityV2.this.getApplicationContext(), UserActions.UserActionEnum.MapEndFollow, getLocalClassName());
			}
			Drawable drawable1 = getResources().getDrawable(R.drawable.ic_follow);
			followText.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
			mMapView.requestNavigation(false);
		}
	}

	// 楼层加载
	private void initMallFloor() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The fragment is created once and then reused on later calls, with the same callback
		// instance.
		if (mFloorFragment == null) {
			mFloorFragment = new FloorFragmentV2(true, new FloorFragmentV2.IFloorListCallBackListener() {

				@Override
				public void floorListLoadingComplete() {
					// Once the list loads, the fragment selects the floor held in floorId. floorId
					// must already be numeric here, otherwise parseInt throws
					// NumberFormatException.
					mFloorFragment.closeArea();
					mFloorFragment.setSelectFloor(Integer.parseInt(floorId));
					floorName = mFloorFragment.getFloorNameByFloorId(Integer.parseInt(floorId));
					mHeader.setHeaderText(String.format("%s停车场", floorName));
				}

				@Override
				public void floorListItemClickCallBack(String areaName, int areaID, JSONObject jsonObject) {
					if (jsonObject != null) {
						// Clearing isFrist stops onMapReady from re-highlighting the parking POI
						// after the user switches floors by hand.
						isFrist = false;
						vFloorCon.setVisibility(View.GONE);
						Common.println(jsonObject.toString());
						// optString returns an empty string when "ID" is missing, which would make
						// later Integer.parseInt(floorId) calls throw.
						floorId = jsonObject.optString("ID");
						floorName = jsonObject.optString("Name");
						IsHavePark = jsonObject.optBoolean("IsHavePark");
						mMapView.loadBuilding(mid, floorId);
					}
				}

				@Override
				public void dataReadyAndGetDefaultParkFloor(JSONObject park_floor) {
				}
			});
		}

		// Places the floor list into the floorcon container, which onClick and onKeyDown show and
		// hide.
		ft.replace(R.id.floorcon, mFloorFragment, "floor");

		ft.commit();
	}

	private String defalutFloorId = "-1";
	private String parkName;

	/**
	 * Loads the building floor and wires up the drawer, gesture, floor-change and load listeners.
	 * An empty floorId falls back to "-1" first, so the later parseInt calls get a number.
	 */
	private void setupMapView() {
		if (TextUtils.isEmpty(floorId)) {
			floorId = defalutFloorId;
		}
		mMapView.loadBuilding(mid, floorId);
		mMapView.setLocationIconResId(R.drawable.icon_loc_poi);
		// These Config fields are static, so the colours apply to every MapView in the process,
		// not just this one.
		Config.MapViewBackgroundColor = Color.WHITE;
		Config.KMapViewHighlightBorderColor = getResources().getColor(R.color.map_high_light);
		Config.KMapViewPoiNameColor = Color.BLACK;
		mMapView.setAreaDrawer(new MyAreaDrawer());
		mMapView.setOnPoiChangedListener(mMapViewPoiChangedListener);
		mMapView.setOnGestureListener(new InnerGestureListener());
		mMapView.setOnMapChangedListener(new OnMapChangedListener() {

			@Override
			public void onZoomChanged(float level) {
				Log.v("MallooSdkTest", "onZoomChanged: level=" + level);
			}

			@Override
			public void onVisibleAreaChanged(RectF mapVisibleArea, Rect screenUsedArea) {
			}

			@Override
			public void onFloorChanged(String buildingId, String floorId) {
				// Keeps the activity's fields in step with whatever floor the map switched to.
				// When the fragment has no entry for the floor, the previous floorName and
				// IsHavePark stay in place.
				JSONObject jsonObject = mFloorFragment.getFloorJsonObjectByFloorId(Integer.parseInt(floorId));
				ParkGetCarMapActivityV2.this.floorId = floorId;
				if (jsonObject != null) {
					floorName = jsonObject.optString("Name");
					IsHavePark = jsonObject.optBoolean("IsHavePark");
				}
				Common.println("地图加载完毕:jsonObject:" + jsonObject+":fid:"+floorId);
			}
		});
		mMapView.setOnMapLoadListener(new OnMapLoadListener() {

			@Override
			public void onMapReady() {
				// Header text depends on IsHavePark: floors with parking get the parking suffix,
				// and other floors show only the floor name.
				mLoadingView.setVisibility(View.GONE);
				mFloorFragment.setSelectFloor(Integer.parseInt(floorId));
				if (IsHavePark) {
					mHeader.setHeaderText(String.format("%s停车场", floorName));
				} else {
					mHeader.setHeaderText(floorName);
				}

				// Only on the first load is the parked space highlighted. The name is upper-cased
				// before being matched against POI names on the stop point's floor.
				if (isFrist) {// 首次进入
					if (mEndPoint.isValid()) {
						Common.println("endFloorId:" + mEndPoint.getFid() + ":parkName:" + parkName);
						if (!TextUtils.isEmpty(parkName)) {
							parkName = parkName.toUpperCase();
							mMapView.setPoisHighlightByNames(new String[] { parkName }, mEndPoint.getFid());
						}
					}

					if (mStartPoint.isValid() && mEndPoint.isValid()) {
					}
				}
			}

			@Override
			public void onMapPrepare() {
				mLoadingView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onMapError(OnMapLoadListener.TMapError arg0) {
				mLoadingView.setVisibility(View.GONE);
			}
		});
	}

	// 请求路线数据并在地图上绘制
	private void getCarByNumberOfParkingSpaces() {
		Common.println("路线数据：" + config.isHaveMapRoute());

		if (config.isHaveMapRoute()) {
			pathDialog = new LoadingDialog();
			pathDialog.progressDialogShowIsCancelable(ParkGetCarMapActivityV2.this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pathDialog.progressDialogDismiss();
				}
			});

			Map<String, String> map = new HashMap<String, String>();
			map.put("fpfid", mStartPoint.getFid());
			// floorId follows the start floor so the next onMapReady selects it in the floor list.
			floorId = mStartPoint.getFid();
			mMapView.loadBuilding(Common.getMid(ParkGetCarMapActivityV2.this), mStartPoint.getFid());
			map.put("fpx", mStartPoint.getX() + "");
			map.put("fpy", mStartPoint.getY() + "");
			map.put("tpfid", "" + mEndPoint.getFid());
			map.put("tpx", mEndPoint.getX() + "");
			map.put("tpy", mEndPoint.getY() + "");
			Common.println("fpfid:::::::::::::::::::::" + mStartPoint.toString());
			Common.println("fpfid:::::::::::::::::::::" + mEndPoint.toString());

			WebAPI.getInstance(ParkGetCarMapActivityV2.this).requestPost(Constant.ROUTE_DATA, map, new Response.Listener<String>() {

				@Override
				public void onResponse(String data) {
					pathDialog.progressDialogDismiss();
					try {
						JSONObject jsonObj = new JSONObject(data);
						if (jsonObj.optInt("m") == 1) {
							// getJSONArray throws JSONException when "gs" is absent. The catch
							// below only prints it, leaving the dialog dismissed and no path
							// drawn.
							JSONArray lineArray = jsonObj.getJSONArray("gs");
							Common.println("路线数据：" + lineArray);
							if (lineArray != null) {
								cancelNavigation.setVisibility(View.VISIBLE);
								functionLin.setVisibility(View.GONE);
								Common.println("fpfid:11111111111111111111111:");
								if (mMapView != null) {
									Common.println("fpfid:22222222222222222222222:");
									// The path is anchored on both points' map coordinates, so a
									// successful response also swaps the function bar for the
									// cancel button.
									mMapView.setPath(lineArray, new PointF(mStartPoint.getX(), mStartPoint.getY()), new PointF(mEndPoint.getX(), mEndPoint.getY()));
								}
							} else {

								if (mEndPoint.isValid()) {
									mMapView.setMarkBmpById(R.drawable.ico_poi_pressed);
									PointF point = new PointF(mEndPoint.getX(), mEndPoint.getY());
									mMapView.mark(mEndPoint.getFid(), point.x, point.y);

								}
							}
						} else {
							// Fallback when the server reports no route: only the stop point gets
							// a pressed-POI marker on its floor.
							if (mEndPoint.isValid()) {
								mMapView.setMarkBmpById(R.drawable.ico_poi_pressed);
								PointF point = new PointF(mEndPoint.getX(), mEndPoint.getY());
								mMapView.mark(mEndPoint.getFid(), point.x, point.y);

							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// On network failure the dialog closes and the map keeps its current state.
					pathDialog.progressDialogDismiss();
				}
			});
		}
	}

	/**
	 * Posts the stored parking-record id to PARKLOG_LEAVE. Cancelling the dialog cancels requests
	 * tagged with that same constant. The stored record must be a decimal integer, or parseInt
	 * throws.
	 */
	protected void leavePark() {
		Common.uploadBehavior(ParkGetCarMapActivityV2.this.getApplicationContext(), UserActions.UserActionEnum.ParkGetCar, getLocalClassName());

		getCarDialog = new LoadingDialog();
		getCarDialog.progressDialogShowIsCancelable(ParkGetCarMapActivityV2.this, "取车中...", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebAPI.getInstance(ParkGetCarMapActivityV2.this).cancelAllByTag(Constant.PARKLOG_LEAVE);
				getCarDialog.progressDialogDismiss();
			}
		});

		Map<String, String> map = new HashMap<String, String>();

		if (!TextUtils.isEmpty(ParkData.getParkingRecord(ParkGetCarMapActivityV2.this))) {
			int plid = Integer.parseInt(ParkData.getParkingRecord(ParkGetCarMapActivityV2.this));
			if (plid > 0) {
				map.put("plid", String.valueOf(plid));
				WebAPI.getInstance(ParkGetCarMapActivityV2.this).requestPost(Constant.PARKLOG_LEAVE, map, new Response.Listener<String>() {
					@Override
					public void onResponse(String data) {
						getCarDialog.progressDialogClose();
						try {
							JSONObject jobj = new JSONObject(data);
							if (CheckCallback.checkHttpResult(ParkGetCarMapActivityV2.this, jobj) == 1) {
								// Result code 200 tells the caller the car has left before this
								// screen closes.
								setResult(200);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						getCarDialog.progressDialogClose();
					}
				});
			}
		}
	}

	private void getParkLogDetails() {
		Common.println("getParkLogDetails:::::::::::::::::::::::::" + config.getCarMode() + "::" + ParkData.getCarNumber(ParkGetCarMapActivityV2.this));

		// Car mode 2 looks the car up by plate number; any other mode uses the stored
		// parking-record id.
		if (config.getCarMode() == 2) {
			getParkLogDetailsByParkNumber();
		} else {
			getParkLogDetailsByParkRecord();
		}
	}

	private void getParkLogDetailsByParkNumber() {
		Map<String, String> map = new HashMap<String, String>();
		// No request is sent without a stored plate number, so the info panel keeps its layout
		// visibility.
		if (!TextUtils.isEmpty(ParkData.getCarNumber(ParkGetCarMapActivityV2.this))) {
			map.put("cph", ParkData.getCarNumber(ParkGetCarMapActivityV2.this));
			WebAPI.getInstance(ParkGetCarMapActivityV2.this).requestPost(Constant.PARKLOG_PLATEGETCAR, map, new Response.Listener<String>() {

				@Override
				public void onResponse(String data) {
					Common.println("车牌号取车：" + data);
					try {
						JSONObject jsonObject = new JSONObject(data);
						if (CheckCallback.checkHttpResult(ParkGetCarMapActivityV2.this, jsonObject) == 1) {
							vParkInfoCon.setVisibility(View.VISIBLE);
							// The pay button is shown only when the mall config enables
							// parking-platform payment.
							if(config.getParkPayment())//开启停管平台支付权限
								payment.setVisibility(View.VISIBLE);
							else
								payment.setVisibility(View.GONE);
							JSONObject parkModel = jsonObject.optJSONObject("d");
							// "pt" holds parked minutes. For example, pt 0 shows only "name
							// floor-space", while pt 90 adds a second timing line built by
							// Common.minuteToHour(90). A missing "cwh" throws from getString and
							// is caught below.
							if (parkModel.optInt("pt") <= 0) {
								infoText.setText(parkModel.optString("pn") + " " + parkModel.optString("f") + "-" + parkModel.getString("cwh"));
							} else
								infoText.setText(parkModel.optString("pn") + " " + parkModel.optString("f") + "-" + parkModel.getString("cwh") + "\n停车计时："
										+ Common.minuteToHour(parkModel.optInt("pt")));
						} else {
							vParkInfoCon.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		}
	}

	// 我的停车日志
	private void getParkLogDetailsByParkRecord() {
		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(ParkData.getParkingRecord(ParkGetCarMapActivityV2.this))) {
			// Only a positive record id sends the request. An empty record skips the request, and
			// non-numeric text throws from parseInt.
			int plid = Integer.parseInt(ParkData.getParkingRecord(ParkGetCarMapActivityV2.this));
			if (plid > 0) {
				map.put("plid", String.valueOf(plid));
				WebAPI.getInstance(ParkGetCarMapActivityV2.this).requestPost(Constant.PARKLOG_MYPARKLOGDETAILS, map, new Response.Listener<String>() {

					@Override
					public void onResponse(String data) {
						try {
							JSONObject jObj = new JSONObject(data);
							if (CheckCallback.checkHttpResult(ParkGetCarMapActivityV2.this, jObj) == 1) {
								vParkInfoCon.setVisibility(View.VISIBLE);
								if(config.getParkPayment())//开启停管平台支付权限
									payment.setVisibility(View.VISIBLE);
								else
									payment.setVisibility(View.GONE);
								JSONObject model = jObj.optJSONObject("d");
								String time;
								String lt = model.getString("lt");
								// An empty or "null" leave time means the car is still parked, so
								// the duration runs from park time to now. A JSON null read
								// through getString comes back as the text "null", hence that
								// check.
								if (TextUtils.isEmpty(lt) || "null".equals(lt)) {
									time = Common.getTimeDifference(Common.formatDateTime(model.getString("pt"), "yyyy-MM-dd HH:mm:ss"),
											Common.getToday());
								} else
									time = Common.getTimeDifference(Common.formatDateTime(model.getString("pt"), "yyyy-MM-dd HH:mm:ss"),
											Common.formatDateTime(model.getString("lt"), "yyyy-MM-dd HH:mm:ss"));
								// Combines lot name, floor name and space number with the elapsed
								// time on a second line.
								infoText.setText(model.optString("n") + " " + model.optString("fn") + "-" + model.optString("pno") + "\n停车计时：" + time);
							} else {
								vParkInfoCon.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
			}
		}
	}

	/**
	 * A single tap becomes an integer screen point passed to the map for POI picking. Returning
	 * true marks the tap as handled.
	 */
	class InnerGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int x = Math.round(e.getX());
			int y = Math.round(e.getY());
			mMapView.setClickPoiOnScreen(new Point(x, y));
			return true;
		}
	}

	class MyAreaDrawer extends DefaultAreaDrawer {

		@Override
		public void drawCommenIcon(Canvas c, Area area) {

			super.drawCommenIcon(c, area);
		}

		@Override
		public void drawFocus(Canvas c, Area area) {
			// Merchant and parking areas get a solid FOCUS_COLOR fill. The area's matrix is
			// applied inside save/restore so its transform does not carry over to the next area
			// drawn.
			if (area.getType() == Poi.TPoiType.merchant || area.getType() == Poi.TPoiType.parking) {// 商场停车场涂色
				Paint paint = new Paint();
				paint.setColor(FOCUS_COLOR);
				paint.setStyle(Paint.Style.FILL);
				Matrix m = area.getMatrix();
				if (area.getMatrix() != null) {
					c.save();
					c.concat(m);
					c.drawPath(area.getPath(), paint);
					c.restore();
				} else {
					c.drawPath(area.getPath(), paint);
				}
			}
		}

		@Override
		public void drawHighlight(Canvas c, Area area) {
			// Only parking areas are handled: highlighted ones fill red, and the rest get a
			// transparent fill that leaves them visually unchanged.
			if (area.getType() == Poi.TPoiType.parking) {// 高亮停车场

				Matrix m = area.getMatrix();
				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL);
				if (area.isHighlight()) {
					paint.setColor(Color.RED);
				} else {
					paint.setColor(Color.TRANSPARENT);
				}

				if (area.getMatrix() != null) {
					c.save();
					c.concat(m);
					c.drawPath(area.getPath(), paint);
					c.restore();
				} else {
					c.drawPath(area.getPath(), paint);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn = true;
		// Back first closes an open floor list and consumes the key. Otherwise the default back
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (vFloorCon.isShown()) {
				vFloorCon.setVisibility(View.GONE);
			} else {
				isReturn = super.onKeyDown(keyCode, event);
			}
		} else {
			isReturn = super.onKeyDown(keyCode, event);
		}
		return isReturn;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Dispatches on result code alone: 1234 hands the data to ParkFeeUtil, and 1003 carries
		// new start and stop points from the route chooser. data must be non-null for 1003.
		if (resultCode == 1234) {
			feeUtil.onActivityResult(data);
		}else if (resultCode == 1003) {
			String sStr = data.getStringExtra("start_point");
			String eStr = data.getStringExtra("stop_point");
			
			mStartPoint = new MapPoint(sStr);
			mEndPoint = new MapPoint(eStr);
			Common.println("jdoe-map-start: " + mStartPoint.toString());
			Common.println("jdoe-map-stop: " + mEndPoint.toString());
			getCarByNumberOfParkingSpaces();
		}
	}

	/**
	 * isFrist stays true until a floor is picked from the list. IsHavePark starts true so the
	 * first header shows the parking suffix.
	 */
	private boolean isMapChange = false, //是否切换了楼层？
			isFrist = true, //是否第一次进入？
			IsHavePark = true;

	final OnPoiChangedListener mMapViewPoiChangedListener = new OnPoiChangedListener() {
		@Override
		public void onPoiChanged(Poi poi, Point clickPoint, boolean fromTouch) {
		}
	};

}
