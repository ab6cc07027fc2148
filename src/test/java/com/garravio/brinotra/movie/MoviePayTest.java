/*
 * Tests paying film orders for user "1020" against the stub's "pay" data. setUp logs the user in,
 * sets cinema card CT-1001's balance to 50 and stores that card's token with a far expiry, so the
 * card counts as logged in. Each test adds an unpaid order with MovieScreens.order, drives the
 * payment screens, and checks the order's "s" in the stub data: 1 unpaid, 2 paid, -1 cancelled.
 * Screens started for a result are run with start, and their results are passed back with answer.
 */
package com.garravio.brinotra.movie;

import static com.garravio.brinotra.movie.MovieScreens.answer;
import static com.garravio.brinotra.Screens.awaitText;
import static com.garravio.brinotra.movie.MovieScreens.logIn;
import static com.garravio.brinotra.movie.MovieScreens.order;
import static com.garravio.brinotra.Screens.start;
import static com.garravio.brinotra.Screens.withText;
import static com.garravio.brinotra.movie.MovieScreens.started;
import static com.garravio.brinotra.movie.MovieScreens.tap;
import static com.garravio.brinotra.movie.MovieScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.data.MovieData;
import com.garravio.brinotra.user.movie.MyMovieTicketsActivityV2;
import com.garravio.brinotra.webview.VipPaymentWebViewActivity;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Data;
import server.StubServer;

/** Paying a film order: by bank card through the payment stand-in, or from the cinema's member card, recharged when short. */
@RunWith(RobolectricTestRunner.class)
public class MoviePayTest {

