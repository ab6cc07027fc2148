/*
 * Shows a map centred on a parking lot whose coordinates arrive as the "lat" and "lng" intent
 * extras, marks the lot with an icon, and shows the user's own position. The nav button asks
 * MKSearch for a driving route from the last located position to the lot, and the route is drawn
 * when the listener set up in setupMap receives it. onCreate makes sure the shared BMapManager
 * exists before the layout is set. It then calls setupViews, which obtains bdUtil, and setupMap,
 * which creates mMKSearch, before getMyLocation or getNav can use either. The location callback
 * writes dLocalLat and dLocalLng, and getNav reads them, so a route requested before the first fix
 * starts from zero coordinates. Pause, resume and destroy are forwarded to the map view.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.location.BaiduLocationAPI;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class ParkNavActivity extends BaseActivity implements
		View.OnClickListener {

	private View btnBack;
	private TextView btnNav;
	private ImageButton btnLocal;
	private TextView headerTitle;
	private MapController mMapController;
	private MapView mMapView;
	private MKSearch mMKSearch;
	/**
	 * Obtained in setupViews from the application context, so getMyLocation must not run before
	 * setupViews.
	 */
	BaiduLocationAPI bdUtil = null;
	/**
	 * Holds the one current-location overlay, so that a new fix replaces the old marker instead of
	 * stacking a second one.
	 */
	MyLocationOverlay myOverlay = null;
	/**
	 * The lot's position in degrees, read from the intent; a missing extra gives 0.
	 */
	private double dParkLat;
	private double dParkLng;
	private GeoPoint parkGeoPoint;
	/**
	 * The last located position in degrees, zero until the first location callback runs.
	 */
	private double dLocalLat;
	private double dLocalLng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 使用地图sdk前需先初始化BMapManager.
		BrinotraApplication app = (BrinotraApplication) this.getApplication();
		// The manager is kept on the application object and is created only once. This runs before
		// setContentView so the map view in the layout is inflated after the manager exists.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
					new BrinotraApplication.MyGeneralListener());
		}

		setContentView(R.layout.park_nav);
		Intent intent = getIntent();
		dParkLat = intent.getDoubleExtra("lat", 0);
		dParkLng = intent.getDoubleExtra("lng", 0);

		// The SDK point takes integer microdegrees: degrees times 1E6, truncated by the cast, so
		// 31.2304 becomes 31230400.
		parkGeoPoint = new GeoPoint((int) (dParkLat * 1E6),
				(int) (dParkLng * 1E6));

		setupViews();
		setupMap();
		// Passing false keeps the map centred on the lot, as setupMap left it, rather than jumping
		// to the user.
		getMyLocation(false);
	}

	/**
	 * Builds the start node from the last fix and the end node from the lot. The search is
	 * asynchronous, and its result arrives in onGetDrivingRouteResult.
	 */
	protected void getNav() {
		MKPlanNode start = new MKPlanNode();
		start.pt = new GeoPoint((int) (dLocalLat * 1E6),
				(int) (dLocalLng * 1E6));

		MKPlanNode end = new MKPlanNode();
		end.pt = parkGeoPoint;

		// The two city arguments are passed as null; only the GeoPoints of the nodes are set.
		mMKSearch.drivingSearch(null, start, null, end);
	}

	protected void getMyLocation(final boolean toCenter) {

		// Each call asks for one reading; the callback stops the location client at once, so every
		// tap gets a single fix.
		bdUtil.requestLocationInfo(new BaiduLocationAPI.SuccessLocationListenner() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				bdUtil.stop();
				if (location != null) {
					GeoPoint point = new GeoPoint(
							(int) (location.getLatitude() * 1e6),
							(int) (location.getLongitude() * 1e6));
					// Only the locate button passes true, so only a user request re-centres the
					// map on the fix.
					if (toCenter)
						mMapController.setCenter(point);

					dLocalLat = location.getLatitude();
					dLocalLng = location.getLongitude();

					// Removing the previous overlay first keeps exactly one position marker on the
					// map.
					if (myOverlay != null)
						mMapView.getOverlays().remove(myOverlay);

					myOverlay = new MyLocationOverlay(mMapView);
					LocationData ldata = new LocationData();
					ldata.latitude = dLocalLat;
					ldata.longitude = dLocalLng;
					myOverlay.setData(ldata);
					mMapView.getOverlays().add(myOverlay);
					// The map is redrawn only after the overlay list has changed.
					mMapView.refresh();

				}
			}

		});
	}

	protected void setupViews() {
		btnLocal = (ImageButton) findViewById(R.id.park_nav_btnlocal);
		btnBack = findViewById(R.id.new_back);
		btnNav = (TextView) findViewById(R.id.right_text);
		// The header's share view is shown and its right image is hidden. The right text becomes
		// the nav button, which onClick matches by the id right_text.
		findViewById(R.id.new_share).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.right_img)).setVisibility(View.GONE);
		btnNav.setText("导航");
		btnNav.setVisibility(View.VISIBLE);
		headerTitle = (TextView) findViewById(R.id.text);
		headerTitle.setText("驾车路线");

		btnBack.setOnClickListener(this);
		btnNav.setOnClickListener(this);
		btnLocal.setOnClickListener(this);

		bdUtil = BaiduLocationAPI.getInstance(this.getApplicationContext());

	}

	protected void setupMap() {

		mMapView = (MapView) findViewById(R.id.bmapsView);

		mMapView.setBuiltInZoomControls(true);
		mMapView.setDoubleClickZooming(true);

		mMapController = mMapView.getController();

		int zoom = 18;
		// setZoom returns the zoom level that was applied, and that value is printed.
		int currentZoom=mMapView.getController().setZoom(zoom);
		
		System.out.println("parknav_zoom:"+currentZoom);

		BrinotraApplication app = BrinotraApplication
				.getInstance();
		mMKSearch = new MKSearch();
		// The search is bound to the application's map manager. Only the driving-route callback
		// does anything; every other result is ignored.
		mMKSearch.init(app.mBMapManager, new MKSearchListener() {

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {

				// Draws route 0 of plan 0. Each result adds a new RouteOverlay, and route overlays
				// already on the map are not removed here.
				if (arg0 != null) {
					RouteOverlay routeOverlay = new RouteOverlay(
							ParkNavActivity.this, mMapView);
					routeOverlay.setData(arg0.getPlan(0).getRoute(0));
					mMapView.getOverlays().add(routeOverlay);
					mMapView.refresh();
					// Pans to the route's start point, which is the user's position sent by
					// getNav.
					mMapView.getController().animateTo(arg0.getStart().pt);
				}

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

			}

			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {

			}
		});

		// 手动设定一个停车场图标
		ImageView imgParkIcon = new ImageView(this);
		imgParkIcon.setImageResource(R.drawable.ico_poi_pressed);
		// 用MapView.LayoutParams来设置该view为手动添加的view
		MapView.LayoutParams layoutParam = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				parkGeoPoint, MapView.LayoutParams.BOTTOM_CENTER);
		// 添加到MapView里面
		mMapView.addView(imgParkIcon, layoutParam);

		mMapView.getController().setCenter(parkGeoPoint);

	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates and releases the search and the map before the base class tears
		// down the activity.
		bdUtil.stop();
		mMKSearch.destory();
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.right_text) {

			getNav();

		} else if (v.getId() == R.id.park_nav_btnlocal) {

			getMyLocation(true);

		}

	}

}
