/*
 * Logs user 1001 into mall 21, opens the red packet module from the main screen's home, and checks
 * which screens the two entries of RedPacket start, without running them.
 */
package com.garravio.brinotra.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.HomeTest;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.user.groupon.MyGrouponTicketsMainActivity;
import com.garravio.brinotra.user.preferential.MyPreferentialActivityV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The red packet module of a mall's home opens the user's red packets: their groupon tickets and coupons. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

	@Test
	public void theHomesRedPacketOpensTheUsersTickets() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// Mall and session are stored before MainActivity is built, so the home it asks for is
		// mall 21's.
		MallData.setMid(app, "21");
		UserServer.logIn(app, "1001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The item appears only once the home's answer has been laid out, so the tap waits for it.
		Await.until(() -> HomeTest.withText(main.findViewById(R.id.main_home), "红包") != null);
		HomeTest.tapItem(main.findViewById(R.id.main_home), "红包");
		RedPacket packets = Robolectric.buildActivity(RedPacket.class, shadowOf(main).getNextStartedActivity()).setup().get();

		packets.findViewById(R.id.red_packet_group).performClick();
		assertEquals(MyGrouponTicketsMainActivity.class.getName(), shadowOf(packets).getNextStartedActivity().getComponent().getClassName());
		packets.findViewById(R.id.red_packet_promotion).performClick();
		Intent coupons = shadowOf(packets).getNextStartedActivity();
		assertEquals(MyPreferentialActivityV3.class.getName(), coupons.getComponent().getClassName());
		// The coupon screen is told to show kind 2 through ct; the default 0 in the read makes a
		// missing extra fail.
		assertEquals(2, coupons.getIntExtra("ct", 0));
	}
}
