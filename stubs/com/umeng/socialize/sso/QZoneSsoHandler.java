/* Stand-in for the Umeng share SDK's QQ zone sign-on handler (the SDK can't be had here). */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

	/**
	 * The app id and key are dropped in this stub, while the Umeng SDK's handler needs them to
	 * sign in through QQ.
	 */
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(5703);
	}
}
