/* Stand-in for the Umeng share SDK's Tencent Weibo sign-on handler (the SDK can't be had here). */
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {

	public TencentWBSsoHandler() {
		super(5702);
	}
}
