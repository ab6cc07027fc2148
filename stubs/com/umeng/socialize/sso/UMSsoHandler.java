/* Stand-in for the Umeng share SDK's single sign-on handler (the SDK can't be had here): there is no sign-on service, so an
 * answer handed to it signs nobody in. */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	private final int requestCode;

	UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	/** The request code that the sign-on screen answers with. */
	public int getRequestCode() {
		return requestCode;
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
