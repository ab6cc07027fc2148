/*
 * Runs the mall game screens against StubServer as user 1001: the game list, a web game finished
 * through its JavaScript bridge, and the prize list leading to a prize ticket. Each hand-off is
 * checked by taking the next started intent from the Robolectric shadow and building that activity
 * from the intent, because Robolectric does not launch started activities by itself. Rows and
 * ticket fields load asynchronously, so Await.until polls for them before any view is read.
 */
package com.garravio.brinotra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.webview.MallGameWebViewActivity;
import com.garravio.brinotra.webview.Pages;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MallGameTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Pages.newWebApi();
		// The UID and token are stored before any activity is built, so every screen built later
		// reads this user.
		UserData.setUserUID(app, "1001");
		UserData.setUserToken(app, "t1001");
	}

	/**
	 * The view with the given id under a row must be a TextView; any other kind of view makes the
	 * cast throw ClassCastException.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aPlayedGameGivesAPrizeAndOpensItsTicket() throws Exception {
		MallGameActivity games = Robolectric.buildActivity(MallGameActivity.class).setup().get();
		LinearLayout list = (LinearLayout) games.findViewById(R.id.game_lin);
		// Game rows are added when the list arrives; a count of two means both games are in.
		Await.until(() -> list.getChildCount() == 2);
		View wheel = list.getChildAt(0);
		assertEquals("幸运大转盘", text(wheel, R.id.game_name));
		assertEquals("2024.01.01~2030.12.31", text(wheel, R.id.game_time));
		// the app game is not installed: it offers the download
		assertEquals("下载", ((Button) list.getChildAt(1).findViewById(R.id.app_bt)).getText().toString());

		wheel.performClick();
		Intent started = shadowOf(games).getNextStartedActivity();
		assertEquals(MallGameWebViewActivity.class.getName(), started.getComponent().getClassName());
		MallGameWebViewActivity play = Robolectric.buildActivity(MallGameWebViewActivity.class, started).setup().get();
		WebView web = (WebView) play.findViewById(R.id.game_webView);
		String page = Pages.page(web);
		// The page must hold both the won prize text and a game.gameOver call whose quoted digits
		// are the prize's aid.
		Matcher won = Pattern.compile("恭喜您获得([^<]+)").matcher(page);
		Matcher over = Pattern.compile("game\\.gameOver\\('(\\d+)'\\)").matcher(page);
		// Both find calls must succeed before group(1) is read, because group on an unmatched
		// Matcher throws IllegalStateException.
		assertTrue(won.find() && over.find());
		// Calls gameOver on the page's game object with those digits, as the page itself would,
		// which makes the web activity start the prize details.
		Pages.js(web, "game", "gameOver", over.group(1));
		Intent prize = shadowOf(play).getNextStartedActivity();
		assertEquals(MallGamePrizeDetailsActivity.class.getName(), prize.getComponent().getClassName());
		// getIntExtra falls back to 0, so a missing aid extra fails this check instead of passing
		// it.
		assertEquals(Integer.parseInt(over.group(1)), prize.getIntExtra("aid", 0));
	}

	@Test
	public void prizeListMarksEachPrizesStateAndOpensItsTicket() throws Exception {
		MallGamePrizeListActivity prizes = Robolectric.buildActivity(MallGamePrizeListActivity.class).setup().get();
		LinearLayout rows = (LinearLayout) prizes.findViewById(R.id.prize_list_lin);
		// The check uses at least two rows rather than exactly two, since only the first two rows
		// are checked.
		Await.until(() -> rows.getChildCount() >= 2);
		assertEquals("幸运大转盘-免费停车2小时", text(rows.getChildAt(0), R.id.game_name));
		assertEquals("已兑换", text(rows.getChildAt(0), R.id.game_count));
		assertEquals("已过期", text(rows.getChildAt(1), R.id.game_count));

		rows.getChildAt(0).performClick();
		Intent ticket = shadowOf(prizes).getNextStartedActivity();
		// The first prize row opens its ticket with aid 11.
		assertEquals(11, ticket.getIntExtra("aid", 0));
		MallGamePrizeDetailsActivity details = Robolectric.buildActivity(MallGamePrizeDetailsActivity.class, ticket).setup().get();
		// The ticket name is polled first, because all ticket fields are filled in after a
		// request; the fields are read from the decor view.
		Await.until(() -> "免费停车2小时".equals(text(details.getWindow().getDecorView(), R.id.ticket_name)));
		assertEquals("GA00 1100 01", text(details.getWindow().getDecorView(), R.id.ticket_qr_number));
		assertEquals("凭券到一楼服务台兑换", text(details.getWindow().getDecorView(), R.id.exchange_info));
		// The exchange info block must be visible for this redeemed prize.
		assertTrue(details.findViewById(R.id.exchange_info_layout).getVisibility() == View.VISIBLE);
	}
}
