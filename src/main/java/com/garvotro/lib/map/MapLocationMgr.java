/*
 * Wraps the location service held by AppContext in one shared instance, turning each Coordinate
 * callback into a MapLocation for the caller's OnLocationDataChangeListener. A single-shot
 * listener removes itself after its first callback, while the navigation listener stays registered
 * until requestNavigation(false). A separate service-state listener maps StateCode values onto the
 * int constants kept in mLocationStatus. setHeading uses a one-second Timer to retry until the
 * service exists, then pushes the heading and mall id to it. Because the service may not exist
 * yet, most methods fetch it again from AppContext before using it.
 */
package com.garvotro.lib.map;

import android.content.Context;
import android.widget.Toast;

import com.garvotro.lib.bean.location.MapLocation;
import com.garvotro.lib.config.AppContext;
import com.garvotro.lib.map.interfaces.OnLocationDataChangeListener;
import com.garvotro.lib.utils.LogMgr;
import com.garvotro.loc.exception.DuplicateRegisterLocationChangedListener;
import com.garvotro.loc.interfaces.OnLocationChangedListener;
import com.garvotro.loc.interfaces.OnServiceStateListener;
import com.garvotro.loc.location.Coordinate;
import com.garvotro.loc.location.LocationService;
import com.garvotro.loc.location.StateCode;

import java.util.Timer;
import java.util.TimerTask;

public class MapLocationMgr {
    private static final String TAG = MapLocationMgr.class.getSimpleName();
    /**
     * Created on the first getInstance call and shared from then on.
     */
    private static MapLocationMgr mManager = null;
    /**
     * Heading stored by setHeading, read by the timer task when it pushes to the service, and
     * returned by getHeading.
     */
    private double mBuildMos = 0D;
    private String mMallId = null;
    /**
     * These values are what the status listener writes into mLocationStatus, e.g.
     * StateCode.NETWORK_ERROR becomes 3.
     */
    public static final int LOCATION_OK = 0;
    public static final int LOCATION_FAILURE = 1;
    public static final int LOCATION_SERVER_ERROR = 2;
    public static final int NETWORK_ERROR=3;
    public static final int NETWORK_TIMEOUT=4;
    public static final int UNKNOWN_ERROR=5;
    public static final int ADSORB_ERROR=6;
    public static final int LOCATION_IDLE=7;
    private OnLocationDataChangeListener mSingleDataListener = null;
    private OnLocationDataChangeListener mNavDataListener = null;
    private OnLocationChangedListener mNavListener = null;
    /**
     * Starts at LOCATION_IDLE (7) until a state is published; a state that matches no branch of
     * the listener leaves the value as it was.
     */
    int mLocationStatus=LOCATION_IDLE;
    private OnServiceStateListener mStatusListener = null;
    private Timer mTimer = null;
    private TimerTask mTask = null;
    /**
     * Can be null while AppContext has no location service, so callers fetch it again before use.
     */
    private LocationService mService = null;

