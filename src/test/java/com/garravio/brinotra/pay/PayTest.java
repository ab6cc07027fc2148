package com.garravio.brinotra.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alipay.android.app.sdk.AliPay;
import com.garravio.brinotra.Await;
import com.unionpay.uppay.PayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pay ways, and a payment through the pay stand-ins: paid only in the test that says so. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PayTest {

	/** Pays with Alipay and with the UnionPay plugin through the app's payment; whether each was paid. */
	private static String pay() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		PaymentV2 payment = new PaymentV2(screen);
		Boolean[] alipay = new Boolean[1];
		payment.aliPay((type, isOk, oid) -> alipay[0] = isOk, new JSONObject().put("oid", "1").put("sn", "out_trade_no=\"1\""));
		Await.until(() -> alipay[0] != null);
		payment.unionPluginPay(new JSONObject().put("oid", "1").put("tn", "1"));
		PayActivity union = Robolectric.buildActivity(PayActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		return alipay[0] + " " + shadowOf(union).getResultIntent().getStringExtra("pay_result");
	}

	@Test
	public void aPaymentIsPaidWhenItsTestSaysSo() throws Exception {
		AliPay.setPaid(true);
		PayActivity.setPaid(true);
		assertEquals("true success", pay());
	}

	/** Runs after the test above (by name), in the same JVM: a new test is a new start of the app. */
	@Test
	public void theNextTestStartsUnpaid() throws Exception {
		assertEquals("false fail", pay());
	}

	@Test
	public void theChosenPayWayIsStoredAndReadBackFromTheShopsWays() throws Exception {
		JSONArray ways = new JSONArray("[{\"pt\":2,\"pn\":\"支付宝\"},{\"pt\":9,\"pn\":\"微信支付\"}]");
		assertNull(PaymentUtil.getSelectPayment(RuntimeEnvironment.getApplication(), ways));

		Intent intent = new Intent().putExtra("data", ways.toString());
		PaymentListActivityV2 list = Robolectric.buildActivity(PaymentListActivityV2.class, intent).setup().get();
		ListView rows = (ListView) list.findViewById(com.garravio.brinotra.R.id.payment_list);
		assertEquals(2, rows.getAdapter().getCount());
		rows.performItemClick(null, 1, 1);

		assertEquals(2222, shadowOf(list).getResultCode());
		assertTrue(list.isFinishing());
		assertEquals("微信支付", PaymentUtil.getSelectPayment(list, ways).getString("pn"));
		// a shop without the chosen way leaves the choice open
		assertNull(PaymentUtil.getSelectPayment(list, new JSONArray("[{\"pt\":2,\"pn\":\"支付宝\"}]")));
	}
}