	/**
	 * The stub's own card entry, so its balance "b" shows what payments took.
	 */
	private JSONObject card;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		logIn(RuntimeEnvironment.getApplication(), "1020");
		// The balance is reset to 50 before every test, because payments change it.
		card = Data.find(Data.file("pay").getJSONArray("cinemaCards"), "t", "CT-1001").put("b", 50);
		MovieData.setMovieToken(RuntimeEnvironment.getApplication(), "CT-1001");
		// An expiry far ahead, so the stored card log-in still holds; one test clears it.
		MovieData.setMovieExpires(RuntimeEnvironment.getApplication(), "2099-01-01 00:00:00");
	}

	/** The order to pay, as submitting it opens it. */
	private static MovieOrderDetailsActivityV2 details(JSONObject order) throws Exception {
		// The same extras an order's submit passes to its details screen.
		Intent intent = new Intent().putExtra("oid", order.getString("oid")).putExtra("sid", 801)
				.putExtra("fid", order.getInt("fid")).putExtra("type", 1);
		MovieOrderDetailsActivityV2 details = start(MovieOrderDetailsActivityV2.class, intent);
		// This payment option shows once the details have loaded.
		awaitText(details, "会员卡支付");
		return details;
	}

	/** Pays through the UnionPay stand-in the screen opened, which answers as set. */
	private static void unionPay(android.app.Activity screen, boolean paid) {
		// Set before the pay screen starts, so it answers paid or refused as asked.
		PayActivity.setPaid(paid);
		Intent pay = started(screen, PayActivity.class);
		answer(screen, pay, start(PayActivity.class, pay));
	}

	@Test
	public void aBankCardPaymentLeavesTheOrderUnpaidUntilTheProviderSaysPaid() throws Exception {
		JSONObject order = order("1020", 9005, 1, "1-1");
		MovieOrderDetailsActivityV2 details = details(order);
		tap(details, "银联支付");
		// One seat of show 9005 comes to 30.0.
		assertEquals("￥30.0", text(details, R.id.actual_price));
		details.findViewById(R.id.submit).performClick();
		unionPay(details, false);
		// A refused payment starts no screen and leaves the order unpaid, so it can be paid again.
		assertNull(shadowOf(details).getNextStartedActivity());
		assertEquals(1, order.getInt("s"));

		details.findViewById(R.id.submit).performClick();
		unionPay(details, true);
		MyMovieTicketsActivityV2 tickets = start(MyMovieTicketsActivityV2.class, started(details, MyMovieTicketsActivityV2.class));
		awaitText(tickets, "验证码");
		assertEquals(2, order.getInt("s"));
		assertEquals("1排1座", text(tickets, R.id.my_ticket_movie_seat));
	}

	@Test
	public void theMemberCardPaysFromItsBalance() throws Exception {
		JSONObject order = order("1020", 9006, 1, "1-1");
		MovieOrderDetailsActivityV2 details = details(order);
		tap(details, "会员卡支付");
		details.findViewById(R.id.submit).performClick();
		VipPaymentActivity vip = start(VipPaymentActivity.class, started(details, VipPaymentActivity.class));
		// One seat of show 9006 costs 35: a 50 balance minus 35 leaves 15.
		awaitText(vip, "(支付后余额:15.0)");
		assertEquals("￥50.0", text(vip, R.id.balance));

		vip.findViewById(R.id.submit).performClick();
		assertEquals(order.getString("oid"), started(vip, MyMovieTicketsActivityV2.class).getStringExtra("oid"));
		assertEquals(2, order.getInt("s"));
		// The card's stub balance is now 50 - 35 = 15.
		assertEquals(15.0, card.getDouble("b"), 0.001);
	}

	@Test
	public void aShortBalanceIsRechargedAndThenPays() throws Exception {
		// Two seats of show 9006: 2 × 35 = 70, more than the card's 50.
		JSONObject order = order("1020", 9006, 1, "1-2", "1-3");
		Intent intent = new Intent().putExtra("oid", order.getString("oid")).putExtra("sid", 801).putExtra("price", "70.0")
				.putExtra("mb", "13900139000").putExtra("cinema_id", 3001);
		// With a price of 70 over a balance of 50, the member card screen sends the user to the
		// short-balance screen.
		VipPaymentActivity vip = start(VipPaymentActivity.class, intent);
		Intent shortIntent = started(vip, VipPaymentInadequateActivity.class);
		VipPaymentInadequateActivity inadequate = start(VipPaymentInadequateActivity.class, shortIntent);
		assertEquals("￥50.00", text(inadequate, R.id.balance));

		inadequate.findViewById(R.id.recharge).performClick();
		Intent rechargeIntent = started(inadequate, VipPaymentRechargeActivity.class);
		VipPaymentRechargeActivity recharge = start(VipPaymentRechargeActivity.class, rechargeIntent);
		awaitText(recharge, "支付宝支付");
		recharge.findViewById(R.id.pay_way_more_layout).performClick();
		ListView ways = (ListView) recharge.findViewById(R.id.pay_ways_list);
		int recharges = Data.file("pay").getJSONArray("recharges").length();
		ways.performItemClick(null, 2, 2); // 银联支付, which the recharge screen doesn't pay: refused, nothing stored
		recharge.findViewById(R.id.submit).performClick();
		// The recharge screen refuses this way of paying in a dialog.
		Await.until(() -> ShadowDialog.getLatestDialog() != null
				&& withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "会员卡充值不支持该支付方式") != null);
		// The refused try stored no recharge.
		assertEquals(recharges, Data.file("pay").getJSONArray("recharges").length());
		ways.performItemClick(null, 1, 1); // 银联卡支付
		recharge.findViewById(R.id.submit).performClick();
		unionPay(recharge, true);
		// Results go back innermost first: recharge to the short-balance screen, then that screen
		// to the member card screen.
		answer(inadequate, rechargeIntent, recharge);
		answer(vip, shortIntent, inadequate);
		// The recharge raised the balance to 350; paying 70 then leaves 350 - 70 = 280.
		awaitText(vip, "￥350.0");

		vip.findViewById(R.id.submit).performClick();
		started(vip, MyMovieTicketsActivityV2.class);
		assertEquals(2, order.getInt("s"));
		assertEquals(280.0, card.getDouble("b"), 0.001);
	}

	@Test
	public void backOnANewOrderAsksAndThenCancelsIt() throws Exception {
		JSONObject order = order("1020", 9006, 1, "1-4");
		MovieOrderDetailsActivityV2 details = details(order);
		// Back as a key down and up; a new order asks before leaving instead of finishing.
		details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(details.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		Await.until(details::isFinishing);
		// Confirming cancels the order, which the stub marks as -1.
		assertEquals(-1, order.getInt("s"));
	}

	@Test
	public void backingOutOfTheCardLogInLeavesItClosedAndLoggingInPays() throws Exception {
		JSONObject order = order("1020", 9006, 1, "1-1");
		// With the stored expiry cleared, paying by card first opens the card log-in page.
		MovieData.setMovieExpires(RuntimeEnvironment.getApplication(), "");
		Intent intent = new Intent().putExtra("oid", order.getString("oid")).putExtra("sid", 801).putExtra("price", "35.0")
				.putExtra("mb", "13900139000").putExtra("cinema_id", 3001);
		VipPaymentActivity vip = start(VipPaymentActivity.class, intent);
		awaitText(vip, "(支付后余额:15.0)");
		vip.findViewById(R.id.submit).performClick();
		// A cancelled log-in starts no screen and leaves the order unpaid.
		shadowOf(vip).receiveResult(started(vip, VipPaymentWebViewActivity.class), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(vip).getNextStartedActivity());
		assertEquals(1, order.getInt("s"));

		vip.findViewById(R.id.submit).performClick();
		Intent logIn = started(vip, VipPaymentWebViewActivity.class);
		VipPaymentWebViewActivity page = start(VipPaymentWebViewActivity.class, logIn);
		WebView web = (WebView) page.findViewById(R.id.webView);
		// Loading the page's done address with a token and expiry completes the log-in; its result
		// then lets the payment go through.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://lapp.example/movie/card/done?t=CT-1001&e=2099-01-01");
		answer(vip, logIn, page);
		started(vip, MyMovieTicketsActivityV2.class);
		assertEquals(2, order.getInt("s"));
	}
}
