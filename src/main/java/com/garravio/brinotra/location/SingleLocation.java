/*
 * Requests one valid fix from a map location manager and reports the result once, optionally after
 * prompting to turn on WiFi. requestLocation(listener) clears the stored coordinate, registers a
 * fresh listener that saves incoming locations, and posts runnableLocation. That runnable checks
 * about once a second and gives up after four checks. The three-argument requestLocation checks
 * WiFi when isAlert is set. With WiFi off it shows a dialog, and on confirmation it registers
 * WifiBroadcastReceiver and turns WiFi on; the receiver starts the request once WiFi reports
 * enabled. Both paths share mListener.
 */
package com.garravio.brinotra.location;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.util.Common;
import com.garvotro.lib.bean.location.MapLocation;
import com.garvotro.lib.map.MapLocationMgr;
import com.garvotro.lib.map.interfaces.OnLocationDataChangeListener;

public class SingleLocation {

	private static SingleLocation instance = null;

	private OnLocationDataChangeListener locListener;

	MapLocation coordinate = null;

	Handler mHandler = new Handler();

	private SingleLocationListener mListener;

	/**
	 * Creating the instance also sets the manager's simulator state to false; later calls skip
	 * this step.
	 */
	public static synchronized SingleLocation getInstance(Context context) {
		System.out.println("getInstance:" + instance);
		if (instance == null) {
			instance = new SingleLocation();//正式使用室内定位时
			MapLocationMgr.getInstance().setUseSimulatorState(false);
		}

		return instance;
	}

	private SingleLocation() {
		System.out.println("MallcooLocationV2");
	}

	private void initListener() {
		System.out.println("initListener:");
		locListener = new OnLocationDataChangeListener() {

			@Override
			public void onLocationChanged(MapLocation location) {
				Common.println("dev-singlelocation: "+(location==null));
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

	public void requestLocation(SingleLocationListener listener) {
		System.out.println("SingleLocationListener");
		mListener = listener;
		initListener();
		Log.i("SingleLocation", "dev----------- register---------11");
		// Clearing coordinate before registering keeps a fix from an earlier request from passing
		// the check; post runs the first check at once.
		coordinate = null;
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
				i = 0;
				mListener.onSingleLocationLocation(isLocation, coordinate);
				mHandler.removeCallbacks(runnableLocation);
			} else if (i >= 4) {
				System.out.println("" + i + "次定位失败不在尝试定位");
				i = 0;
				mHandler.removeCallbacks(runnableLocation);
				mListener.onSingleLocationLocation(isLocation, coordinate);
			} else {

				Log.i("SingleLocation", "dev----------- register---------222");
				// The same listener object is registered again before each retry.
				MapLocationMgr.getInstance().registerSingleLocationListener(locListener);
				System.out.println("" + i + "定位失败重新定位");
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

	public interface SingleLocationListener {
		public void onSingleLocationLocation(boolean isLocation, MapLocation coordinate);
	}

	LoadingDialog dialog;
	/** 手机WIFI开关变化广播 */
	WifiBroadcastReceiver mBroadcastReceiver;

	/**
	 * With isAlert false, or with WiFi already on, this goes straight to the one-argument request.
	 */
	public void requestLocation(final Activity activity, boolean isAlert, SingleLocationListener listener) {

		if (isAlert) {
			final BrinotraApplication app=BrinotraApplication.getInstance();
			boolean isWifi=Common.isWiFiOpen(app);
			if (!isWifi) {
				// Stored now because the receiver later starts the request with mListener instead
				// of taking a listener argument.
				mListener = listener;
				mBroadcastReceiver = new WifiBroadcastReceiver();
				dialog = new LoadingDialog();
				dialog.alertDialogCallback(activity, "提示", "您的WiFi未开启，不能正常使用室内定位，是否打开WiFi?", "确定",
						"取消", new LoadingDialog.CallbackListener() {

							@Override
							public void callback(int type) {
								// Only callback type 1 leads on; for any other type no request
								// starts and the listener is not called.
								if (type == 1) {

									// 注册WIFI状态广播接收机
									WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);// 获得系统的（WiFi服务）
									boolean isOpen = wifiManager.isWifiEnabled();// 返回此刻Wifi的可用状态，相当于开关,允许为打开，禁止为关上
									// If WiFi is already enabled at this point, no receiver is
									// registered and no request starts.
									if (!isOpen) {
										new Receiver().wifiRegisterBoradcastReceiver(activity, mBroadcastReceiver);
										wifiManager.setWifiEnabled(true);// 打开（如果需要关则需要在加个判断
									}
								}
							}
						});
			} else {
				requestLocation(listener);
			}
		} else {
			requestLocation(listener);
		}
	}

	class WifiBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				// Without the extra the default 0 is used, which matches WIFI_STATE_DISABLING and
				// is only logged.
				int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				switch (wifistate) {
				case WifiManager.WIFI_STATE_DISABLING:
					System.out.println(":::::::::::::::::::::WIFI_STATE_DISABLING");
					break;
				case WifiManager.WIFI_STATE_DISABLED:
					System.out.println(":::::::::::::::::::::WIFI_STATE_DISABLED");
					break;
				case WifiManager.WIFI_STATE_ENABLING:
					System.out.println(":::::::::::::::::::::WIFI_STATE_ENABLING");
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					System.out.println(":::::::::::::::::::::WIFI_STATE_ENABLED:"+String.valueOf(mListener));
					// Starts the request with the saved listener, then unregisters this receiver
					// so a later enable does not start another request.
					requestLocation(mListener);
					new Receiver().unWifiRegisterBoradcastReceiver(context, mBroadcastReceiver);
					break;
				case WifiManager.WIFI_STATE_UNKNOWN:
					
					break;
				}

			}

		}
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
