/*
 * Tests beacon pushes. Before each test StubServer is started, Bluetooth is reported unsupported
 * and Positions is started, so the user's place comes only from Positions.fix. The test logs in,
 * announces it through Receiver, fixes a position and waits for a notification about a nearby
 * shop's activity. Sending that notification's content intent opens PushWebViewActivity, and
 * StubServer records the message as read.
 */
package com.garravio.brinotra.beacons;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.location.Positions;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.webview.PushWebViewActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;

import server.Data;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BeaconsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Positions.start(app);
	}

	@Test
	public void afterLogInTheActivityOfANearbyShopIsPushedAndItsTapOpensIt() throws Exception {
		UserData.setUserToken(app, "");
		// The beacons start while logged out (empty token); the login is set afterwards and
		// announced by the receiver's broadcast.
		new Beacons(app).runBeacons();
		UserData.setUserUID(app, "1002");
		UserData.setUserToken(app, "t1002");
		new Receiver().sendBroadcastReceiver(app);
		// Idling delivers the broadcast before the position is fixed.
		ShadowLooper.idleMainLooper();
		Positions.fix(240, 220, "0");
		// Moves the main looper's clock on one second, so work the fix posted with a delay runs.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification comes only after a server answer, so id 0 is polled instead of read at
		// once.
		Await.until(() -> shadowOf(manager).getNotification(0) != null);
		Notification pushed = shadowOf(manager).getNotification(0);
		assertEquals("Kids Land playday", pushed.tickerText.toString());

		pushed.contentIntent.send();
		ShadowLooper.idleMainLooper();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(PushWebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://m.shop.example/event/playday", opened.getStringExtra("url"));
		// StubServer adds an entry with nid 103 under "reads" in its messages file once the opened
		// message is reported, so the wait ends only after that request has arrived.
		Await.until(() -> Data.find(Data.file("messages").optJSONArray("reads"), "nid", "103") != null);
	}
}
