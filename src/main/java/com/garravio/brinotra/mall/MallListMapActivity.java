/*
 * Shows malls near the device's location as markers on a Baidu map and opens the main screen for a
 * tapped mall. onCreate makes sure the application-wide BMapManager exists before inflating the
 * map layout, sets up the map, overlay and popup, then asks for a location fix. That fix centres
 * the map and calls searchMall, whose reply getResult turns into markers and keeps as mData.
 * Tapping a marker looks up mData by the marker's index, places the popup and tags it with the
 * mall JSON, and tapping the popup passes that JSON to MainActivity. onDestroy tears down the map
 * view and then the shared manager.
 */
package com.garravio.brinotra.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.location.BaiduLocationAPI;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallListMapActivity extends BaseActivity implements View.OnClickListener {

	private MapView mMapView = null;
	private MapController mMapController = null;
	private ImageButton btnChangeList;
	private LinearLayout btnGoBack;
	/**
	 * Latitude and longitude in degrees from the location fix; zero until it arrives.
	 */
	private double qlat;
	private double qlng;
	private String qcity = "";
	private int qpageIndex = 1;
	private int qpageSize = 10;
	private final int GET_MALLLIST = 0x0001;
	private View mapPopView;// 地图泡泡视图
	private TextView mapPop_name; // 地图泡泡 活动名称

	/**
	 * Array from the last successful reply; onTap indexes into it by marker position.
	 */
	private JSONArray mData;

	private OverItemT ov;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 在setContentView前初始化BMapManager对象
		BrinotraApplication app = (BrinotraApplication) this.getApplication();
		// The manager lives on the application object; onDestroy destroys and nulls it, so the
		// next launch builds it again.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
					new BrinotraApplication.MyGeneralListener());
		}
		setContentView(R.layout.mall_malllist_map);
		setupMap();
		setupViews();
		final BaiduLocationAPI bdUtil = BaiduLocationAPI
				.getInstance(getApplicationContext());
		bdUtil.requestLocationInfo(new BaiduLocationAPI.SuccessLocationListenner() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Location updates are stopped on the first callback; a null location leaves the
				// map uncentred and no search is made.
				bdUtil.stop();
				if (location != null) {
					// GeoPoint takes microdegrees, so latitude 31.2304 becomes 31230400, and the
					// int cast drops any further fraction.
					GeoPoint point = new GeoPoint(
							(int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6));
					mMapController.setCenter(point);
					qlat = location.getLatitude();
					qlng = location.getLongitude();
					// getCity() may be null when the fix has no address; the city is then left empty.
					String city = location.getCity();
					qcity = city != null ? city.replace("市", "") : "";
					searchMall();
				}
			}
		});
	}

	protected void setupViews() {
		btnGoBack = (LinearLayout) findViewById(R.id.new_back);
		btnChangeList = (ImageButton) findViewById(R.id.golist);
		btnGoBack.setOnClickListener(this);
		btnChangeList.setOnClickListener(this);
	}

	protected void setupMap() {
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.setBuiltInZoomControls(true);
		mMapView.setDoubleClickZooming(true);

		mMapController = mMapView.getController(); // 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mMapController.setZoom(14); // 设置地图zoom级别

		// The popup is inflated once, added as a child of the map view and kept hidden until a
		// marker is tapped.
		if (mapPopView == null) {
			mapPopView = LayoutInflater.from(this).inflate(
					R.layout.common_map_popview, null);

			mMapView.addView(mapPopView);

			mapPop_name = (TextView) mapPopView.findViewById(R.id.map_pop_name);
			mapPopView.setVisibility(View.GONE);
			mapPopView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BrinotraApplication mApplication = BrinotraApplication
							.getInstance();
					// The tag is the mall JSON set by onTap, and the popup is visible only after
					// such a tap.
					JSONObject obj = (JSONObject) v.getTag();
					try {
						mApplication.localCity = obj.getString("c");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(MallListMapActivity.this,
							MainActivity.class);
					// CLEAR_TOP drops any activities above an existing MainActivity, which then
					// receives the mall as JSON text in currentMall.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("currentMall", obj.toString());
					startActivity(intent);
				}
			});
		}

		Drawable marker = getResources().getDrawable(R.drawable.ic_poi_marker); // 得到需要标在地图上的资源
		// The overlay is created once here; getResult clears and refills it on each reply.
		ov = new OverItemT(marker, this, mMapView);
		mMapView.getOverlays().add(ov); // 添加ItemizedOverlay实例到mMapView
	}

	protected void searchMall() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pi", "" + qpageIndex);
		map.put("ps", "" + qpageSize);
		map.put("c", qcity);
		// Coordinates are always sent here, since searchMall is only called from the location
		// callback after qlat and qlng are set.
		map.put("lng", "" + qlng);
		map.put("lat", "" + qlat);
		WebAPI.getInstance(this).requestPost(Constant.GET_MALL_LISTT_V2,
				map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						getResult(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
					}
				});
	}

	private void getResult(String response) {
		JSONObject jObj;
		try {
			// A reply that is not JSON is ignored, leaving markers and mData as they were.
			jObj = new JSONObject(response);
		} catch (Exception e) {
			return;
		}
		try {
			// Success is read from field m here, not through CheckCallback; any other value, or a
			// missing field, leaves the map unchanged.
			if (jObj.getInt("m") == 1) {
				JSONArray arr = jObj.getJSONArray("d");
				mData = arr;
				// Old markers are removed first so the overlay shows only this reply's malls.
				ov.removeAll();
				if ((arr != null) && arr.length() > 0) {
					for (int j = 0; j < arr.length(); j++) {
						try {
							JSONObject model = arr.getJSONObject(j);
							double lat = model.getDouble("lat");
							double lng = model.getDouble("lng");
							GeoPoint point = new GeoPoint((int) (lat * 1e6),
									(int) (lng * 1e6));
							// 用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
							OverlayItem oitem = new OverlayItem(point,
									model.getString("id"),
									model.getString("n"));
							ov.addItem(oitem);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// The map is redrawn even when the array is empty, which clears the old markers
				// from view.
				mMapView.refresh();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 在地图上添加多个标注
	 * 
	 */
	public class OverItemT extends ItemizedOverlay<OverlayItem> {
		// 用MapView构造ItemizedOverlay
		public OverItemT(Drawable mark, Context context, MapView mapview) {
			super(mark, mapview);
			mContext = context;
		}

		/**
		 * 在地图上点击item回调的函数
		 */
		@Override
		protected boolean onTap(int i) {
			try {
				// Markers were added in array order, so tap index i is looked up as entry i of
				// mData.
				JSONObject model = mData.getJSONObject(i);

				double lat = model.getDouble("lat");
				double lng = model.getDouble("lng");
				GeoPoint pt = new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));

				Point point = new Point();
				mMapView.getProjection().toPixels(pt, point);
				int x = point.x;
				int fixy = point.y;

				int newx = 0;
				int newy;
				// Near the top (y below 80 pixels) the popup offset is 70 instead of -60; for
				// example y=60 gives 30 < 50, so newy is 70, while y=200 gives -60.
				if (fixy - 30 < 50) {// 超出顶端
					newy = 70;
				} else {
					newy = -60;
				}

				mMapView.updateViewLayout(mapPopView, new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, pt, newx, newy,
						MapView.LayoutParams.BOTTOM_CENTER));

				mapPop_name.setText(model.getString("n"));
				mapPopView.setTag(model);
				mapPopView.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The tap is always reported as handled, even when the lookup failed.
			return true;
		}

		private Context mContext;
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed before the shared manager it depends on.
		mMapView.destroy();
		BrinotraApplication app = (BrinotraApplication) this.getApplication();
		if (app.mBMapManager != null) {
			app.mBMapManager.destroy();
			app.mBMapManager = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The map view gets the pause and resume calls alongside the activity's own.
		mMapView.onPause();

		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled here.
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
