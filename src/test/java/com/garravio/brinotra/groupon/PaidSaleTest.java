/*
 * Drives one flash-sale order through its whole life on the test server. Screens.saleOrder places
 * the order. The order list and the details screen then pay for it, with AliPay set to report
 * success. The pay-success screen and the voucher list show the resulting voucher, and the refund
 * screen hands that voucher back with a reason. Each screen is opened from the Intent the previous
 * one started, and JSON records read with order() are kept and checked again later, so the test
 * expects the server to change those records in place.
 */
package com.garravio.brinotra.groupon;

import static com.garravio.brinotra.groupon.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.alipay.android.app.sdk.AliPay;
import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.sale.SalePaySuccessActivity;
import com.garravio.brinotra.user.sale.MySaleDetailsActivityV2;
import com.garravio.brinotra.user.sale.MySaleMainActivityV2;
import com.garravio.brinotra.user.sale.MySaleRefundActivity;
import com.garravio.brinotra.user.sale.MySaleTicketsActivityV2;
import com.garravio.brinotra.user.sale.MySaleTicketsListActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A flash-sale order: listed unpaid, paid on its details through the pay stand-in, its voucher, a refund. */
@RunWith(RobolectricTestRunner.class)
public class PaidSaleTest {

	@Before
	public void setUp() throws Exception {
		logIn();
	}

	@Test
	public void aPaidSaleOrderGetsAVoucherThatCanBeRefunded() throws Exception {
		// Places an unpaid order for one item of kind 4011 at price 199; the id comes from the
		// Intent the order screen started.
		int oid = saleOrder(4011, "199", 1);
		MySaleMainActivityV2 orders = open(MySaleMainActivityV2.class, new Intent());
		Await.until(() -> rows(orders) > 0);
		// An unpaid order's row must carry the pay label; the row's texts serve as the failure
		// message.
		assertTrue(row(orders, 0).toString(), row(orders, 0).contains("立即支付"));
		tap(orders, 0);
		Intent opened = started(orders);
		assertEquals(oid, opened.getIntExtra("oid", 0));

		// Set before the details screen opens, so the pay call it makes later reports success.
		AliPay.setPaid(true);
		MySaleDetailsActivityV2 details = open(MySaleDetailsActivityV2.class, opened);
		LinearLayout ways = (LinearLayout) details.findViewById(R.id.pay_way_list_lin);
		// Both pay ways and the 199 total arrive from the server after the screen opens, so the
		// test waits for them before tapping.
		Await.until(() -> ways.getChildCount() == 2 && "199".equals(text(details, R.id.my_sale_details_v2_total_price_text)));
		ways.getChildAt(0).performClick();
		details.findViewById(R.id.my_sale_details_v2_pay_button).performClick();
		SalePaySuccessActivity result = open(SalePaySuccessActivity.class, started(details));
		LinearLayout vouchers = (LinearLayout) result.findViewById(R.id.groupon_pay_success_tickets_list_lin);
		Await.until(() -> vouchers.getChildCount() == 1);
		// Read after payment, when the record holds a coupon; pt and r are checked on this same
		// object after the refund.
		JSONObject coupon = order("saleOrders", oid).getJSONObject("coupon");

		MySaleTicketsListActivity mine = open(MySaleTicketsListActivity.class, new Intent());
		Await.until(() -> rows(mine) > 0);
		assertTrue(row(mine, 0).contains("运动鞋限时特卖"));

		// Opened directly with whetherPaid set, as for a paid order, which is the case that shows
		// the refund button.
		MySaleDetailsActivityV2 paid = open(MySaleDetailsActivityV2.class, new Intent().putExtra("oid", oid)
				.putExtra("sid", 504).putExtra("whetherPaid", true));
		View refundButton = paid.findViewById(R.id.my_sale_details_v2_refund_button);
		// The validity label appears once the voucher details have loaded; only then is the refund
		// button's visibility checked.
		Await.until(() -> "有效期".equals(text(paid, R.id.my_sale_details_v2_tickets_validity_name_text)));
		assertEquals(View.VISIBLE, refundButton.getVisibility());
		refundButton.performClick();
		Intent refundIntent = started(paid);
		// The refund screen is keyed by the voucher's cid, not by the order id.
		assertEquals(coupon.optInt("cid"), refundIntent.getIntExtra("cid", 0));
		MySaleRefundActivity refund = open(MySaleRefundActivity.class, refundIntent);
		LinearLayout reasons = (LinearLayout) refund.findViewById(R.id.refund_list);
		// Four reasons load. The first is chosen, and its text is what the server is expected to
		// store in r.
		Await.until(() -> reasons.getChildCount() == 4);
		reasons.getChildAt(0).performClick();
		refund.findViewById(R.id.new_share).performClick();
		// The refund is sent only after the OK in the confirm dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// Waits for the refund screen to move on before the coupon is checked; the Intent itself
		// is not used.
		started(refund);
		assertEquals(1, coupon.optInt("pt"));
		assertEquals("买多了/买错了", coupon.optString("r"));
	}

	@Test
	public void myVouchersReloadAfterAVoucherReportsAChangeShowsOneList() {
		MySaleTicketsListActivity mine = open(MySaleTicketsListActivity.class, new Intent());
		// The list is opened once and then handed a result for request code 1000 with no data, the
		// request code a voucher row uses.
		Intent voucher = new Intent(mine, MySaleTicketsActivityV2.class);
		mine.startActivityForResult(voucher, 1000); // as a tap on a voucher row opens it
		shadowOf(mine).receiveResult(voucher, 1000, null);
		// One child after the reload means the reload replaced the list instead of adding a second
		// one.
		assertEquals(1, ((LinearLayout) mine.findViewById(R.id.my_sale_tickets_list_lin)).getChildCount());
	}
}
