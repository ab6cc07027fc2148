package com.garravio.brinotra.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.user.checkin.MySignActivity;
import com.garravio.brinotra.user.checkin.MySignGiftListActivity;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Checking in: once a day, and the first check-in earns the first sign gift. */
@RunWith(RobolectricTestRunner.class)
public class SignTest {

	private String checkIn(Application app) {
		String[] answer = new String[1];
		WebAPI.getInstance(app).requestPost(Constant.USER_CHECKIN, new HashMap<String, String>(), false,
				r -> answer[0] = r, e -> answer[0] = "" + e);
		Await.until(() -> answer[0] != null);
		return answer[0];
	}

	@Test
	public void aCheckInShowsItsResultAndTheGiftItEarned() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		UserServer.logIn(app, "1001");
		String first = checkIn(app);
		assertEquals(1, new JSONObject(checkIn(app)).getInt("ischeckin"));

		MySignActivity sign = Robolectric
				.buildActivity(MySignActivity.class, new Intent(app, MySignActivity.class).putExtra("data", first)).setup().get();
		assertEquals("签到成功", ((TextView) sign.findViewById(R.id.sign_title)).getText().toString());
		assertEquals("累计签到1天", ((TextView) sign.findViewById(R.id.sign_days)).getText().toString());
		sign.findViewById(R.id.sign_gift).performClick();
		MySignGiftListActivity gifts = Robolectric
				.buildActivity(MySignGiftListActivity.class, shadowOf(sign).getNextStartedActivity()).setup().get();
		ListView list = (ListView) gifts.findViewById(R.id.list);
		Await.until(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("签到礼券 满50减5", ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("n"));
	}
}
