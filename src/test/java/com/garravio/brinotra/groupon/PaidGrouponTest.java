/*
 * Follows groupon orders after payment. pay drives an order's details screen with AliPay set to
 * answer paid or unpaid; the tests then check the pay result screen, the voucher screens, and
 * refunds of a single voucher and of a whole set. Order and refund state are read straight from
 * Data's orders and coupons, where coupons with pt 1 are the ones counted as refunding and r holds
 * the reason. Every screen is opened from the intent the previous one started, and every
 * asynchronous load is awaited before its views are read.
 */
package com.garravio.brinotra.groupon;

import static com.garravio.brinotra.groupon.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alipay.android.app.sdk.AliPay;
import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.user.groupon.MyGroupCombinationActivity;
import com.garravio.brinotra.user.groupon.MyGrouponDetailsActivityV2;
import com.garravio.brinotra.user.groupon.MyGrouponTicketsCombinationActivity;
import com.garravio.brinotra.user.groupon.MyGrouponTicketsActivityV2;
import com.garravio.brinotra.user.groupon.MyGrouponTicketsMainActivity;
import com.garravio.brinotra.user.groupon.MyGrouponTicketsMainActivityV2;
import com.garravio.brinotra.user.groupon.MyRefundComfirmActivity;
import com.garravio.brinotra.user.groupon.MyRefundDetailsActivity;
import com.garravio.brinotra.user.groupon.MyRefundReasonActivity;
import com.garravio.brinotra.user.groupon.MyRefundReasonActivityV2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Paying a groupon order through the pay stand-in, its vouchers, and a refund of one. */
@RunWith(RobolectricTestRunner.class)
public class PaidGrouponTest {

	@Before
	public void setUp() throws Exception {
		logIn();
	}

	/** Pays the order on its details screen with Alipay, the first pay way; the screen it starts, or null. */
	static Intent pay(int oid, boolean paid) {
		// The answer is set before the screen is built, so the pay call gets the chosen outcome.
		AliPay.setPaid(paid);
		MyGrouponDetailsActivityV2 details = open(MyGrouponDetailsActivityV2.class,
				new Intent().putExtra("oid", oid).putExtra("sid", 501).putExtra("firstpay", true));
		LinearLayout ways = (LinearLayout) details.findViewById(R.id.pay_way_list_lin);
		// The pay ways arrive asynchronously; clicking before both are in would find no child at
		// index 0.
		Await.until(() -> ways.getChildCount() == 2);
		ways.getChildAt(0).performClick();
		details.findViewById(R.id.order_detail_pay).performClick();
		// After an unpaid answer, the test waits for the server to record a trade on the order. It
		// then idles the main looper for a second so delayed work runs, and returns whatever was
		// started, which is null when no screen opened.
		if (!paid) {
			Await.until(() -> order("orders", oid).has("trade"));
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
			return shadowOf(details).getNextStartedActivity();
		}
		// A paid answer is expected to start the result screen directly.
		return started(details);
	}

	@Test
	public void anUnpaidAnswerLeavesTheOrderUnpaidWithoutVouchers() {
		int oid = buy(301, "45", 1);
		assertNull(pay(oid, false));
		assertEquals(1, order("orders", oid).optInt("s"));
		// The oid goes in as a string extra here; the refresh button becoming visible is the
		// signal that the result screen has loaded.
		GrouponPaySuccessActivity result = open(GrouponPaySuccessActivity.class, new Intent().putExtra("oid", "" + oid));
		Await.until(() -> result.findViewById(R.id.groupon_pay_success_refresh_button).getVisibility() == View.VISIBLE);
		assertEquals(1, order("orders", oid).optInt("s"));
	}

