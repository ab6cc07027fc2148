/*
 * Checks the user's film-order screens against the stub server: the tabbed list of unpaid and paid
 * orders, the older single list with its payment through a member card, and a paid order's
 * tickets. setUp logs in user 1030 and creates one order in each state, an unpaid one on showing
 * 9002 (seat 2-2) and a paid one on showing 9005 (seats 3-5 and 3-6). The tests read the oid of
 * these records and change their creation time, so both tests start from the same two orders.
 */
package com.garravio.brinotra.movie;

import static com.garravio.brinotra.movie.MovieScreens.answer;
import static com.garravio.brinotra.Screens.awaitText;
import static com.garravio.brinotra.movie.MovieScreens.logIn;
import static com.garravio.brinotra.movie.MovieScreens.minutesAgo;
import static com.garravio.brinotra.movie.MovieScreens.order;
import static com.garravio.brinotra.Screens.root;
import static com.garravio.brinotra.Screens.start;
import static com.garravio.brinotra.movie.MovieScreens.started;
import static com.garravio.brinotra.movie.MovieScreens.tap;
import static com.garravio.brinotra.movie.MovieScreens.text;
import static com.garravio.brinotra.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.pay.PaymentListActivityV2;
import com.garravio.brinotra.user.movie.MyMovieOrderListActivity;
import com.garravio.brinotra.user.movie.MyMovieOrderListActivityV2;
import com.garravio.brinotra.user.movie.MyMovieTicketsActivityV2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** My film orders (unpaid and paid tabs, and the older single list) and a paid order's tickets. */
@RunWith(RobolectricTestRunner.class)
public class MyMovieOrdersTest {

	/**
	 * The server's order records, read for their oid and changed through ct.
	 */
	private JSONObject unpaid, paid;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		logIn(RuntimeEnvironment.getApplication(), "1030");
		unpaid = order("1030", 9002, 1, "2-2");
		paid = order("1030", 9005, 2, "3-5", "3-6");
	}

	@Test
	public void myUnpaidAndPaidOrdersOpenThePaymentAndTheTickets() throws Exception {
		// Created five minutes ago, so 10 of the 15 minutes to pay remain.
		unpaid.put("ct", minutesAgo(5));
		MyMovieOrderListActivityV2 orders = start(MyMovieOrderListActivityV2.class, new Intent());
		awaitText(orders, "远方的灯塔");
		// The unpaid tab shows only the unpaid order's film, not the paid one's.
		assertNull(withText(root(orders), "小猫侦探"));
		// what is left of the cinema's 15 minutes to pay
		assertEquals("10分钟", text(orders, R.id.movie_my_order_list_item_remaining_time_of_payment_text));
		tap(orders, "去支付");
		Intent pay = started(orders, MovieOrderDetailsActivityV2.class);
		assertEquals(unpaid.getString("oid"), pay.getStringExtra("oid"));
		// The list opens the details screen for paying with type 2.
		assertEquals(2, pay.getIntExtra("type", 0));

		tap(orders, "已付款");
		// The paid tab joins the seat names with commas.
		awaitText(orders, "3排5座,3排6座");
		tap(orders, "小猫侦探");
		// Tapping the paid film launches the tickets screen, which is then started with that same
		// Intent.
		MyMovieTicketsActivityV2 tickets = start(MyMovieTicketsActivityV2.class, started(orders, MyMovieTicketsActivityV2.class));
		awaitText(tickets, "验证码");
		assertEquals("小猫侦探", text(tickets, R.id.my_ticket_movie_name));
		// The order number shown is "M" followed by the oid.
		assertEquals("订单编号：M" + paid.getInt("oid"), text(tickets, R.id.order_number));
	}

	@Test
	public void theOlderListShowsEachOrdersStateAndOpensAnUnpaidOneToPayByMemberCard() throws Exception {
		MyMovieOrderListActivity orders = start(MyMovieOrderListActivity.class, new Intent());
		// The older list writes each order's state as text, here that of the paid order.
		awaitText(orders, "已支付-已出票等待取票");
		tap(orders, "未支付");
		OrderDetailsActivity details = start(OrderDetailsActivity.class, started(orders, OrderDetailsActivity.class));
		// The payment row appears only once the order details have loaded.
		Await.until(() -> details.findViewById(R.id.payment_type).isShown());
		details.findViewById(R.id.payment_type).performClick();
		Intent ways = started(details, PaymentListActivityV2.class);
		PaymentListActivityV2 chooser = start(PaymentListActivityV2.class, ways);
		((ListView) chooser.findViewById(R.id.payment_list)).performItemClick(null, 3, 3);
		// answer() hands the chooser's result back to the details screen as the reply to the ways
		// Intent.
		answer(details, ways, chooser);
		assertEquals("会员卡支付", text(details, R.id.payment_type));
		details.findViewById(R.id.submit).performClick();
		// With the member card chosen, submit leads to the card payment screen with the price as a
		// string.
		Intent vip = started(details, VipPaymentActivity.class);
		assertEquals("40.0", vip.getStringExtra("price"));


		start(MyMovieTicketsActivityV2.class, new Intent().putExtra("oid", unpaid.getString("oid")));
		Await.until(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast())); // no tickets before paying
	}
}
