/*
 * Shows one location on a Baidu map with a popup for its name, and on request draws a driving
 * route to it from the device's current position. onCreate makes sure the application-wide
 * BMapManager exists, reads the target coordinates and title from the launching Intent, then
 * setupViews and setupMap build the header, map, popup, marker overlay and route search before the
 * marker is placed and centred. A click on the new_share view runs getMyLocation, which stores the
 * device fix, redraws the location layer and calls getNav. The search answer arrives in
 * onGetDrivingRouteResult, which adds the route overlay. onDestroy tears down both the map view
 * and the shared manager.
 */
package com.garravio.brinotra.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.location.BaiduLocationAPI;
import com.garravio.brinotra.widget.header.Header;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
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

public class MallAddressMapActivity extends BaseActivity implements View.OnClickListener {

	private Header header;
	private MapView mMapView;
	private MapController mMapController;
	private View mapPopView;
	private TextView mapPop_name;
	private double dLat,dLng;
	private String strTitle;
	private MKSearch mMKSearch;
	private double dLocalLat,dLocalLng;
	BaiduLocationAPI bdUtil = null;
	
	private OverItemT itemOverlay;	
	MyLocationOverlay myOverlay = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BrinotraApplication app = (BrinotraApplication)getApplication();
        // The manager is created and initialised before setContentView, so it already exists when
        // the MapView in the layout is inflated; onDestroy sets it back to null, so each new
        // instance of this screen creates it again.
        if (app.mBMapManager == null) {
            app.mBMapManager = new BMapManager(this);
            app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
                    new BrinotraApplication.MyGeneralListener());
        }
        
        setContentView(R.layout.mall_addressmap);

		Intent intent = getIntent();
		// Missing extras default to 0, which puts the marker at latitude 0, longitude 0.
		dLat = intent.getDoubleExtra("dLat", 0);
		dLng = intent.getDoubleExtra("dLng", 0);
		strTitle = intent.getStringExtra("title");
		
		setupViews();
		
		setupMap();
		// 设置地图
			GeoPoint point = new GeoPoint((int) (dLat * 1E6),
					(int) (dLng * 1E6));

			// GeoPoint takes whole microdegrees, so a latitude of 31.2304 becomes 31230400 after
			// multiplying by 1E6 and truncating. The item goes into itemOverlay, which setupMap
			// creates, so setupMap must run before this.
			OverlayItem item = new OverlayItem(point, "item1", "item1");

			itemOverlay.addItem(item);
			// 刷新地图
			mMapView.refresh();
			// 移动可到该地图处
			mMapController.setCenter(point);
	}
	
	private void setupViews() {
		header = (Header) findViewById(R.id.header);
		header.setHeaderText("地图");
		header.setRightText("导航");
		
		header.setLeftClickListener(this);
		header.setRightClickListener(this);	
		bdUtil = BaiduLocationAPI.getInstance(getApplicationContext());
	}
	
	protected void setupMap() {
		mMapView = (MapView) findViewById(R.id.bmapsView);
		// 开启地图的缩放功能
		mMapView.setBuiltInZoomControls(true);
		// 双击放大地图
		mMapView.setDoubleClickZooming(true);
		// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mMapController = mMapView.getController();

		mMapController.setZoom(18);
		
		// The popup is added to the map only once and starts hidden; OverItemT.onTap positions and
		// shows it, and a click on the popup hides it again.
		if (mapPopView == null) {
			mapPopView = LayoutInflater.from(this).inflate(R.layout.common_map_popview, null);
			mMapView.addView(mapPopView);
			mapPop_name = (TextView) mapPopView.findViewById(R.id.map_pop_name);
			mapPop_name.setCompoundDrawables(null, null, null, null);
			mapPopView.setVisibility(View.GONE);
			mapPopView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mapPopView.setVisibility(View.GONE);
				}
			});
		}
		//地图图标
		Drawable marker = getResources().getDrawable(R.drawable.ic_poi_marker);
		itemOverlay = new OverItemT(marker, this, mMapView);
		mMapView.getOverlays().add(itemOverlay);	
		
		BrinotraApplication app = BrinotraApplication.getInstance();
		// The search is bound to the shared manager, and of its callbacks only the driving route
		// result does anything.
		mMKSearch = new MKSearch();
	    mMKSearch.init(app.mBMapManager,new MKSearchListener() {

			@Override
			public void onGetWalkingRouteResult(
					MKWalkingRouteResult walkingRouteResult, int iError) {

			}

			@Override
			public void onGetTransitRouteResult(
					MKTransitRouteResult transitRouteResult, int iError) {

			}

			@Override
			public void onGetSuggestionResult(
					MKSuggestionResult suggestionResult, int iError) {

			}

			@Override
			public void onGetPoiResult(MKPoiResult poiResult, int arg1, int iError) {
				
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {

			}

			@Override
			public void onGetDrivingRouteResult(
					MKDrivingRouteResult routeResult, int iError) {
				 // The route is drawn only when the search succeeded and plan 0 / route 0 exist.
				 if (iError == 0 && routeResult != null && routeResult.getNumPlan() > 0
						 && routeResult.getPlan(0) != null && routeResult.getPlan(0).getNumRoutes() > 0
						 && routeResult.getPlan(0).getRoute(0) != null) {
		             // Only the first route of the first plan is drawn. The overlay is added on
		             // top of the existing ones, and the view then pans to the route's start,
		             // which is the device position.
		             RouteOverlay routeOverlay = new RouteOverlay(MallAddressMapActivity.this, mMapView);
		             routeOverlay.setData(routeResult.getPlan(0).getRoute(0));
		             mMapView.getOverlays().add(routeOverlay);
		             mMapView.refresh();
		             //移动到导航起点
		             mMapView.getController().animateTo(routeResult.getStart().pt);
	        	
				 }
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult busLineResult, int arg1) {

			}

			@Override
			public void onGetAddrResult(MKAddrInfo result, int arg1) {

			}       	
	    });
	}
	
	/**
	 * The start point is the last stored fix, which stays 0,0 until getMyLocation has received a
	 * location; the end point is the target. Both city arguments are null, and the result comes
	 * back asynchronously in onGetDrivingRouteResult.
	 */
	protected void getNav() {
		MKPlanNode start = new MKPlanNode();
		start.pt = new GeoPoint((int) (dLocalLat * 1E6), (int) (dLocalLng * 1E6));
		MKPlanNode end = new MKPlanNode();
		end.pt = new GeoPoint((int) (dLat * 1E6), (int) (dLng * 1E6));
		mMKSearch.drivingSearch(null, start, null, end);		
	}
	
	protected void getMyLocation(final boolean toCenter) {
		bdUtil.requestLocationInfo(new BaiduLocationAPI.SuccessLocationListenner() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stopping on the first callback means each request yields one fix.
				bdUtil.stop();
				if (null != location) {
					// 获取定位中心点,定位结果经纬度,单位是百万分之一经纬度
					GeoPoint locPoint = new GeoPoint(
							(int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6));
					if (toCenter) {
						mMapController.setCenter(locPoint);
					}
					dLocalLat = location.getLatitude();
					dLocalLng = location.getLongitude();
					// The previous location layer is removed first, so repeated requests leave
					// only one location marker on the map.
					if (null != myOverlay)
						mMapView.getOverlays().remove(myOverlay);
					// 添加定位图层
					myOverlay = new MyLocationOverlay(mMapView);
					// 构建定位数据
					LocationData ldata = new LocationData();
					ldata.latitude = dLocalLat;
					ldata.longitude = dLocalLng;
					// 设置定位数据
					myOverlay.setData(ldata);
					mMapView.getOverlays().add(myOverlay);
					mMapView.refresh();
					//计算导航
					getNav();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// new_back closes the screen; new_share locates the device, centres the map on it and then
		// starts the route search.
		switch (v.getId()) {
		case R.id.new_back:
			finish();
			break;
		case R.id.new_share:
			getMyLocation(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Marker overlay. onTap ignores the index of the tapped item and always anchors the popup at
	 * the target coordinates, filling it with the title from the Intent.
	 */
	public class OverItemT extends ItemizedOverlay<OverlayItem> {
		private Context mContext;

		public OverItemT(Drawable mark, Context context, MapView mapview) {
			super(mark, mapview);
			mContext = context;
		}

		@Override
		protected boolean onTap(int arg0) {

			// 标注点
			GeoPoint point = new GeoPoint((int) (dLat * 1E6),
					(int) (dLng * 1E6));
			// 将地图上的地理坐标转化为Point类型
			Point myScreenCoord = new Point();
			mMapView.getProjection().toPixels(point, myScreenCoord);
			int x = myScreenCoord.x;
			int y = myScreenCoord.y;
			int fixx = 0;
			int fixy = y;

			// 靠近顶部时弹窗显示在标注下方
			if (fixy - 30 < 50) {
				fixy =70;
			} else {
				fixy = -80;
			}

			mMapView.updateViewLayout(mapPopView, new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
					point, fixx, fixy,
					MapView.LayoutParams.BOTTOM_CENTER));
			mapPop_name.setText(strTitle);
			mapPopView.setVisibility(View.VISIBLE);

			return true;
		}
	}	
	
    @Override
    protected void onDestroy() {
        // Destroying the shared manager and nulling the field frees the SDK with this screen; the
        // next onCreate sees null and rebuilds it.
        mMapView.destroy();
        BrinotraApplication app = (BrinotraApplication)this.getApplication();
        if (app.mBMapManager != null) {
            app.mBMapManager.destroy();
            app.mBMapManager = null;
        }
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        // Pause and resume are forwarded to the MapView so that it can stop and restart its own
        // rendering with the activity.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }
}
