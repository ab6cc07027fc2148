/* Stand-in for the Umeng push SDK's agent (the SDK can't be had here): there is no push server, so enabling registers this device
 * with an id made here and hands it to the callback. */
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class PushAgent {

	private static PushAgent instance;

	private String registrationId = "";

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable(IUmengRegisterCallback callback) {
		if (registrationId.isEmpty()) {
			registrationId = UUID.randomUUID().toString().replace("-", "");
		}
		// Calls back before returning; the Umeng SDK calls back once its server registers the
		// device.
		if (callback != null) {
			callback.onRegistered(registrationId);
		}
	}

	public boolean isEnabled() {
		return isRegistered();
	}

	public boolean isRegistered() {
		return !registrationId.isEmpty();
	}

	/** The id given at registration, or "" before it. */
	public String getRegistrationId() {
		return registrationId;
	}
}
