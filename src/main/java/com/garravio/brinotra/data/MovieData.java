/*
 * Six keys of the "movie" file, each read and written as a plain string through
 * SharedPreferencesData; the card's balance and expiry are stored as text, not as numbers or
 * dates.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/** The film member card in use (name, token, balance, expiry, event) and the phone last given for film tickets, in SharedPreferences "movie". */
public class MovieData {

	private static final String FILE = "movie";

	public static String getMovieCardName(Context context) {
		return SharedPreferencesData.get(context, FILE, "card_name");
	}

	public static void setMovieCardName(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "card_name", value);
	}

	/**
	 * The token is kept as given, and it reads "" until setMovieToken stores one.
	 */
	public static String getMovieToken(Context context) {
		return SharedPreferencesData.get(context, FILE, "card_token");
	}

	public static void setMovieToken(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "card_token", value);
	}

	public static String getMovieCardBalance(Context context) {
		return SharedPreferencesData.get(context, FILE, "card_balance");
	}

	public static void setMovieCardBalance(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "card_balance", value);
	}

	public static String getMovieExpires(Context context) {
		return SharedPreferencesData.get(context, FILE, "card_expires");
	}

	public static void setMovieExpires(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "card_expires", value);
	}

	public static void setMovieCardEvent(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "card_event", value);
	}

	/**
	 * This phone lives in the "movie" file under "user_phone", apart from UserData's "phone" in
	 * the "user" file, so UserData.exitLogin leaves it and changing one never changes the other.
	 */
	public static String getUserPhone(Context context) {
		return SharedPreferencesData.get(context, FILE, "user_phone");
	}

	public static void setUserPhone(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "user_phone", value);
	}
}
