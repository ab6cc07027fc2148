/* Stand-in for the Umeng analytics SDK (the SDK can't be had here): there is no statistics server, so nothing is recorded or reported. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}
}