	@Test
	public void aPaidOrderShowsItsVouchersAndOneOfThemIsRefunded() {
		// Two of groupon 301 at 45 give two vouchers and ¥90 actually paid.
		int oid = buy(301, "45", 2);
		Intent paid = pay(oid, true);
		assertEquals(GrouponPaySuccessActivity.class.getName(), paid.getComponent().getClassName());
		GrouponPaySuccessActivity result = open(GrouponPaySuccessActivity.class, paid);
		LinearLayout vouchers = (LinearLayout) result.findViewById(R.id.groupon_pay_success_tickets_list_lin);
		Await.until(() -> vouchers.getChildCount() == 2);
		assertEquals(2, order("orders", oid).optInt("s"));
		assertEquals("¥90", text(result, R.id.groupon_pay_success_actual_money_text));

		MyGrouponTicketsMainActivityV2 mine = open(MyGrouponTicketsMainActivityV2.class, new Intent());
		Await.until(() -> rows(mine) >= 2);
		assertTrue(row(mine, 0).toString(), row(mine, 0).contains("Coffee House"));
		tap(mine, 0);
		MyGrouponTicketsActivityV2 voucher = open(MyGrouponTicketsActivityV2.class, started(mine));
		// The QR text fills in only after the voucher loads.
		Await.until(() -> text(voucher, R.id.qr).length() > 0);
		assertEquals("商品：Coffee for two", text(voucher, R.id.ticket_info_name));

		MyGrouponDetailsActivityV2 order = open(MyGrouponDetailsActivityV2.class, new Intent().putExtra("oid", oid).putExtra("sid", 501));
		// The refund button is shown only after the paid order loads.
		Await.until(() -> order.findViewById(R.id.order_detail_refund).isShown());
		order.findViewById(R.id.order_detail_refund).performClick();
		MyRefundReasonActivityV2 refund = open(MyRefundReasonActivityV2.class, started(order));
		LinearLayout reasons = (LinearLayout) refund.findViewById(R.id.refund_list);
		Await.until(() -> reasons.getChildCount() == 4);
		// the count shown is the count the price and the refund go by: the whole order
		assertEquals("2", ((EditText) refund.findViewById(R.id.count)).getText().toString());
		// The price starts at the whole order, 2 × 45 = ￥90.0; remove lowers the count to 1 and
		// the price to ￥45.0, so exactly one voucher is refunded.
		assertEquals("￥90.0", text(refund, R.id.price));
		refund.findViewById(R.id.remove).performClick();
		assertEquals("￥45.0", text(refund, R.id.price));
		// Reason row 1 is chosen; its text becomes the stored r of the refunded coupon.
		reasons.getChildAt(1).performClick();
		refund.findViewById(R.id.new_share).performClick();
		// The dialog's ok confirms the refund submitted by new_share.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		Intent confirm = started(refund);
		assertEquals(MyRefundComfirmActivity.class.getName(), confirm.getComponent().getClassName());
		List<JSONObject> refunding = new java.util.ArrayList<JSONObject>();
		org.json.JSONArray coupons = server.Data.file("groupons").optJSONArray("coupons");
		// Only this order's coupons with pt 1 are collected, and just one of its two vouchers may
		// be among them.
		for (int i = 0; i < coupons.length(); i++) {
			if (coupons.optJSONObject(i).optInt("oid") == oid && coupons.optJSONObject(i).optInt("pt") == 1) {
				refunding.add(coupons.optJSONObject(i));
			}
		}
		assertEquals(1, refunding.size());
		assertEquals("计划有变，没时间消费", refunding.get(0).optString("r"));

		MyGrouponDetailsActivityV2 after = open(MyGrouponDetailsActivityV2.class, new Intent().putExtra("oid", oid).putExtra("sid", 501));
		LinearLayout tickets = (LinearLayout) after.findViewById(R.id.order_detail_order_tickets);
		Await.until(() -> texts(tickets).contains("退款中"));
		// The refunding ticket may be either row, so the row whose texts include 退款中 is tapped.
		tickets.getChildAt(texts(tickets.getChildAt(0)).contains("退款中") ? 0 : 1).performClick();
		MyRefundDetailsActivity state = open(MyRefundDetailsActivity.class, started(after));
		Await.until(() -> "退款中".equals(text(state, R.id.refund_details_status)));
		assertEquals("计划有变，没时间消费", text(state, R.id.refund_details_reason));
	}

	@Test
	public void aSetGrouponGivesOneSetOfVouchersThatIsRefundedWhole() {
		// One set of groupon 302 at 58 still yields two voucher rows on the result screen.
		int oid = buy(302, "58", 1);
		GrouponPaySuccessActivity result = open(GrouponPaySuccessActivity.class, pay(oid, true));
		Await.until(() -> ((LinearLayout) result.findViewById(R.id.groupon_pay_success_tickets_list_lin)).getChildCount() == 2);

		MyGrouponTicketsMainActivityV2 mine = open(MyGrouponTicketsMainActivityV2.class, new Intent());
		Await.until(() -> rows(mine) > 0);
		// The set appears as one 组合团 row; opening it lists its two vouchers, the second being Cake
		// voucher.
		assertTrue(row(mine, 0).toString(), row(mine, 0).contains("组合团"));
		tap(mine, 0);
		Intent set = started(mine);
		MyGrouponTicketsCombinationActivity vouchers = open(MyGrouponTicketsCombinationActivity.class, set);
		Await.until(() -> rows(vouchers) == 2);
		assertTrue(row(vouchers, 1).contains("Cake voucher"));

		// The same intent also opens MyGroupCombinationActivity, which counts the set's tickets
		// and starts the refund.
		MyGroupCombinationActivity combination = open(MyGroupCombinationActivity.class, set);
		Await.until(() -> "团购券(2)张".equals(text(combination, R.id.tickets)));
		combination.findViewById(R.id.new_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		MyRefundReasonActivity refund = open(MyRefundReasonActivity.class, started(combination));
		LinearLayout reasons = (LinearLayout) refund.findViewById(R.id.refund_list);
		Await.until(() -> reasons.getChildCount() == 4);
		// A set is refunded whole, at its full ￥58, with no count to change.
		assertEquals("￥58", text(refund, R.id.price));
		// Reason row 3 needs typed text: submitting it empty raises the 请输入退款原因 toast and goes no
		// further.
		reasons.getChildAt(3).performClick();
		refund.findViewById(R.id.new_share).performClick();
		assertEquals("请输入退款原因", ShadowToast.getTextOfLatestToast());
		((EditText) refund.findViewById(R.id.refund_text)).setText("不想要了");
		refund.findViewById(R.id.new_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// The started confirm screen is not checked; the reason is checked in the data instead.
		started(refund);
		org.json.JSONArray coupons = server.Data.file("groupons").optJSONArray("coupons");
		for (int i = 0; i < coupons.length(); i++) {
			// Every coupon of the order must carry the typed reason, showing that the whole set
			// went to refund.
			if (coupons.optJSONObject(i).optInt("oid") == oid) {
				assertEquals("不想要了", coupons.optJSONObject(i).optString("r"));
			}
		}
		// the older voucher screen (the red packet's) keeps the refunded set in its history
		MyGrouponTicketsMainActivity older = open(MyGrouponTicketsMainActivity.class, new Intent());
		com.garravio.brinotra.HomeTest.tapItem(older.findViewById(R.id.tab_header), "历史");
		// The history fragment's list may not exist yet, so the test checks for null before
		// looking for the set's name.
		Await.until(() -> list(older.findViewById(R.id.fra_history)) != null
				&& texts(list(older.findViewById(R.id.fra_history))).contains("Coffee and cake set"));
	}
}
