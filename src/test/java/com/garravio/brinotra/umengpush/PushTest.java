/*
 * Checks push handling end to end against StubServer. The app's start registers the device token
 * in the server's pushConfigs, and a log-in attaches the user to both services' entries. A Umeng
 * push becomes a notification whose tap reopens MainActivity with the item it names. Bind, message
 * and click broadcasts go to the Baidu receiver. setUp logs user 1001 in with token t1001;
 * config() reads one service's entry, and start() waits for the mall data the main screen's item
 * opener needs.
 */
package com.garravio.brinotra.umengpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.data.BaiduData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.user.LoginActivityV3;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.umeng.message.PushAgent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.Data;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Robolectric's application for the current test; each test gets a new one.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		UserData.setUserUID(app, "1001");
		UserData.setUserToken(app, "t1001");
	}

	/** The push config that the server holds for this device and push service (empty when none). */
	private static JSONObject config(String service) {
		JSONArray configs = Data.file("messages").optJSONArray("pushConfigs");
		for (int i = 0; i < configs.length(); i++) {
			// Entries are matched on "service" and the first match wins. The empty object returned
			// otherwise makes every optString read "".
			if (configs.optJSONObject(i).optString("service").equals(service)) {
				return configs.optJSONObject(i);
			}
		}
		return new JSONObject();
	}

	/** The app's start, once the mall's config and info that the main screen's item opener needs are stored. */
	private void start() {
		Robolectric.buildActivity(MainActivity.class).setup();
		Await.until(() -> new MallConfigDB(app).getMallConfig() != null && new MallInfoDB(app).getMallInfo() != null);
	}

	@Test
	public void theStartRegistersTheDeviceTokenAndALogInStoresThePushIdsForTheUser() throws Exception {
		// The session is cleared so the start registers the token without a user. pushConfigs is
		// emptied so the wait sees only what this start stores.
		UserData.setUserUID(app, "");
		UserData.setUserToken(app, "");
		Data.file("messages").put("pushConfigs", new JSONArray());
		start();
		String token = PushAgent.getInstance(app).getRegistrationId();
		// The token is read once; the wait needs it non-empty and equal to the "ids" the server
		// stored.
		Await.until(() -> !token.isEmpty() && config("umeng").optString("ids").equals(token));

		LoginActivityV3 login = Robolectric.buildActivity(LoginActivityV3.class).setup().get();
		((EditText) login.findViewById(R.id.name)).setText("13800138000");
		((EditText) login.findViewById(R.id.pass)).setText("123456");
		login.findViewById(R.id.login).performClick();
		// After log-in both services' entries carry "m" 1001, and the umeng ids keep the same
		// token.
		Await.until(() -> config("umeng").optString("m").equals("1001") && config("baidu").optString("m").equals("1001"));
		assertEquals(token, config("umeng").optString("ids"));
	}

	@Test
	public void aUmengPushIsShownAndItsTapOpensWhatItNamesOnTheMainScreen() throws Exception {
		// The intent service reads the notification's title and text from "body" and the item to
		// open from "extra".
		JSONObject message = new JSONObject().put("body", new JSONObject().put("title", "Summer sale").put("text", "All shoes 20% off"))
				.put("extra", new JSONObject().put("mid", "20").put("ActivityID", "18").put("DetailID", "1"));
		// startCommand delivers the intent with flags 0 and start id 1.
		Robolectric.buildService(MyPushIntentService.class, new Intent(app, MyPushIntentService.class).putExtra("body", message.toString()))
				.create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under id 123456789; the test waits for it to appear before
		// reading it.
		Await.until(() -> shadowOf(manager).getNotification(123456789) != null);
		Notification shown = shadowOf(manager).getNotification(123456789);
		assertEquals("Summer sale", shown.tickerText.toString());
		// getSavedIntent returns the intent inside the tap's PendingIntent: MainActivity, with
		// isPush and the two ids copied from "extra".
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("isPush", false));
		assertEquals("18", open.getStringExtra("ActivityID"));
		assertEquals("1", open.getStringExtra("DetailID"));
	}

	@Test
	public void aBaiduPushBindsTheDeviceShowsMessagesAndATapOpensWhatItNamesOnTheMainScreen() {
		start();
		// The bind reply's user_id, channel_id and appid are stored as "u1/c1/a1", and the channel
		// id is also kept in BaiduData.
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("method", "method_bind")
				.putExtra("content", "{\"response_params\":{\"appid\":\"a1\",\"channel_id\":\"c1\",\"user_id\":\"u1\"}}".getBytes()));
		Await.until(() -> config("baidu").optString("ids").equals("u1/c1/a1"));
		assertEquals("c1", BaiduData.getBaiduChannelId(app));

		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", "Mall opens late"));
		// idleMainLooper runs the work the receiver posted before the toast is read.
		ShadowLooper.idleMainLooper();
		assertEquals("Mall opens late", ShadowToast.getTextOfLatestToast());

		// A click starts MainActivity from the application. Building MainActivity from that intent
		// makes it open the web view with the same url.
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.notification.CLICK").putExtra("ActivityID", "31")
				.putExtra("url", "http://m.shop.example/e"));
		ShadowLooper.idleMainLooper();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(NewWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://m.shop.example/e", page.getStringExtra("url"));
	}
}
