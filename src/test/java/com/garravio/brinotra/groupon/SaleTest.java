/*
 * Covers the flash sale of product 401, from the sale list through to payment on the test server.
 * The details screen picks a size, a colour and a count; the order screen stores the order; the
 * pay screen chooses a pay way, counts down the time left and pays through AliPay. Order status s
 * is 1 after ordering and 2 once paid. It becomes -2 when the pay time runs out, which also
 * returns the reserved stock rc. Screens are chained through the Intents they start, and server
 * records are held and read again to see each change.
 */
package com.garravio.brinotra.groupon;

import static com.garravio.brinotra.groupon.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.pay.PaymentListActivityV2;
import com.garravio.brinotra.sale.SaleListActivity;
import com.garravio.brinotra.user.sale.MySaleMainActivity;
import com.alipay.android.app.sdk.AliPay;
import com.garravio.brinotra.sale.SaleDetailsActivityV3;
import com.garravio.brinotra.sale.SalePayActivity;
import com.garravio.brinotra.sale.SaleSubmitOrderActicity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import server.Data;

import java.util.concurrent.TimeUnit;

/** Flash sales of mall 20: a sale's details with its sizes and colours, the order, its payment screen. */
@RunWith(RobolectricTestRunner.class)
public class SaleTest {

	@Before
	public void setUp() throws Exception {
		logIn();
	}

