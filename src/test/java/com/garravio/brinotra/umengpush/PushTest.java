package com.garravio.brinotra.umengpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.data.BaiduData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.util.UmengPushUtil;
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

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		UserData.setUserUID(app, "1001");
		UserData.setUserToken(app, "t1001");
	}

	/** The push ids that the server holds for this device and push service ("" when none). */
	private static String pushIds(String service) {
		JSONArray configs = Data.file("messages").optJSONArray("pushConfigs");
		for (int i = 0; i < configs.length(); i++) {
			if (configs.optJSONObject(i).optString("service").equals(service)) {
				return configs.optJSONObject(i).optString("ids");
			}
		}
		return "";
	}

	@Test
	public void aUmengPushIsShownAndItsTapOpensWhatItNamesOnTheMainScreen() throws Exception {
		new UmengPushUtil().startPushServer(app);
		String token = PushAgent.getInstance(app).getRegistrationId();
		Await.until(() -> !token.isEmpty() && pushIds("umeng").equals(token));
		JSONObject message = new JSONObject().put("body", new JSONObject().put("title", "Summer sale").put("text", "All shoes 20% off"))
				.put("extra", new JSONObject().put("mid", "20").put("ActivityID", "18").put("DetailID", "1"));
		Robolectric.buildService(MyPushIntentService.class, new Intent(app, MyPushIntentService.class).putExtra("body", message.toString()))
				.create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Await.until(() -> shadowOf(manager).getNotification(123456789) != null);
		Notification shown = shadowOf(manager).getNotification(123456789);
		assertEquals("Summer sale", shown.tickerText.toString());
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("isPush", false));
		assertEquals("18", open.getStringExtra("ActivityID"));
		assertEquals("1", open.getStringExtra("DetailID"));
	}

	@Test
	public void aBaiduPushBindsTheDeviceShowsMessagesAndATapOpensTheMainScreen() {
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("method", "method_bind")
				.putExtra("content", "{\"response_params\":{\"appid\":\"a1\",\"channel_id\":\"c1\",\"user_id\":\"u1\"}}".getBytes()));
		Await.until(() -> pushIds("baidu").equals("u1/c1/a1"));
		assertEquals("c1", BaiduData.getBaiduChannelId(app));

		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", "Mall opens late"));
		ShadowLooper.idleMainLooper();
		assertEquals("Mall opens late", ShadowToast.getTextOfLatestToast());

		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.notification.CLICK").putExtra("url", "http://m.shop.example/e"));
		ShadowLooper.idleMainLooper();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://m.shop.example/e", open.getStringExtra("url"));
	}
}
