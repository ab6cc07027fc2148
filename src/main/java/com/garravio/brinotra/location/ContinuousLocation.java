/*
 * Polls a map location manager for one valid fix and reports the outcome once. requestLocation
 * clears the stored coordinate, builds a fresh listener that saves each incoming location,
 * registers it, and posts runnableLocation. The runnable checks the coordinate about once a
 * second, registering the listener again after each miss, and calls the caller's listener with
 * success or failure. The coordinate, the check counter i and the flag isLocation are shared by
 * these parts; stopLocation and removeLocation cancel pending checks.
 */
package com.garravio.brinotra.location;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.garravio.brinotra.util.Common;
import com.garvotro.lib.bean.location.MapLocation;
import com.garvotro.lib.map.MapLocationMgr;
import com.garvotro.lib.map.interfaces.OnLocationDataChangeListener;

public class ContinuousLocation {

	private static ContinuousLocation instance = null;

	private OnLocationDataChangeListener locListener;

	MapLocation coordinate = null;

	Handler mHandler = new Handler();

	private ContinuousLocationListener mListener;

	/**
	 * Creating the instance also sets the manager's simulator state to false; later calls skip
	 * this step.
	 */
	public static synchronized ContinuousLocation getInstance(Context context) {
		System.out.println("getInstance:" + instance);
		if (instance == null) {
			instance = new ContinuousLocation();//正式使用室内定位时
			MapLocationMgr.getInstance().setUseSimulatorState(false);
		}

		return instance;
	}

	private ContinuousLocation() {
		System.out.println("MallcooLocationV2");
	}

	private void initListener() {
		System.out.println("initListener:");
		locListener = new OnLocationDataChangeListener() {

			@Override
			public void onLocationChanged(MapLocation location) {
				// coordinate is cleared at the start of each request, so only a fix received
				// during the current request is reported.
				coordinate = location;
			}

			@Override
			public void onLocationStatus(int statusCode) {
				// -1：定位启动失败，-2：绑定服务失败
				if (statusCode == -1) {
					Common.println("ContinusLocation: 定位失败。");
				} else if (statusCode == -2) {
					Common.println("ContinusLocation: 绑定Service失败。");
				}
			}
		};
	}

	/**
	 * Clearing coordinate before registering keeps a fix from an earlier request from passing the
	 * check; post runs the first check at once.
	 */
	public void requestLocation(ContinuousLocationListener listener) {
		System.out.println("SingleLocationListener");
		mListener = listener;
		coordinate = null;
		initListener();
		Log.i("ContinuousLocation", "dev----------- register---------");
		MapLocationMgr.getInstance().registerSingleLocationListener(locListener);
		mHandler.post(runnableLocation);
	}

	Runnable runnableLocation = new Runnable() {

		@Override
		public void run() {
			System.out.println("runnable:");
			// The helper also increments i, so i counts the checks made so far.
			isLocation = isLocation(coordinate);
			if (isLocation) {
				System.out.println("定位成功停止线程");
				// Resetting i lets the next request count its checks from zero.
				i = 0;
				mListener.onContinuousLocationLocation(isLocation, coordinate);
				mHandler.removeCallbacks(runnableLocation);
			} else if (i >= 10) {
				System.out.println("" + i + "次定位失败不在尝试定位");
				i = 0;
				mHandler.removeCallbacks(runnableLocation);
				mListener.onContinuousLocationLocation(isLocation, coordinate);
			} else {
				System.out.println("" + i + "定位失败重新定位");
				Log.i("ContinuousLocation", "dev----------- register---------i=" + i);
				// The same listener object is registered again before each retry.
				MapLocationMgr.getInstance().registerSingleLocationListener(locListener);
				mHandler.postDelayed(runnableLocation, 1000);
			}
		}
	};
	/**
	 * Holds the result of the latest check; the runnable assigns it before reading it.
	 */
	boolean isLocation;

	private int i = 0;

	/**
	 * A fix counts only when a coordinate arrived and reports itself valid; null counts as a miss.
	 */
	private boolean isLocation(MapLocation coordinate) {
		System.out.println("test:" + i + ":coordinate:" + coordinate);
		boolean isLocation = (coordinate != null && coordinate.isValid()) ? true : false;
		i++;
		return isLocation;
	}

	public interface ContinuousLocationListener {
		public void onContinuousLocationLocation(boolean isLocation, MapLocation coordinate);
	}

	/**
	 * This sets the flag and cancels any pending retry.
	 */
	public void stopLocation() {
		isLocation = true;
		mHandler.removeCallbacks(runnableLocation);
		i = 0;
	}

	/**
	 * Does the same as stopLocation, plus a log line.
	 */
	public void removeLocation() {
		System.out.println("removeLocation");
		isLocation = true;
		mHandler.removeCallbacks(runnableLocation);
		i = 0;
	}

}