	@Test
	public void aChosenSizeAndColourAreOrderedAndLockedForPayment() throws Exception {
		// Opened with only the product id; everything else loads from the server, hence the wait
		// for the name.
		SaleDetailsActivityV3 details = open(SaleDetailsActivityV3.class, new Intent().putExtra("pid", 401));
		Await.until(() -> "运动鞋限时特卖".equals(text(details, R.id.good_name)));
		assertEquals("仅剩8双", text(details, R.id.stock));
		// This first tap only brings up the size and colour grids; the second, after a choice,
		// starts the order screen.
		details.findViewById(R.id.cart_submit).performClick();
		GridView sizes = (GridView) details.findViewById(R.id.specification_grid);
		GridView colours = (GridView) details.findViewById(R.id.color_grid);
		// Position 2 of the size grid is size 42, as the stored order's sz confirms later.
		sizes.performItemClick(null, 2, 2);
		// size 42 comes only in black: white can't be chosen with it
		assertEquals(-1, ((JSONObject) colours.getAdapter().getItem(0)).optInt("status"));
		colours.performItemClick(null, 1, 1);
		// Unit price of the chosen kind; the order screen's total is this times the count.
		assertEquals("219.0", text(details, R.id.total_price));
		// One tap on add raises the count from 1 to 2, so the next screen shows 2 × 219.0 =
		// ￥438.00.
		details.findViewById(R.id.add).performClick();
		details.findViewById(R.id.cart_submit).performClick();
		Intent confirm = started(details);
		assertEquals(SaleSubmitOrderActicity.class.getName(), confirm.getComponent().getClassName());

		SaleSubmitOrderActicity submit = open(SaleSubmitOrderActicity.class, confirm);
		assertEquals("￥438.00", text(submit, R.id.sale_submit_total));
		((android.widget.EditText) submit.findViewById(R.id.sale_submit_user_name)).setText("张三");
		((android.widget.EditText) submit.findViewById(R.id.sale_submit_phone)).setText("13800138000");
		submit.findViewById(R.id.sale_submit_button).performClick();
		Intent pay = started(submit);
		assertEquals(SalePayActivity.class.getName(), pay.getComponent().getClassName());
		// The pay screen's Intent carries the new order id. Status 1 is unpaid, here with size 42
		// and count 2.
		JSONObject order = order("saleOrders", pay.getIntExtra("oid", 0));
		assertEquals(1, order.optInt("s"));
		assertEquals("42", order.optString("sz"));
		assertEquals(2, order.optInt("c"));

		SalePayActivity payment = open(SalePayActivity.class, pay);
		// The pay screen shows the total without decimals, and the chosen kind as colour and size.
		Await.until(() -> "438元".equals(text(payment, R.id.total_price)));
		assertEquals("黑、42", text(payment, R.id.specification));
		// One second of main-looper time runs the countdown; the pattern accepts 00:15:xx or
		// 00:14:xx, so exactly when the tick lands does not matter.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(text(payment, R.id.time), text(payment, R.id.time).matches("00:1[45]:\\d\\d 后完成支付，订单将被取消"));

		// a pay way chosen from the shop's ways, then paid: the provider's stand-in answers unpaid
		Await.until(() -> payment.findViewById(R.id.payment_type).isShown());
		// The pay way is picked on a separate list screen. Robolectric does not carry its result
		// back, so the list's result code is handed to the pay screen by hand.
		payment.findViewById(R.id.payment_type).performClick();
		Intent choose = started(payment);
		PaymentListActivityV2 ways = open(PaymentListActivityV2.class, choose);
		((ListView) ways.findViewById(R.id.payment_list)).performItemClick(null, 0, 0);
		shadowOf(payment).receiveResult(choose, shadowOf(ways).getResultCode(), null);
		assertEquals("支付宝支付", text(payment, R.id.payment_type));
		// With AliPay not yet set to paid, paying shows the not-completed toast and the order
		// stays at status 1.
		payment.findViewById(R.id.cart_submit).performClick();
		Await.until(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, order.optInt("s"));

		AliPay.setPaid(true);
		payment.findViewById(R.id.cart_submit).performClick();
		// A successful payment starts the next screen with status true, and that Intent opens the
		// user's sale orders.
		Intent paid = started(payment);
		assertTrue(paid.getBooleanExtra("status", false));
		MySaleMainActivity mine = open(MySaleMainActivity.class, paid);
		// Locale.ROOT keeps the date digits ASCII whatever the default locale; the row must show
		// today as the pay date.
		Await.until(() -> rows(mine) > 0 && row(mine, 0).contains("付款日期:" + new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date())));
		assertEquals(2, order.optInt("s"));
	}

	@Test
	public void theSaleListOpensASale() {
		SaleListActivity list = open(SaleListActivity.class, new Intent());
		// Exactly one sale is listed, and its row carries the name, the price and the discount.
		Await.until(() -> rows(list) == 1);
		assertTrue(row(list, 0).toString(), row(list, 0).containsAll(java.util.Arrays.asList("运动鞋限时特卖", "￥199", "4.9折")));
		tap(list, 0);
		Intent sale = started(list);
		assertEquals(SaleDetailsActivityV3.class.getName(), sale.getComponent().getClassName());
		assertEquals(401, sale.getIntExtra("pid", 0));
	}

	@Test
	public void anOrderNotPaidInTimeEndsAndGivesItsItemsBack() throws Exception {
		// The server record for kind 4011 of sale 401, held so its stock rc can be read before and
		// after.
		JSONObject white40 = Data.find(Data.find(Data.file("groupons").optJSONArray("sales"), "id", "401").optJSONArray("pl"), "id", "4011");
		int stock = white40.optInt("rc");
		int oid = saleOrder(4011, "199", 1);
		// Placing an order takes one item from stock.
		assertEquals(stock - 1, white40.optInt("rc"));
		// the order was placed 16 minutes ago: its 15 minutes to pay are over
		order("saleOrders", oid).put("ct", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
				.format(new Date(System.currentTimeMillis() - 16 * 60000L)));
		// The pay screen opens on an order whose ct is 16 minutes (960000 ms) old, past its 15
		// minutes, so it reports the order as expired.
		SalePayActivity payment = open(SalePayActivity.class, new Intent().putExtra("oid", oid).putExtra("sid", 504));
		Await.until(() -> "此订单已过期".equals(ShadowToast.getTextOfLatestToast()));
		// The server marks the order -2 and gives the item back, so rc is again what it was before
		// the order.
		assertEquals(-2, order("saleOrders", oid).optInt("s"));
		assertEquals(stock, white40.optInt("rc"));
	}
}
