/*
 * Hosts a MapFragment built from the launching intent's extras: store id, floor id, floor name and
 * choose type. In service-path mode the start and stop points are parsed first, the start point's
 * floor is chosen and a route request is queued on the fragment before it is attached. The back
 * key is handed to the fragment to decide. When the activity is destroyed it turns Bluetooth off
 * only if this class had turned it on.
 */
package com.garravio.brinotra.map;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.util.Common;

public class MapActivity extends BaseFragmentActivity{
	private MapFragment mMapFragment;
	private android.support.v4.app.FragmentTransaction ft;
	private MallConfig mMallConfig;
	/**
	 * Replaced by the "floor" extra, which may be null; outside navigation an empty or null value
	 * falls back to "0".
	 */
	private String fid = "0";//地图ID
	private int sid;
	private String mid;
	private int mType = -1;
	private String floorname = "";
	private String strShopName = "";
	private boolean mServicePath = false;
	private MapPoint mStartPoint = null,
			mStopPoint = null;
	private int firstChoose = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);
		
		Intent intent = getIntent();
		
		mMallConfig = new MallConfigDB(this).getMallConfig();
		
		mType = intent.getIntExtra("choose_type", -1);
		sid = intent.getIntExtra("sid", 0);
		fid = intent.getStringExtra("floor");
		
		mType = intent.getIntExtra("choose_type", -1);
		mServicePath = intent.getBooleanExtra("service_path", false);
		mid = Common.getMid(MapActivity.this);
		firstChoose = intent.getIntExtra("first_choose", 1);
		floorname = intent.getStringExtra("floorname");
		Common.println("MapActivity--firstChoose: " + firstChoose);
		// The navigation branch must run before the fragment is built, because it overwrites fid
		// and mType, which the constructor below takes.
		if(mServicePath){
			String startS = intent.getStringExtra("start_point");
			String endS = intent.getStringExtra("stop_point");
			startForNavigation(startS, endS);
		}else{
			if(TextUtils.isEmpty(fid)){
				fid = "0";
			}
		}
		
		
		floorname = intent.getStringExtra("floorname");
		strShopName = intent.getStringExtra("strShopName");
		//先显示基本地图，再显示路线
		mMapFragment = new MapFragment(mid, sid, fid, mType, true);
		mMapFragment.setFloorName(floorname);
		mMapFragment.setStartType(mType);
		mMapFragment.setFirstChoose(firstChoose);
		// Points are set on the fragment before the path request, which is issued while the
		// fragment is not yet attached.
		if(mServicePath){
			mMapFragment.setNavigationPoint(mStartPoint, mStopPoint);
			mMapFragment.requestPath(mStartPoint, mStopPoint);
		}
		
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		ft.replace(R.id.map_frame, mMapFragment, "map_fragment");
		// Allowing state loss keeps the commit from throwing if the activity state was already
		// saved.
		ft.commitAllowingStateLoss();
		
	}
	
	/**
	 * 解析导航的起点和终点，地图从起点所在楼层开始
	 * @param startS
	 * @param endS
	 */
	private void startForNavigation(String startS, String endS){

		mStartPoint = new MapPoint(startS);
		mStopPoint = new MapPoint(endS);
		fid = mStartPoint.getFid();
		// Type 4 is passed to the fragment as the start type for navigation.
		mType = 4;
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The fragment's return value decides whether the back press is consumed; all other
			// keys go to the default handling.
			return mMapFragment.onBackDown();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		
		// Runs before super.onDestroy so the adapter is switched off while the activity still
		// exists.
		closeBluetooth();
		
		super.onDestroy();
	}

	BluetoothAdapter mBlueAdapter;
	

	/**
	 * 支持室内定位时，打开系统蓝牙
	 */
	private void isSupportBeacons() {
		// SDK_INT > 18 means API 19 or higher.
		boolean isJB = Build.VERSION.SDK_INT > 18;
		if(isIndoorLocationSupported() && isJB) {
			// 获取蓝牙适配器
			mBlueAdapter = BluetoothAdapter.getDefaultAdapter();
			// Bluetooth is only enabled when it was off, and the flag records that, so an adapter
			// the user had switched on is left alone at destroy.
			if (!mBlueAdapter.isEnabled()) {
				isOpenedBT = true;
				mBlueAdapter.enable();
			
			}
		}
	}
	
	/**
	 * 判断Config中是否开启了室内定位功能。
	 * @return
	 */
	private boolean isIndoorLocationSupported(){

		return mMallConfig.getIndoorLocation();
	}
	
	
	private boolean isOpenedBT = false;
	/**
	 * 关闭系统蓝牙，如果开启了系统蓝牙。
	 */
	private void closeBluetooth(){
		// mBlueAdapter is only non-null when isSupportBeacons has run, and isOpenedBT is true only
		// in that case.
		if(isOpenedBT)
			mBlueAdapter.disable();
	}
}
