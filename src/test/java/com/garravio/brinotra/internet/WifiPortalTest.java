/*
 * Checks the mall Wi-Fi portal log-in against the test server. joinMallWifi makes the shadow
 * WifiManager report the mall SSID with a given address and MAC. wifiTab opens mall 21's main
 * screen on its Wi-Fi tab, and oneKeyForm follows the one-key button to InternetAuthActivity and
 * asks for a code. The server keeps the codes it sent under the device MAC and the portal devices
 * under their IP. The tests read both to type the right code and to see a device go on or off
 * line, and each test uses its own IP and MAC so their records stay apart.
 */
package com.garravio.brinotra.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.FristLoginActivity;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.StartTest;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;

import java.net.InetAddress;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import server.Data;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WifiPortalTest {

	/**
	 * Application context shared by the helpers; the Wi-Fi service is read from it.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Only the server is started; none of these flows logs a user in first.
		StubServer.start();
	}

	/** The phone joins the mall's Wi-Fi with this address and MAC. */
	static void joinMallWifi(Context app, String ip, String mac) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// Android reports SSIDs in double quotes, so the quotes are part of the value.
		shadowOf(info).setSSID("\"CYjoycityWifi-free\"");
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		shadowOf(info).setMacAddress(mac);
		// From here on, the shadow WifiManager returns this info as the connection.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/** The main screen of mall 21, whose tabs hold the Wi-Fi tab, with that tab tapped. */
	static MainActivity wifiTab(Context app) throws Exception {
		// Set before the main screen is built, so it loads mall 21's tabs.
		MallData.setMid(app, "21");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tabs arrive from the server, so the Wi-Fi tab is polled for before it is tapped.
		Await.until(() -> StartTest.tab(main.findViewById(R.id.home_tab), HomeWidgetUtil.TAB_WIFI_INTERNET) != null);
		StartTest.tab(main.findViewById(R.id.home_tab), HomeWidgetUtil.TAB_WIFI_INTERNET).performClick();
		// The one-key button exists only once the tab's content has been shown.
		Await.until(() -> main.findViewById(R.id.key_to_internet) != null);
		return main;
	}

	static JSONObject portalDevice(String ip) {
		// Portal device record found by user IP; its online and phone fields show what the portal
		// was told.
		return Data.find(Data.file("wifi").optJSONArray("devices"), "userip", ip);
	}

	/** The log-in form that the Wi-Fi tab's one key opens on the mall's Wi-Fi, with this phone typed and its code asked for. */
	static InternetAuthActivity oneKeyForm(Context app, String phone) throws Exception {
		MainActivity main = wifiTab(app);
		main.findViewById(R.id.key_to_internet).performClick();
		// peek waits without consuming, so the following get still returns the form's Intent.
		Await.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent form = shadowOf(main).getNextStartedActivity();
		assertEquals(InternetAuthActivity.class.getName(), form.getComponent().getClassName());
		InternetAuthActivity auth = Robolectric.buildActivity(InternetAuthActivity.class, form).setup().get();
		((EditText) auth.findViewById(R.id.phone)).setText(phone);
		// Asks the server for a code; callers wait for the code to appear under the MAC before
		// typing it.
		auth.findViewById(R.id.get_key).performClick();
		return auth;
	}

	@Test
	public void oneKeyOpensTheLogInFormThatPutsThePhoneOnLineAndExitTakesItOff() throws Exception {
		joinMallWifi(app, "10.5.8.23", "a4:5e:60:11:22:33");
		InternetAuthActivity auth = oneKeyForm(app, "13900139000");
		Await.until(() -> Data.file("wifi").optJSONObject("codes").has("a4:5e:60:11:22:33"));
		((EditText) auth.findViewById(R.id.key)).setText("000000".equals(code("a4:5e:60:11:22:33")) ? "000001" : "000000");
		auth.findViewById(R.id.auth).performClick();
		Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		// A wrong code leaves the device off line.
		assertFalse(portalDevice("10.5.8.23").optBoolean("online"));

		((EditText) auth.findViewById(R.id.key)).setText(code("a4:5e:60:11:22:33"));
		auth.findViewById(R.id.auth).performClick();
		Await.until(() -> portalDevice("10.5.8.23").optBoolean("online"));
		Await.until(() -> shadowOf(auth).peekNextStartedActivity() != null);
		// Once on line, the form moves on to FristLoginActivity.
		assertEquals(FristLoginActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());

		// exit goes through the same activity's portal and takes the device off line again.
		new InternetAuth(auth).exit();
		Await.until(() -> !portalDevice("10.5.8.23").optBoolean("online"));
	}

	@Test
	public void aDeviceWhosePhoneIsBoundGoesOnLineThroughTheSameForm() throws Exception {
		joinMallWifi(app, "10.5.8.24", "a4:5e:60:11:22:44");
		InternetAuthActivity auth = oneKeyForm(app, "13800138000");
		Await.until(() -> Data.file("wifi").optJSONObject("codes").has("a4:5e:60:11:22:44"));
		((EditText) auth.findViewById(R.id.key)).setText(code("a4:5e:60:11:22:44"));
		auth.findViewById(R.id.auth).performClick();
		Await.until(() -> portalDevice("10.5.8.24").optBoolean("online"));
	}

	/** The code that the portal sent to the phone, as its SMS shows it. */
	private static String code(String mac) {
		// Reads codes[mac].code from the server's Wi-Fi data. Without that entry, optJSONObject
		// gives null, which is why callers wait for the entry first.
		return Data.file("wifi").optJSONObject("codes").optJSONObject(mac).optString("code");
	}

	@Test
	public void theCheckButtonLogsInThroughItsDialogs() throws Exception {
		joinMallWifi(app, "10.5.8.25", "a4:5e:60:11:22:55");
		wifiTab(app).findViewById(R.id.key_to_internet_check).performClick();
		// The check button asks for the phone in a dialog with an edit field; the wait covers the
		// dialog being built.
		Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.edit) != null);
		Dialog phone = ShadowDialog.getLatestDialog();
		((EditText) phone.findViewById(R.id.edit)).setText("13700137000");
		phone.findViewById(R.id.ok).performClick();
		// Once the phone is sent, a second dialog asking for the code becomes the latest one.
		Await.until(() -> ShadowDialog.getLatestDialog() != phone);
		Dialog key = ShadowDialog.getLatestDialog();
		((EditText) key.findViewById(R.id.edit)).setText(code("a4:5e:60:11:22:55"));
		key.findViewById(R.id.ok).performClick();
		Await.until(() -> portalDevice("10.5.8.25").optBoolean("online"));
		// The portal stores the phone typed in the first dialog.
		assertEquals("13700137000", portalDevice("10.5.8.25").optString("phone"));
	}

	@Test
	public void offTheMallWifiTheAppClientCannotGoOnLine() throws Exception {
		joinMallWifi(app, "10.5.8.99", "a4:5e:60:11:22:99");
		final Boolean[] auth = new Boolean[1];
		// appInternetAuth answers through a callback. The Boolean stays null until the callback
		// runs, and the wait depends on that.
		new InternetAuth(Robolectric.buildActivity(Activity.class).setup().get()).appInternetAuth(isAuth -> auth[0] = isAuth);
		Await.until(() -> auth[0] != null);
		// For this address the app client is refused.
		assertFalse(auth[0]);
	}
}
