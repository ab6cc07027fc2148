/*
 * Helpers that act on screens as a user would (start, wait, tap) and write film data into the
 * stub. The Data objects are edited in place, so the users and orders added here are what the stub
 * server answers with.
 */
package com.garravio.brinotra.movie;

import static com.garravio.brinotra.Screens.root;
import static com.garravio.brinotra.Screens.withText;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.data.UserData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.Data;

/** What the film tests do as a user would (start a screen, wait for a text, tap), and the film orders the server holds. */
final class MovieScreens {

	private MovieScreens() {
	}

	/** Logs a user in as the log-in screen leaves it: the id and a token the server knows (a new user if need be). */
	static void logIn(Context app, String uid) throws JSONException {
		JSONArray users = Data.file("users").getJSONArray("users");
		JSONObject user = Data.find(users, "u", uid);
		if (user == null) {
			// An unknown id becomes a new user, appended to the stub's users.
			users.put(user = new JSONObject().put("u", uid));
		}
		// The server's token "t2" and the token stored in UserData are both "t-" + uid, so the
		// server accepts the requests.
		user.put("t2", "t-" + uid);
		UserData.setUserUID(app, uid);
		UserData.setUserToken(app, "t-" + uid);
	}

	/** A film order of the user as locking seats stores it (unpaid, s 1), for a showing of data/movies.json. */
	static JSONObject order(String uid, int pid, int s, String... seats) throws JSONException {
		// The showing is found by its pid, written as a string.
		JSONObject show = Data.find(Data.file("movies").getJSONArray("shows"), "pid", "" + pid);
		JSONArray orders = Data.file("pay").getJSONArray("movieOrders");
		double price = show.getDouble("p") * seats.length;
		// The oid is 7500 plus the number of orders already stored, so each added order gets a new
		// one while none are removed. For two seats at 35 the price is 70, "p" is "70.00" and
		// "point" is 700.
		JSONObject o = new JSONObject().put("oid", 7500 + orders.length()).put("u", uid).put("sid", show.getString("sid"))
				.put("pid", pid).put("fid", show.getInt("fid")).put("seats", new JSONArray(seats)).put("mb", "13900139000")
				.put("p", String.format("%.2f", price)).put("point", (int) (price * 10)).put("s", s)
				.put("ct", minutesAgo(0));
		orders.put(o);
		return o;
	}

	/** The time some minutes ago, as the server stores an order's time. */
	static String minutesAgo(int minutes) {
		// minutes * 60000L is a long product, so large minute counts do not overflow int; the time
		// is formatted in the default zone.
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - minutes * 60000L));
	}

	static JSONObject stored(String oid) {
		return Data.find(Data.file("pay").optJSONArray("movieOrders"), "oid", oid);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The position in its list of the row that shows the text. */
	static int row(Activity a, String text) {
		// Climbs from the view showing the text to the list row that holds it, the ListView's
		// direct child.
		View v = withText(root(a), text);
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		return ((ListView) v.getParent()).getPositionForView(v);
	}

	/** Taps what shows the text: its list row, or the nearest view that takes taps. */
	static void tap(Activity a, String text) {
		View v = withText(root(a), text);
		// Stops at the first view with a click listener, or at the row of a list, whichever comes
		// first.
		while (!(v.getParent() instanceof ListView) && !v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		if (v.hasOnClickListeners()) {
			v.performClick();
			return;
		}
		ListView list = (ListView) v.getParent();
		int position = list.getPositionForView(v);
		// With no click listener on the way, taps the row as a list item click with its position
		// and id.
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
	}

	/** Waits for the screen the activity starts, which must be the given one. */
	static Intent started(Activity a, Class<?> screen) {
		// The start may come from asynchronous work, so it waits for it first.
		Await.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		// Takes the started intent off the queue and fails the test if it opens a different
		// screen.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Runs a screen started for a result (a payment stand-in, a recharge) and hands its answer back to the starter. */
	static void answer(Activity starter, Intent started, Activity screen) {
		// Reads the code and data the screen set with setResult and delivers them to the starter
		// for the intent it started.
		Intent result = shadowOf(screen).getResultIntent();
		shadowOf(starter).receiveResult(started, shadowOf(screen).getResultCode(), result);
	}
}
