/* Stand-in for the Umeng share SDK's Sina Weibo sign-on handler (the SDK can't be had here). */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler() {
		super(5701);
	}
}