    private MapLocationMgr() {
        mService = AppContext.getInstance().getLocationService();
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both passed the outer check from each building an instance.
     */
    public static MapLocationMgr getInstance() {
        if (mManager == null) {
            synchronized (MapLocationMgr.class) {
                if (mManager == null) {
                    mManager = new MapLocationMgr();
                }
            }
        }
        return mManager;
    }

    /**
     * Each call registers a new anonymous listener that delivers one result and then unregisters
     * itself, on success and on failure alike. The data listener lives in a shared field read at
     * callback time, so a second call before the first result arrives sends both pending results
     * to the newer listener.
     */
    public void registerSingleLocationListener(OnLocationDataChangeListener listener) {
        if (mService == null) {
            mService = AppContext.getInstance().getLocationService();
        }

        mSingleDataListener = listener;
        if (mService != null) {
            try {
                mService.registerLocationChangedListener(new OnLocationChangedListener() {
                    @Override
                    public void onLocationChanged(Coordinate coordinate) {

                        // Only the x, y, building id and floor id are copied from the Coordinate
                        // into the MapLocation.
                        if(coordinate.getStateCode() == StateCode.LOCATION_OK) {
                            LogMgr.i(TAG, "loctrace-single: " + coordinate.toString());
                            MapLocation mapLocation = new MapLocation();
                            mapLocation.setX(coordinate.getX());
                            mapLocation.setY(coordinate.getY());
                            mapLocation.setBuildingId(coordinate.getBuildingId());
                            mapLocation.setFloorId(coordinate.getFloorId());
                            mSingleDataListener.onLocationChanged(mapLocation);
                            LogMgr.i(TAG, "loctrace-mSingleListener" + this.toString());
                            // Unregistering this anonymous listener is what makes the request
                            // single-shot; without it every later fix would reach the caller.
                            mService.unregisterLocationChangedListener(this);
                            LogMgr.i(TAG, "loctrace-single-Unregister-listener.");
                        } else {
                            LogMgr.i(TAG, "loctrace-single-getLocation failed.");
                            // -1 tells the caller that the service answered with a non-OK state.
                            mSingleDataListener.onLocationStatus(-1);
                            mService.unregisterLocationChangedListener(this);
                        }
                    }
                });
            } catch (DuplicateRegisterLocationChangedListener exception) {
                // The exception is only printed, so the caller gets no callback of any kind for
                // this request.
                exception.printStackTrace();
            }
        } else {
            if(mSingleDataListener!=null){
                // -2 tells the caller that no location service was available.
                mSingleDataListener.onLocationStatus(-2);
            }
        }
    }

    /**
     * Replaces mNavListener on every call, unregistering the previous one from the service first.
     */
    public void registerNavLocationListener(OnLocationDataChangeListener listener) {
        if (mService == null) {
            mService = AppContext.getInstance().getLocationService();
        }

        // The callback reads this field each time it fires, so a later call changes where every
        // subsequent navigation result goes.
        mNavDataListener = listener;

        // Removing the previous listener first keeps repeated calls from leaving two navigation
        // callbacks registered.
        if (mNavListener != null && mService != null) {
            mService.unregisterLocationChangedListener(mNavListener);
        }

        try {
            mNavListener = new OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Coordinate coordinate) {
                    if (coordinate.getStateCode() == StateCode.LOCATION_OK) {
                        LogMgr.i(TAG, mMallId + "-loctrace-nav: " + coordinate.toString());
                        MapLocation mapLocation = new MapLocation();
                        mapLocation.setX(coordinate.getX());
                        mapLocation.setY(coordinate.getY());
                        mapLocation.setBuildingId(coordinate.getBuildingId());
                        mapLocation.setFloorId(coordinate.getFloorId());
                        mNavDataListener.onLocationChanged(mapLocation);
                        if (LogMgr.isDevelopMode())
                            Toast.makeText(AppContext.getContext(), mMallId + "--Location: " + mapLocation.toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        mNavDataListener.onLocationStatus(-1);
                        if (LogMgr.isDevelopMode())
                            Toast.makeText(AppContext.getContext(), "定位失败。", Toast.LENGTH_SHORT).show();
                    }
                }
            };
            // Without a service the new listener is kept in mNavListener but never registered, and
            // the caller gets -2 instead.
            if (mService != null) {
                mService.registerLocationChangedListener(mNavListener);
            } else {
                if (mNavDataListener != null) {
                    mNavDataListener.onLocationStatus(-2);
                }
            }
            LogMgr.i(TAG, "loctrace-registerNavLocationListener------success--" + mNavListener.hashCode());
        } catch (DuplicateRegisterLocationChangedListener exception) {
            exception.printStackTrace();
        }
    }
    /**
     * Builds the state listener and stores it in mStatusListener; destory later passes it to
     * unregisterServiceStateListener.
     */
    public void registerStatusListener(){
        mStatusListener = new OnServiceStateListener() {
            @Override
            public void publish(StateCode state) {
                // OK and FAILURE only update the status; each of the error states also shows a
                // short toast.
                if(state== StateCode.LOCATION_OK) {
                    mLocationStatus=0;
                }else if(state==StateCode.LOCATION_FAILURE){
                    mLocationStatus=1;
                }else if(state==StateCode.LOCATION_SERVER_ERROR){
                    Toast.makeText(AppContext.getContext(),"定位服务出错。",Toast.LENGTH_SHORT).show();
                    mLocationStatus=2;
                }else if(state==StateCode.NETWORK_ERROR){
                    Toast.makeText(AppContext.getContext(),"网络异常。",Toast.LENGTH_SHORT).show();
                    mLocationStatus=3;
                }else if(state==StateCode.NETWORK_TIMEOUT){
                    Toast.makeText(AppContext.getContext(),"网络超时。",Toast.LENGTH_SHORT).show();
                    mLocationStatus=4;
                }else if(state==StateCode.UNKNOWN_ERROR){
                    Toast.makeText(AppContext.getContext(),"未知错误。",Toast.LENGTH_SHORT).show();
                    mLocationStatus=5;
                }else if(state==StateCode.ADSORB_ERROR){
                    Toast.makeText(AppContext.getContext(),"吸附失败。",Toast.LENGTH_SHORT).show();
                    mLocationStatus=6;
                }
                LogMgr.i(TAG, "loctrace-registerStatusListener---" + mLocationStatus);
            }
        };

    }

