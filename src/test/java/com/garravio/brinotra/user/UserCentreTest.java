/*
 * Builds UserActivityV5 against StubServer for a logged-in and a logged-out user. It checks the
 * filled name, grade and counts, then the counts again after server-side changes and a resume. It
 * also checks the log-in redirect, and the cover chosen on UserCoverActivity and handed back as a
 * result.
 */
package com.garravio.brinotra.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.Screens;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV3;
import com.garravio.brinotra.util.MessageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

/** The user centre: the user's name and counts, its cover picked from the app's pictures; a logged-out user is sent to log in. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

	private Application app;

	/**
	 * StubServer starts before every test, since the centre asks for the user's data as soon as it
	 * is built.
	 */
	@Before
	public void start() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	private static String text(UserActivityV5 centre, int id) {
		return ((TextView) centre.findViewById(id)).getText().toString();
	}

	/** The counts are what the server holds for the user: a coupon taken in mall 21 adds one, the mall's message read takes one off. */
	@Test
	public void theCentreShowsTheUserAndTheirCounts() throws Exception {
		UserServer.logIn(app, "1001");
		MallData.setMid(app, "21");
		ActivityController<UserActivityV5> shown = Robolectric.buildActivity(UserActivityV5.class).setup();
		UserActivityV5 centre = shown.get();
		// Name and grade are filled from answers, so both are awaited; reading the grade before it
		// arrives would see an empty text.
		Await.until(() -> "小张".equals(text(centre, R.id.my_name_v2)) && text(centre, R.id.my_card_v2).length() > 0);
		assertEquals("金卡会员", text(centre, R.id.my_card_v2));
		// The unread count before the changes is kept as the base the later count is compared to.
		int unread = Integer.parseInt(text(centre, R.id.my_msg_number));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.exit_login).getVisibility());

		// The coupon is taken on its own screen, and awaitStarted waits for the screen its answer
		// starts, so the take is done before going on.
		PreferentialDetailsActivityV3 coupon = Screens.start(PreferentialDetailsActivityV3.class, new Intent().putExtra("pid", 104));
		Screens.awaitText(coupon, "立即领取");
		coupon.findViewById(R.id.ticket_action).performClick();
		UserServer.awaitStarted(coupon);
		// An array, since the lambda cannot assign a local; redMessage marks message 4 read and
		// reports through the callback.
		boolean[] read = new boolean[1];
		new MessageUtil(app).redMessage("4", status -> read[0] = status);
		Await.until(() -> read[0]);
		// Pause and resume make the centre ask for its counts again; the waits below pass only if
		// it does.
		shown.pause().resume();
		Await.until(() -> "1".equals(text(centre, R.id.my_promotion_count_v2)));
		Await.until(() -> text(centre, R.id.my_msg_number).equals(String.valueOf(unread - 1)));
	}

	@Test
	public void aLoggedOutUserIsSentToLogIn() {
		// With no session the exit button is hidden, and a tap on an entry starts the log-in
		// screen instead.
		UserData.exitLogin(app);
		UserActivityV5 centre = Robolectric.buildActivity(UserActivityV5.class).setup().get();
		assertEquals(View.GONE, centre.findViewById(R.id.exit_login).getVisibility());
		centre.findViewById(R.id.my_groupon_layout_v2).performClick();
		assertEquals(LoginActivityV3.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theCoverIsPickedFromTheAppsPictures() throws Exception {
		UserServer.logIn(app, "1001");
		UserActivityV5 centre = Robolectric.buildActivity(UserActivityV5.class).setup().get();
		ImageView cover = (ImageView) centre.findViewById(R.id.my_img_bg);
		// No cover is set before one is picked.
		assertNull(cover.getDrawable());
		cover.performClick();
		Intent pick = shadowOf(centre).getNextStartedActivity();
		UserCoverActivity covers = Robolectric.buildActivity(UserCoverActivity.class, pick).setup().get();
		GridView grid = (GridView) covers.findViewById(R.id.grid);
		assertEquals(2, grid.getAdapter().getCount());
		// Picking the second of the two pictures finishes the picker with COVER; handing that back
		// to the centre sets the cover.
		grid.performItemClick(null, 1, 1);
		assertEquals(UserCoverActivity.COVER, shadowOf(covers).getResultCode());
		shadowOf(centre).receiveResult(pick, UserCoverActivity.COVER, null);
		assertNotNull(cover.getDrawable());
	}
}
