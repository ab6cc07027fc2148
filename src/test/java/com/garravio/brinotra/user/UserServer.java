package com.garravio.brinotra.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garravio.brinotra.Await;

import com.garravio.brinotra.data.UserData;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;

import server.Data;

/** What the user tests read from the stub server's users (a user, the SMS code a phone got, a session) and the next screen. */
final class UserServer {

	private UserServer() {
	}

	static JSONObject user(String field, String value) {
		return Data.find(Data.file("users").optJSONArray("users"), field, value);
	}

	/** The code the server texted to the phone (the stand-in keeps it where the phone would show it). */
	static String smsCode(String phone) {
		return Data.file("users").optJSONObject("codes").optString(phone);
	}

	/** Logs the user in as the log-in screen would leave it: the id and a token the server knows. */
	static void logIn(Context context, String uid) throws JSONException {
		user("u", uid).put("t2", "t-" + uid);
		UserData.setUserUID(context, uid);
		UserData.setUserToken(context, "t-" + uid);
	}

	/** The next screen started, once the answer that starts it has come. */
	static Intent awaitStarted(Activity activity) {
		Intent[] next = new Intent[1];
		Await.until(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