    /**
     * Refreshes mService in every case, but only true switches the service to its simulator and
     * calls nonAdsorb; false changes nothing in the service here.
     */
    public void setUseSimulatorState(boolean toSimulator) {
        LogMgr.e(TAG, "loctrace-setUseSimulatorState: " + toSimulator);
        if (AppContext.getInstance() != null) {
            mService = AppContext.getInstance().getLocationService();
            if (toSimulator) {
                if (mService != null) {
                    mService.useSimulator();
                    mService.nonAdsorb();
                }
            }
        }
    }

    /**
     * true registers through registerNavLocationListener; false unregisters and clears
     * mNavListener so the next start builds a new one, while mNavDataListener is left as it was.
     */
    public void requestNavigation(boolean start, OnLocationDataChangeListener listener) {
        if (start) {
            mNavDataListener = listener;
            registerNavLocationListener(mNavDataListener);
        } else {
            if (mNavListener != null) {
                LogMgr.i(TAG, "loctrace-UnregisterNavLocationListener------" + mNavListener.hashCode());
                mService.unregisterLocationChangedListener(mNavListener);
                mNavListener=null;
            }
        }
    }

    /**
     * Fetches the service again, unregisters the state listener from it, then asks AppContext to
     * unbind the service using the given context.
     */
    public void destory(Context context) {
        mService = AppContext.getInstance().getLocationService();

        if (mService != null) {
            mService.unregisterServiceStateListener(mStatusListener);
        }

        AppContext.getInstance().unbinderService(context);
    }

    public void setHeading(double mos) {
        LogMgr.i(TAG, "loctrace-setHeading: " + mBuildMos);
        this.mBuildMos = mos;

        // Retry every second until the location service is available, then push heading and mall id once.
        if (mTimer != null) {
            // Cancelling the earlier Timer keeps at most one retry timer running.
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread and reads mBuildMos and mMallId when it fires, e.g.
                // setHeading(90) before the service exists retries at 0, 1000 and 2000 ms until
                // getLocationService is non-null, then pushes 90 and whatever mall id is set at
                // that moment.
                mService = AppContext.getInstance().getLocationService();
                LogMgr.i(TAG, "loctrace-setHeading-timer-----------------------");
                if (mService != null) {
                    LogMgr.i(TAG, "loctrace-setHeading-timer-------------setHeading-" + mBuildMos + "--" + mMallId);
                    mService.setHeading(mBuildMos);
                    mService.setMallId(mMallId);
                    // Cancelling both the Timer and the task stops further ticks once the values
                    // have been pushed.
                    mTimer.cancel();
                    mTask.cancel();
                }
            }
        };

        // No initial delay, then every 1000 ms; each call cancels the earlier Timer and starts a
        // new one.
        mTimer.schedule(mTask, 0, 1000);
    }

    public double getHeading() {
        return mBuildMos;
    }

    /**
     * Only stores the id; it reaches the service through the next timer run started by setHeading.
     */
    public void setMallId(String mallId) {
        this.mMallId = mallId;
    }
}
