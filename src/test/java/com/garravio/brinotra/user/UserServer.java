package com.garravio.brinotra.user;

import android.content.Context;

import com.garravio.brinotra.data.UserData;

import org.json.JSONException;
import org.json.JSONObject;

import server.Data;

/** What the user tests read from the stub server's users: a user, the SMS code a phone got, a session. */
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
}
