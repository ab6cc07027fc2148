/*
 * Drives PayListFragment inside a bare FragmentActivity against StubServer. A movie card token is
 * stored, the pay list is requested, and the fragment is committed. Once the name of the first way
 * shows, pressing submit must hand the order callback a JSON order. That order must carry the 5
 * and the "100" passed to getPayList.
 */
package com.garravio.brinotra.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.data.MovieData;
import com.garravio.brinotra.fragment.PayListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayListFragmentTest {

	@Test
	public void aCardRechargeIsOrderedInTheWayShownFirst() throws Exception {
		StubServer.start();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MovieData.setMovieToken(host, "CT-1001");
		PayListFragment pay = new PayListFragment();
		JSONObject[] recharge = new JSONObject[1];
		// The one-element array lets the lambda pass the order out, because a captured local must
		// be effectively final.
		pay.getPayList("801", "100", 1, 5, false, "-1", order -> recharge[0] = order);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pay).commitNow();
		TextView chosen = (TextView) pay.getView().findViewById(R.id.pay_way_name);
		// Submit is pressed only after the way's name shows, so the pay list answer has been drawn
		// by then.
		Await.until(() -> "银联卡支付".equals(chosen.getText().toString()));

		pay.getView().findViewById(R.id.submit).performClick();
		Await.until(() -> recharge[0] != null);
		assertEquals(5, recharge[0].getInt("pt"));
		assertTrue(recharge[0].getString("sn").contains("total_fee=\"100\""));
	}
}
