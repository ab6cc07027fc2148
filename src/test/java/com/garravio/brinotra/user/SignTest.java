/*
 * Logs user 1001 in, opens the user tab and checks in twice. The first intent is opened to show
 * the success and the day count. The second only proves that a second check-in on the same day is
 * answered as already done. The gift list reached from the result screen shows the one gift
 * earned.
 */
package com.garravio.brinotra.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.StartTest;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.user.checkin.MySignActivity;
import com.garravio.brinotra.user.checkin.MySignGiftListActivity;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Checking in from the user tab: once a day, and the first check-in earns the first sign gift. */
@RunWith(RobolectricTestRunner.class)
public class SignTest {

	/**
	 * Tapping sign sends the check-in and, once the answer is back, starts the result screen with
	 * that answer as JSON in the data extra; this returns that intent.
	 */
	private static Intent checkIn(MainActivity main) {
		main.findViewById(R.id.my_sign_layout).performClick();
		return UserServer.awaitStarted(main);
	}

	@Test
	public void aCheckInShowsItsResultAndTheGiftItEarned() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		UserServer.logIn(app, "1001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for the mall config the main screen stores before the user tab is opened.
		Await.until(() -> new MallConfigDB(app).getMallConfig() != null);
		StartTest.tab(main.findViewById(R.id.home_tab), HomeWidgetUtil.TAB_USER).performClick();
		Await.until(() -> main.findViewById(R.id.my_sign_layout) != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_sign_layout).getVisibility());
		Intent first = checkIn(main);
		assertEquals(1, new JSONObject(checkIn(main).getStringExtra("data")).getInt("ischeckin"));

		MySignActivity sign = Robolectric.buildActivity(MySignActivity.class, first).setup().get();
		assertEquals("签到成功", ((TextView) sign.findViewById(R.id.sign_title)).getText().toString());
		assertEquals("累计签到1天", ((TextView) sign.findViewById(R.id.sign_days)).getText().toString());
		sign.findViewById(R.id.sign_gift).performClick();
		MySignGiftListActivity gifts = Robolectric
				.buildActivity(MySignGiftListActivity.class, shadowOf(sign).getNextStartedActivity()).setup().get();
		ListView list = (ListView) gifts.findViewById(R.id.list);
		// The adapter is set only once the gift list's answer arrives.
		Await.until(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		// Each row is a HashMap whose n holds the gift's name.
		assertEquals("签到礼券 满50减5", ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("n"));
	}
}
