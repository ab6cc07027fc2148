/*
 * Covers the user's unpaid groupon orders. An order placed through the buy helper must appear in
 * the order list, its details screen must cancel it, and its row's pay button must run a payment
 * through PaymentListActivityV2 and AliPay. The stock helper reads a groupon's rc from Data, so
 * the test can show that cancelling gives back exactly what buying took.
 */
package com.garravio.brinotra.groupon;

import static com.garravio.brinotra.groupon.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.pay.PaymentListActivityV2;
import com.alipay.android.app.sdk.AliPay;
import com.garravio.brinotra.user.groupon.MyGrouponDetailsActivityV2;
import com.garravio.brinotra.user.groupon.MyGrouponMainActivityV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Data;

/** The user's groupon orders: the unpaid ones, an order's details, cancelling it. */
@RunWith(RobolectricTestRunner.class)
public class MyGrouponTest {

	@Before
	public void setUp() throws Exception {
		logIn();
	}

	/**
	 * Returns the groupon's current rc from the groupons file; optInt yields 0 when the field is
	 * missing.
	 */
	private static int stock(int gid) {
		return Data.find(Data.file("groupons").optJSONArray("groupons"), "id", "" + gid).optInt("rc");
	}

	@Test
	public void anUnpaidOrderIsListedAndCancellingItGivesTheStockBack() {
		int before = stock(302);
		// Buying two of groupon 302 at 58 must take two off its stock.
		int oid = buy(302, "58", 2);
		assertEquals(before - 2, stock(302));
		MyGrouponMainActivityV2 orders = open(MyGrouponMainActivityV2.class, new Intent());
		Await.until(() -> rows(orders) > 0);
		// 总价 116元 is 2 × 58, and 付款 is the pay button expected on an unpaid row.
		assertTrue(row(orders, 0).toString(), row(orders, 0).containsAll(java.util.Arrays.asList("Coffee and cake set", "数量:2", "总价:116元", "付款")));
		tap(orders, 0);
		Intent opened = started(orders);
		assertEquals(oid, opened.getIntExtra("oid", 0));

		MyGrouponDetailsActivityV2 details = open(MyGrouponDetailsActivityV2.class, opened);
		Await.until(() -> "116元".equals(text(details, R.id.order_detail_pay_price)));
		assertEquals("2", text(details, R.id.order_detail_order_quantity));
		// Here new_share is the cancel action; the dialog's ok button confirms it, and the screen
		// then finishes with CANCEL_ORDER as its result code.
		details.findViewById(R.id.new_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		Await.until(details::isFinishing);
		assertEquals(MyGrouponDetailsActivityV2.CANCEL_ORDER, shadowOf(details).getResultCode());
		// A cancelled order is stored with s -1, and both units are back in stock.
		assertEquals(-1, order("orders", oid).optInt("s"));
		assertEquals(before, stock(302));
	}

	@Test
	public void anUnpaidOrderIsPaidFromTheListInTheWayChosen() {
		int oid = buy(301, "45", 1);
		MyGrouponMainActivityV2 orders = open(MyGrouponMainActivityV2.class, new Intent());
		Await.until(() -> rows(orders) > 0);
		android.widget.ListView list = list(orders.findViewById(android.R.id.content));
		// The first order row comes after any header views, so the child index is offset by
		// getHeaderViewsCount.
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.payment).performClick();
		Intent choose = started(orders);
		PaymentListActivityV2 ways = open(PaymentListActivityV2.class, choose);
		((android.widget.ListView) ways.findViewById(R.id.payment_list)).performItemClick(null, 0, 0);
		AliPay.setPaid(true);
		// That result is fed back to the order list by hand while AliPay is set to answer paid,
		// because Robolectric does not deliver activity results itself.
		shadowOf(orders).receiveResult(choose, shadowOf(ways).getResultCode(), null);
		// s 2 is the paid state; the test polls for it because the payment completes
		// asynchronously.
		Await.until(() -> order("orders", oid).optInt("s") == 2);
	}
}
