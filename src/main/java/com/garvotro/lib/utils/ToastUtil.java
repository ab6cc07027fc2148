package com.garvotro.lib.utils;

import android.widget.Toast;

import com.garvotro.lib.config.AppContext;

public class ToastUtil {

	public static void makeToast(String msg) {
		Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void makeToast(int msgResId) {
		Toast.makeText(AppContext.getContext(), msgResId, Toast.LENGTH_SHORT).show();
	}
}
