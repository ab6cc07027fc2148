/*
 * Every field is a separate string key in the "user" file, set one call at a time through
 * SharedPreferencesData; no step writes a whole session at once, so a session holds only what the
 * setters a caller made have stored.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/**
 * The signed-in user's session, kept in SharedPreferences "user": id (uid), token, the account
 * and password typed at log-in, and the name, phone and gender from the user's information.
 * Log-out (exitLogin) forgets all of it.
 */
public class UserData {

	private static final String FILE = "user";

	public static String getUserUID(Context context) {
		return SharedPreferencesData.get(context, FILE, "uid");
	}

	public static void setUserUID(Context context, String uid) {
		SharedPreferencesData.put(context, FILE, "uid", uid);
	}

	/**
	 * The token reads "" before setUserToken and again after exitLogin.
	 */
	public static String getUserToken(Context context) {
		return SharedPreferencesData.get(context, FILE, "token");
	}

	public static void setUserToken(Context context, String token) {
		SharedPreferencesData.put(context, FILE, "token", token);
	}

	public static String getUserAccount(Context context) {
		return SharedPreferencesData.get(context, FILE, "account");
	}

	public static void setUserAccount(Context context, String account) {
		SharedPreferencesData.put(context, FILE, "account", account);
	}

	public static String getUserPwd(Context context) {
		return SharedPreferencesData.get(context, FILE, "pwd");
	}

	public static void setUserPwd(Context context, String pwd) {
		SharedPreferencesData.put(context, FILE, "pwd", pwd);
	}

	public static String getUserName(Context context) {
		return SharedPreferencesData.get(context, FILE, "name");
	}

	public static void setUserName(Context context, String name) {
		SharedPreferencesData.put(context, FILE, "name", name);
	}

	/**
	 * This is the "user" file's "phone"; MovieData keeps its own "user_phone" in another file.
	 */
	public static String getUserPhone(Context context) {
		return SharedPreferencesData.get(context, FILE, "phone");
	}

	public static void setUserPhone(Context context, String phone) {
		SharedPreferencesData.put(context, FILE, "phone", phone);
	}

	public static String getUserSex(Context context) {
		return SharedPreferencesData.get(context, FILE, "sex");
	}

	public static void setUserSex(Context context, String sex) {
		SharedPreferencesData.put(context, FILE, "sex", sex);
	}

	/** Logs the user out: the whole session is forgotten. */
	public static void exitLogin(Context context) {
		// clear empties only the "user" file, so the movie card, parking, mall and search history
		// stores keep their values across log-out; commit applies the change before returning.
		SharedPreferencesData.prefs(context, FILE).edit().clear().commit();
	}
}
