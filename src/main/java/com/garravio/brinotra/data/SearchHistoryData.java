/*
 * The list is read from JSON once, when the single instance is made, and after that it lives in
 * memory; each setHistory call rewrites the whole saved array from it.
 */
package com.garravio.brinotra.data;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The places the user searched for on the map, newest first, at most MAX; kept in
 * SharedPreferences "search_history". getHistory hands out the one list that setHistory changes,
 * so a screen that shows it sees each change.
 */
public class SearchHistoryData {

	private static final String FILE = "search_history";
	private static final int MAX = 10;

	private static SearchHistoryData instance;

	private final Context context;
	private final ArrayList<String> history = new ArrayList<String>();

	private SearchHistoryData(Context context) {
		this.context = context.getApplicationContext();
		try {
			// If the stored text does not parse as a JSON array, the catch leaves the list empty
			// rather than failing.
			JSONArray saved = new JSONArray(SharedPreferencesData.get(this.context, FILE, "history"));
			for (int i = 0; i < saved.length(); i++) {
				history.add(saved.getString(i));
			}
		} catch (JSONException e) {
			// nothing saved yet
		}
	}

	/**
	 * Only the first caller's context is used; later calls return the same instance whatever
	 * context they pass.
	 */
	public static synchronized SearchHistoryData getInstance(Context context) {
		if (instance == null) {
			instance = new SearchHistoryData(context);
		}
		return instance;
	}

	public ArrayList<String> getHistory() {
		return history;
	}

	/** Puts the entry first (once) and saves the list. */
	public void setHistory(String entry) {
		// Removing the entry first keeps each one only once: with [a, b, c], setHistory("b") gives
		// [b, a, c].
		history.remove(entry);
		history.add(0, entry);
		// With MAX at 10, an eleventh entry pushes out the oldest one, the last.
		while (history.size() > MAX) {
			history.remove(history.size() - 1);
		}
		SharedPreferencesData.put(context, FILE, "history", new JSONArray(history).toString());
	}
}
