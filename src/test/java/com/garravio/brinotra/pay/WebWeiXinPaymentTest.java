/*
 * Adds a parked car to the server's park data and asks WebWeiXinPayment to fetch WeChat pay data
 * for that plate from a vendor pay URL. When WeChat can't take the payment, the only outcome is
 * the shown toast. The result listener must never fire, and the plate's park order must still have
 * s equal to 1.
 */
package com.garravio.brinotra.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.garravio.brinotra.Await;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Data;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebWeiXinPaymentTest {

	@Test
	public void aWebPagesWeChatPaymentLeavesTheOrderUnpaidWithoutWeChat() throws Exception {
		StubServer.start();
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		// a car in B2 for 150 minutes: 30 free, then two started hours at 4 yuan are due
		Data.file("park").getJSONArray("entries").put(new JSONObject().put("mid", "20").put("cph", "A12345").put("pid", 2).put("ago", 150));
		String[] result = new String[1];
		// The listener writes into a one-slot array; it staying null shows that no result was
		// reported.
		new WebWeiXinPayment(page, (type, isOk, oid) -> result[0] = type + " " + isOk)
				.getWeixinPayData("http://api.vendor.example/v2/ParkFee/Pay?p=8.00&cph=A12345&pt=9");
		Await.until(() -> "微信版本过低请升级微信".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(result[0]);
		JSONObject order = Data.find(Data.file("pay").getJSONArray("parkOrders"), "cph", "A12345");
		assertEquals(1, order.getInt("s"));
	}
}
