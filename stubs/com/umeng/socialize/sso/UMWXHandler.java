/* Stand-in for the Umeng share SDK's WeChat handler (the SDK can't be had here): marks a share for moments or a chat. */
package com.umeng.socialize.sso;

public class UMWXHandler {

	boolean toCircle;

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	/**
	 * Empty in this stub, while the Umeng SDK's call adds the WeChat platform to its share
	 * service.
	 */
	public void addToSocialSDK() {
	}
}
