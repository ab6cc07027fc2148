/*
 * Wraps one shared location client. The first getInstance call builds the client, registers an
 * inner listener and applies fixed options. requestLocationInfo starts the client, asks for a fix
 * and stores the caller's SuccessLocationListenner. Each fix or POI result that arrives is then
 * saved in mBDLocation and passed to whichever listener was stored last.
 */
package com.garravio.brinotra.location;

import android.content.Context;

import com.garravio.brinotra.util.Common;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLocationAPI {
 
    // 定位相关
	private static BaiduLocationAPI single = null;
    private LocationClient mLocClient;
    private Context mContext;
    public BDLocation mBDLocation = null;
    
    /**
     * If creating the client throws, mLocClient stays null and neither the listener nor the
     * options are applied.
     */
    private BaiduLocationAPI(Context context){
    	mContext=context;
    	 try {
			mLocClient = new LocationClient(context);
		} catch (Exception e) {
			single = null;
		}
    	if(mLocClient!=null){
    		mLocClient.registerLocationListener(new MyLocationListenner());
	        setLocationOption();
    	}
    }
    
    /**
     * Only the first call's context is kept; later calls return the same instance whatever context
     * they pass.
     */
    public static synchronized BaiduLocationAPI getInstance(Context context){
    	if(single==null){
    		synchronized (BaiduLocationAPI.class) {
    			single=new BaiduLocationAPI(context);
    		}
    	}
    	return single;
    }
       
    /**
     * Called once, from the constructor, and only after the client exists, so these options hold
     * for every later request.
     */
    private void setLocationOption(){
    	LocationClientOption option = new LocationClientOption();
    	option.setOpenGps(true);
    	option.setCoorType("bd09ll");
    	option.setServiceName("com.baidu.location.service_v2.9");
    	option.setPoiExtraInfo(true);
    	option.setAddrType("all");
    	option.setScanSpan(1);
    	option.setPriority(2);
    	option.setPoiNumber(10);
    	option.disableCache(true);
    	mLocClient.setLocOption(option);
    }
    
    /**
     * 请求定位信息
     */
    public void requestLocationInfo(SuccessLocationListenner listenner) {
    	// With no network connection this returns before starting the client and without storing
    	// the listener, so no callback follows.
    	if(!Common.isConnect(mContext)){
    		return;
    	}
    	mLocClient.start();
		mLocClient.requestLocation();
		// The listener is read when a result arrives, not when the request is made, so a newer
		// call redirects later results.
		mSLListenner=listenner;
    }
    
    public void stop(){
    	mLocClient.stop();
    }
    
    /**
     * 定位监听，保存最新位置并回调给调用方
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Every result overwrites mBDLocation, so it holds the latest fix even when no
            // listener is set.
            mBDLocation=location;

            if (mSLListenner != null) {
            	mSLListenner.onReceiveLocation(location);
            }
        }
        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        	// POI results go to the same field and the same callback as ordinary fixes.
        	mBDLocation=poiLocation;
            if (mSLListenner != null) {
            	mSLListenner.onReceiveLocation(poiLocation);
            }
        }
    }
    
    // 定位成功的回调
    public interface SuccessLocationListenner {
        public void onReceiveLocation(BDLocation location);
    }
    /**
     * Null until the first requestLocationInfo call; each call replaces it.
     */
    public SuccessLocationListenner mSLListenner;
}
