/*
 * Helpers shared by the coupon tests. logIn writes a user's token, id and password through
 * UserData. tapRow climbs from a text's view up to its list row and clicks it as the list itself
 * would. started and awaitStart read the intent of the next activity a screen launched, since the
 * tests build each next screen by hand.
 */
package com.garravio.brinotra.preferential;

import static com.garravio.brinotra.Screens.root;
import static com.garravio.brinotra.Screens.withText;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.data.UserData;


/** What the coupon tests do on a screen as a user would: start it, wait for a text, tap a row. */
final class CouponScreens {

	private CouponScreens() {
	}

	/** Logs a user in as the log-in screen leaves it: a token, the user's id and password. */
	static void logIn(Context app, String uid) {
		// The token is built from the id, so each user gets its own, e.g. "taker" gives
		// "token-taker".
		UserData.setUserToken(app, "token-" + uid);
		UserData.setUserUID(app, uid);
		UserData.setUserPwd(app, "secret");
	}

	/** Taps the row of the visible list that shows the text. */
	static void tapRow(Activity a, String text) {
		View v = withText(root(a), text);
		// The text usually sits inside a row layout, so the loop climbs until the parent is the
		// ListView; v is then the row, which getPositionForView needs. For a text outside any
		// list, the climb leaves the view tree and throws.
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		ListView list = (ListView) v.getParent();
		int position = list.getPositionForView(v);
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
	}

	/** The screen that the activity started, which must be the given one. */
	static Intent started(Activity a, Class<?> screen) {
		// getNextStartedActivity consumes the recorded intent, while awaitStart only peeks, so a
		// wait followed by started still finds it.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Waits until a request's answer has made the activity start another screen. */
	static void awaitStart(Activity a) {
		Await.until(() -> shadowOf(a).peekNextStartedActivity() != null);
	}
}
