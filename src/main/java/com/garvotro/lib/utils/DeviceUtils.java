package com.garvotro.lib.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class DeviceUtils {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/** The OS and device, as the positioning request's OSModel field: "Android 14 (model)". */
	public static String getOSInfo() {
		return "Android " + Build.VERSION.RELEASE + " (" + Build.MODEL + ")";
	}

	public static WifiInfo getWifiInfo(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo();
	}
}
