package com.garvotro.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

	/** The index of the first element equal to value, or -1 (also for a null array). */
	public static <T> int indexOf(T[] array, T value) {
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (value == null ? array[i] == null : value.equals(array[i])) {
					return i;
				}
			}
		}
		return -1;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
