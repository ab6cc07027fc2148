package com.garravio.brinotra.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.data.CydycData;

import java.net.InetAddress;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import server.Data;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WifiPortalTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	/** The phone joins the mall's Wi-Fi with this address and MAC. */
	static void joinMallWifi(Context app, String ip, String mac) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("\"CYjoycityWifi-free\"");
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		shadowOf(info).setMacAddress(mac);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	static JSONObject portalDevice(String ip) {
		return Data.find(Data.file("wifi").optJSONArray("devices"), "userip", ip);
	}

	@Test
	public void offTheMallWifiTheAppClientCannotGoOnLine() throws Exception {
		joinMallWifi(app, "10.5.8.99", "a4:5e:60:11:22:99");
		final Boolean[] auth = new Boolean[1];
		new InternetAuth(Robolectric.buildActivity(Activity.class).setup().get()).appInternetAuth(isAuth -> auth[0] = isAuth);
		Await.until(() -> auth[0] != null);
		assertFalse(auth[0]);
	}
}
