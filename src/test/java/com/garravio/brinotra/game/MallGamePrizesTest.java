package com.garravio.brinotra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.webview.Pages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MallGamePrizesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Pages.newWebApi();
		UserData.setUserUID(app, "1001");
		UserData.setUserToken(app, "t1001");
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void prizeListMarksEachPrizesStateAndOpensItsTicket() throws Exception {
		MallGamePrizeListActivity prizes = Robolectric.buildActivity(MallGamePrizeListActivity.class).setup().get();
		LinearLayout rows = (LinearLayout) prizes.findViewById(R.id.prize_list_lin);
		Await.until(() -> rows.getChildCount() >= 2);
		assertEquals("幸运大转盘-免费停车2小时", text(rows.getChildAt(0), R.id.game_name));
		assertEquals("已兑换", text(rows.getChildAt(0), R.id.game_count));
		assertEquals("已过期", text(rows.getChildAt(1), R.id.game_count));

		rows.getChildAt(0).performClick();
		Intent ticket = shadowOf(prizes).getNextStartedActivity();
		assertEquals(11, ticket.getIntExtra("aid", 0));
		MallGamePrizeDetailsActivity details = Robolectric.buildActivity(MallGamePrizeDetailsActivity.class, ticket).setup().get();
		Await.until(() -> "免费停车2小时".equals(text(details.getWindow().getDecorView(), R.id.ticket_name)));
		assertEquals("GA00 1100 01", text(details.getWindow().getDecorView(), R.id.ticket_qr_number));
		assertEquals("凭券到一楼服务台兑换", text(details.getWindow().getDecorView(), R.id.exchange_info));
		assertTrue(details.findViewById(R.id.exchange_info_layout).getVisibility() == View.VISIBLE);
	}
}
