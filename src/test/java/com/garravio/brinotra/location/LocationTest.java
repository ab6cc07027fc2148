/*
 * Checks the two location sources. A Baidu fix set on LocationClient reaches a BaiduLocationAPI
 * callback and is kept in its mBDLocation. An indoor fix from the positioning service reaches
 * SingleLocation once Wi-Fi has been turned on through its dialog. Callbacks run on the main
 * looper, so each step idles it before reading the array the lambda filled.
 */
package com.garravio.brinotra.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.garravio.brinotra.R;
import com.garvotro.lib.bean.location.MapLocation;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void cityAndPositionComeFromTheBaiduFix() {
		LocationClient.setLocation(new BDLocation(39.93, 116.45, "北京市", "北京市朝阳区朝阳北路101号"));
		final BDLocation[] got = new BDLocation[1];
		BaiduLocationAPI api = BaiduLocationAPI.getInstance(app);
		api.requestLocationInfo(location -> got[0] = location);
		ShadowLooper.idleMainLooper();
		assertEquals("北京市", got[0].getCity());
		// The fix is also held on the API object, not only passed to the callback.
		assertEquals(116.45, api.mBDLocation.getLongitude(), 0);
		// Cleared so that later code reading LocationClient gets no fix.
		LocationClient.setLocation(null);
	}

	@Test
	public void withWifiOffTheIndoorFixWaitsForTheUserToTurnItOn() throws Exception {
		Positions.start(app);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final MapLocation[] got = new MapLocation[1];
		// With Wi-Fi off, an indoor request shows a dialog instead of answering.
		SingleLocation.getInstance(activity).requestLocation(activity, true, (isIndoor, loc) -> got[0] = loc);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertTrue(wifi.isWifiEnabled());

		// The enabled state is broadcast by hand, so the waiting request hears that Wi-Fi is now
		// on.
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
				WifiManager.WIFI_STATE_ENABLED));
		ShadowLooper.idleMainLooper();
		Positions.fix(70, 75, "0");
		// One second of looper time lets the fix given to the service reach the callback.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("0", got[0].getFloorId());
		assertEquals(70, got[0].getX(), 0);
	}
}
