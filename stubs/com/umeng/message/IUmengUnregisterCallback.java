/* Stand-in for the Umeng push SDK's unregistration callback (the SDK can't be had here). */
package com.umeng.message;

public interface IUmengUnregisterCallback {

	void onUnregistered(String registrationId);
}
