/* Stand-in for the Baidu statistics SDK (the SDK can't be had here): there is no statistics server, so page visits are not recorded. */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
