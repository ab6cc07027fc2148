/*
 * Helpers over the server's users file, read and edited in place by the user tests, plus a session
 * setter and a wait for the next started screen.
 */
package com.garravio.brinotra.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garravio.brinotra.Await;

import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.util.Common;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;

import server.Data;

/** What the user tests read from the stub server's users (a user, the SMS code a phone got, a session) and the next screen. */
final class UserServer {

	private UserServer() {
	}

	/**
	 * The waits in the tests rely on this being null until such a user exists.
	 */
	static JSONObject user(String field, String value) {
		return Data.find(Data.file("users").optJSONArray("users"), field, value);
	}

	/** The code the server texted to the phone (the stand-in keeps it where the phone would show it). */
	static String smsCode(String phone) {
		// optString gives an empty string while no code is held, which is what the callers' waits
		// test.
		return Data.file("users").optJSONObject("codes").optString(phone);
	}

	/** Forgets the code the phone got before (the server's data outlives a test), so that a wait for a code ends on the new one. */
	static void forgetCode(String phone) {
		Data.file("users").optJSONObject("codes").remove(phone);
	}

	/** The mall's card setting, stored from the server's as the start (MainActivity, util.MallUtil) leaves it. */
	static void storeMallSetting(Context context) throws JSONException {
		// Uses the stored mall, so set MallData first to store another mall's setting.
		String mid = Common.getMid(context);
		new MallSettingDB(context).insertMallSetting(mid, Data.find(Data.file("home").getJSONArray("settings"), "mid", mid).toString());
	}

	/** Logs the user in as the log-in screen would leave it: the id and a token the server knows. */
	static void logIn(Context context, String uid) throws JSONException {
		// The same token goes on the server's record and into UserData, for example t-1001 for uid
		// 1001, so requests carry a token the server knows.
		user("u", uid).put("t2", "t-" + uid);
		UserData.setUserUID(context, uid);
		UserData.setUserToken(context, "t-" + uid);
	}

	/** The next screen started, once the answer that starts it has come. */
	static Intent awaitStarted(Activity activity) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so it is kept in the array the
		// first time it is not null.
		Await.until(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
