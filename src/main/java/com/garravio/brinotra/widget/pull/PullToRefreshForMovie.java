/*
 * Turns a cinema's answer into a list split into sections. The parent's paging is turned off, and
 * addRows regroups the films into two sections, each led by a header object, before the adapter
 * sees them.
 */
package com.garravio.brinotra.widget.pull;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cinema's film list: one request, no paging. The answer's "d" holds the films, each with
 * "day" ("today" or "tomorrow") and its showtimes "t"; the list gets today's films under a
 * header row {"today":true}, then the others under {"tomorrow":true}.
 */
public class PullToRefreshForMovie extends PullToRefresh {

	public PullToRefreshForMovie(Context context) {
		super(context);
	}

	@Override
	public View getView(String url, Map<String, String> params, ArrayList<JSONObject> list, BaseAdapter adapter,
			IPullToRefreshListener listener) {
		// Even the plain getView builds without paging, so pi and ps are never sent.
		return getViewNoPaging(url, params, list, adapter, listener);
	}

	@Override
	protected int addRows(JSONObject answer, ArrayList<JSONObject> list) {
		JSONArray d = answer.optJSONArray("d");
		int n = d == null ? 0 : d.length();
		try {
			// Making one pass over d for each section keeps the server's order within each
			// section.
			for (String day : new String[] { "today", "tomorrow" }) {
				boolean header = false;
				for (int i = 0; i < n; i++) {
					JSONObject film = d.optJSONObject(i);
					// The today pass takes the films whose day is "today", and the tomorrow pass
					// takes all the others, including films with no day. For example, days
					// [tomorrow, today, today] give {today:true}, film 2, film 3, {tomorrow:true},
					// film 1.
					if (day.equals("today") == "today".equals(film.optString("day"))) {
						// A header is added only when its section has a film, so an empty section
						// gets no header.
						if (!header) {
							list.add(new JSONObject().put(day, true));
							header = true;
						}
						list.add(film);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns the number of films, not the number of list rows with headers; without paging,
		// this count does not affect hasMore.
		return n;
	}
}
