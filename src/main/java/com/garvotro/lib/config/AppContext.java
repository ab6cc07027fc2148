/*
 * Keeps a process-wide singleton that holds the Android context and a binding to LocationService,
 * plus app-wide ids. init must run first. It builds the singleton, which starts an asynchronous
 * bindService, then passes the current mall id to UrlUtil and writes app identity into Config. So
 * setMallId has to be called before init to affect URL selection. The bound service lands in a
 * static field only when the connection callback fires, so getService and getLocationService
 * return null until then, and again after unbinderService.
 */
package com.garvotro.lib.config;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.garvotro.lib.http.UrlUtil;
import com.garvotro.lib.utils.FileUtil;
import com.garvotro.lib.utils.StringUtil;
import com.garvotro.loc.location.LocationService;

/**
 * Application Context
 * <p/>
 * Holds the application context and the bound location service.
 */
public class AppContext {
    private static final String TAG = AppContext.class.getSimpleName();
    
    private static AppContext mSelf = null;
    
    /**
     * The constructor returns before the connection exists; BIND_AUTO_CREATE creates the service
     * for the binding if it is not already running.
     */
    private AppContext(Context ctx){
        Log.i(TAG, mMallId + "-jdoe-AppContext-----------------------");
        mContext = ctx;
        locService = null;
        locConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                
            }
            
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder must be a LocationService.LocationBinder; any other IBinder makes
                // this cast throw ClassCastException.
                locService = ((LocationService.LocationBinder) service).getService();
                Log.i(TAG, mMallId + "-jdoe-service-connected--------locServcie = " + (locService == null));
            }
        };
        
        Intent bindServer = new Intent();
        bindServer.setClass(mContext, LocationService.class);
        mContext.bindService(bindServer, locConn, Context.BIND_AUTO_CREATE);
    }
    
    public void setApplicationId(String id) {
        mApplicationId = id;
    }
    
    public String getApplicationId() {
        return mApplicationId;
    }
    
    public void setUserId(String id) {
        mUserId = id;
    }
    
    public String getUserId() {
        return mUserId;
    }
    
    static class IniReadLineListenner implements FileUtil.ReadLineListenner{
        String cfgSection;
        
        IniReadLineListenner(){
            cfgSection = null;
        }

        @Override
        public void readLine(String ln) {
        }
    }
    
    /**
     * AppId is always overwritten, while a null or empty appName keeps the default names already
     * in Config.
     */
    public static void init(Context ctx, int appId, String appName){
        Log.i(TAG, mMallId + "-jdoe-init-appName------------------");
        mSelf = new AppContext(ctx);
        
        UrlUtil.setMallURL(mMallId);
        
        Config.AppId = appId;
        if(!StringUtil.isEmpty(appName)){
            Config.AppName = appName;
            Config.AppDirName = appName;
            Config.AppDbName = appName;
        }
    }
    
    public static void setDebugMode(boolean debug){
        UrlUtil.setTestMode(debug);
    }
    
    private String mUserId = "";
    private String mApplicationId = "";
    private Context mContext;
    private static LocationService locService = null;
    private static ServiceConnection locConn = null;
    private static String mMallId = ""; // 商场id
    
    public static void setMallId(String mallid){
        mMallId = mallid;
    }
    
    public static LocationService getService(){
        return locService;
    }
    
    public static AppContext getInstance(){
        return mSelf;
    }
    
    public LocationService getLocationService(){
        return locService;
    }
    
    /**
     * Clearing locConn afterwards makes a second call do nothing instead of unbinding twice.
     */
    public void unbinderService(Context ctx) {
        if (locConn != null) {
            ctx.unbindService(locConn);
            locService = null;
            locConn = null;
        }
    }
    
    /**
     * Throws NullPointerException if init has not run yet, because mSelf is still null.
     */
    public static Context getContext(){
        return mSelf.mContext;
    }
    
}
