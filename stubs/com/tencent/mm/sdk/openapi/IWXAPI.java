/* Stand-in for the WeChat SDK's API (the SDK can't be had here). */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** The API level of the WeChat app on this device, 0 when there is none. */
	int getWXAppSupportAPI();

	boolean sendReq(PayReq req);
}
