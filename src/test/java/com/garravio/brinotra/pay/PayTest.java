/*
 * Checks that a payment way picked in PaymentListActivityV2 is remembered, and that
 * PaymentUtil.getSelectPayment finds it again only among the ways a shop offers. The ways reach
 * the screen as a JSON string in the "data" extra. A row tap must end the screen with result code
 * 2222. The choice can then be read back through any Context.
 */
package com.garravio.brinotra.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

	@Test
	public void theChosenPayWayIsStoredAndReadBackFromTheShopsWays() throws Exception {
		JSONArray ways = new JSONArray("[{\"pt\":2,\"pn\":\"支付宝\"},{\"pt\":9,\"pn\":\"微信支付\"}]");
		// Nothing has been picked yet, so the lookup starts out null.
		assertNull(PaymentUtil.getSelectPayment(RuntimeEnvironment.getApplication(), ways));

		Intent intent = new Intent().putExtra("data", ways.toString());
		PaymentListActivityV2 list = Robolectric.buildActivity(PaymentListActivityV2.class, intent).setup().get();
		ListView rows = (ListView) list.findViewById(com.garravio.brinotra.R.id.payment_list);
		assertEquals(2, rows.getAdapter().getCount());
		// Position 1 is the second way, the one with pt 9, whose pn is read back after the screen
		// finishes.
		rows.performItemClick(null, 1, 1);

		assertEquals(2222, shadowOf(list).getResultCode());
		assertTrue(list.isFinishing());
		assertEquals("微信支付", PaymentUtil.getSelectPayment(list, ways).getString("pn"));
		// a shop without the chosen way leaves the choice open
		assertNull(PaymentUtil.getSelectPayment(list, new JSONArray("[{\"pt\":2,\"pn\":\"支付宝\"}]")));
	}
}
