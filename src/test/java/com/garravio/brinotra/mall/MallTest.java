/*
 * Runs the mall screens against the test server: notices, the introduction with its map and route,
 * questions and answers, and the mall list with its city switch, nearest-first order and map.
 * Screens are built with Robolectric and chained by hand, each built from an Intent the previous
 * one started, with results handed back through receiveResult. Tests that set a Baidu fix on
 * LocationClient clear it in finally, so a failed assertion does not leave the fix for the next
 * test. Lists are read through their adapters, whose counts include a loading footer where a list
 * has one.
 */
package com.garravio.brinotra.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.Screens;
import com.garravio.brinotra.city.CityListActivity;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.location.BaiduLocationAPI;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.Data;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MallTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the activity starts a screen; the returned Intent is removed from the shadow's
	 * queue.
	 */
	static Intent awaitStarted(Activity activity) {
		Intent[] next = new Intent[1];
		Await.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void noticesListNewestFirstAndOpenOne() {
		MallNotificationListActivity list = Robolectric.buildActivity(MallNotificationListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.notification_list);
		Await.until(() -> rows.getAdapter().getCount() == 3); // two notices and the footer
		// Row 0 is the newest notice, id 302.
		rows.performItemClick(null, 0, 0);
		Intent details = awaitStarted(list);
		assertEquals(302, details.getIntExtra("nid", 0));

		MallNotificationDetailsActivity notice = Robolectric.buildActivity(MallNotificationDetailsActivity.class, details).setup().get();
		Await.until(() -> text(notice, R.id.mall_notifucationdetails_title).equals("B1 停车场施工通知"));
		assertTrue(text(notice, R.id.mall_notifucationdetails_content).startsWith("B1 停车场东侧区域"));
	}

	@Test
	public void introductionLeadsToTheAddressOnTheMapAndTheWayThere() {
		MallIntroductionActivity intro = Robolectric.buildActivity(MallIntroductionActivity.class).setup().get();
		Await.until(() -> text(intro, R.id.text).equals("示例购物中心简介"));
		assertEquals("北京市朝阳区建国路 88 号", text(intro, R.id.address));
		intro.findViewById(R.id.address).performClick();
		Intent map = awaitStarted(intro);
		// The map is opened with the mall's latitude, 39.91.
		assertEquals(39.91, map.getDoubleExtra("dLat", 0), 0);

		// A user fix is set before the map screen opens and is cleared in finally whatever
		// happens.
		LocationClient.setLocation(new BDLocation(39.93, 116.45, "北京市", "北京市朝阳区朝阳北路101号"));
		try {
			MallAddressMapActivity address = Robolectric.buildActivity(MallAddressMapActivity.class, map).setup().get();
			MapView mapView = (MapView) address.findViewById(R.id.bmapsView);
			address.findViewById(R.id.new_share).performClick(); // 导航: locate the user, then ask for the route
			// The user's location overlay appears once the fix arrives; only then is the route
			// checked.
			Await.until(() -> mapView.getOverlays().stream().anyMatch(o -> o instanceof MyLocationOverlay));
			// GeoPoint takes microdegrees, and the int cast drops any fraction: 39.93 and 116.45
			// become about 39930000 and 116450000, and the mall at 39.91, 116.46 is 39910000,
			// 116460000.
			Screens.assertRouteDrawn(mapView, new GeoPoint((int) (39.93 * 1E6), (int) (116.45 * 1E6)), new GeoPoint(39910000, 116460000));
		} finally {
			LocationClient.setLocation(null);
		}
	}

	@Test
	public void aTapOnThePhoneBeforeTheIntroductionCameDoesNothing() {
		// Only create runs, so the introduction has not been loaded and the screen holds no
		// number.
		MallIntroductionActivity intro = Robolectric.buildActivity(MallIntroductionActivity.class).create().get();
		intro.findViewById(R.id.tel).performClick(); // no number yet
		// The tap neither finishes the screen nor throws.
		assertFalse(intro.isFinishing());
	}

	@Test
	public void questionsShowTheMallsAnswersAndANewOneIsStored() throws Exception {
		// Same log-in setup as the groupon tests' logIn, without starting the server again after
		// setUp.
		Data.find(Data.file("users").optJSONArray("users"), "u", "1001").put("t2", "t-1001");
		UserData.setUserUID(RuntimeEnvironment.getApplication(), "1001");
		UserData.setUserToken(RuntimeEnvironment.getApplication(), "t-1001");
		MallQAActivity qa = Robolectric.buildActivity(MallQAActivity.class).setup().get();
		Await.until(() -> qa.mAdapter.getCount() == 1);
		// The one stored question carries this answer.
		assertEquals("停车场24小时开放。", qa.mData.get(0).getString("a"));

		qa.findViewById(R.id.mall_qa_btncomment).performClick();
		Intent ask = shadowOf(qa).getNextStartedActivity();
		MallQACommentActivity comment = Robolectric.buildActivity(MallQACommentActivity.class, ask).setup().get();
		((EditText) comment.findViewById(R.id.comment_content)).setText("周末有什么活动？");
		// The counter falls by the question's 8 characters to 1992, so it counts down from 2000.
		assertEquals("剩余1992个字", text(comment, R.id.comment_content_urplus));
		comment.findViewById(R.id.new_share).performClick();
		Await.until(comment::isFinishing);
		// Result code 1 is handed back to the questions screen by hand below, and it reloads.
		assertEquals(1, shadowOf(comment).getResultCode());

		shadowOf(qa).receiveResult(ask, 1, null);
		Await.until(() -> qa.mAdapter.getCount() == 2);
		// The new question is added after the existing one.
		assertEquals("周末有什么活动？", qa.mData.get(1).getString("q"));
	}

	@Test
	public void pickAMallOfAnotherCity() {
		MallListActivityV2 list = Robolectric.buildActivity(MallListActivityV2.class, new Intent().putExtra("city", "北京市")).setup().get();
		// Beijing has one mall.
		Await.until(() -> list.mAdapter.getCount() == 1);
		assertEquals("示例购物中心", ((JSONObject) list.mAdapter.getItem(0)).optString("n"));
		list.findViewById(R.id.new_share).performClick(); // 切换城市
		Intent pick = shadowOf(list).getNextStartedActivity();
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, pick).setup().get();
		ListView names = (ListView) cities.findViewById(R.id.list);
		Await.until(() -> names.getAdapter() != null);
		// Item 1 of the city list is Shanghai, which is tapped next.
		assertEquals("上海市", names.getAdapter().getItem(1));
		names.performItemClick(null, 1, 1);
		// Picking a city returns result code 1000, which the mall list receives below.
		assertEquals(1000, shadowOf(cities).getResultCode());

		shadowOf(list).receiveResult(pick, 1000, null);
		// The list reloads for the new city: mall 21 is its only mall, and the title names the
		// city.
		Await.until(() -> "21".equals(((JSONObject) list.mAdapter.getItem(0)).optString("id")));
		assertEquals(1, list.mAdapter.getCount());
		assertEquals("上海市商场选择", text(list, R.id.text));
		list.mlistView.performItemClick(null, 0, 0);
		// Tapping a mall stores its id as the current mall and finishes with MALL_LIST.
		assertEquals("21", MallData.getMid(list));
		assertEquals(MallListActivityV2.MALL_LIST, shadowOf(list).getResultCode());
	}

	@Test
	public void aTapOnTheMallListsLoadingFooterPicksNoMall() {
		MallListActivityV2 list = Robolectric.buildActivity(MallListActivityV2.class, new Intent().putExtra("city", "北京市")).setup().get();
		Await.until(() -> list.mAdapter.getCount() == 1);
		list.mlistView.performItemClick(null, 1, 1); // the footer, after the one mall
		// Tapping the footer neither stores a mall nor finishes the screen.
		assertFalse(list.isFinishing());
	}

	@Test
	public void withoutACityTheMallsNearestToThePhoneComeFirst() {
		LocationClient.setLocation(new BDLocation(31.23, 121.47, "上海市", "上海市黄浦区"));
		BaiduLocationAPI.getInstance(RuntimeEnvironment.getApplication()).requestLocationInfo(fix -> { }); // the phone's fix, which requests carry
		// Idling delivers the fix before LocationClient is cleared, so the stored Shanghai fix is
		// the only position left for the list.
		ShadowLooper.idleMainLooper();
		LocationClient.setLocation(null);
		MallListActivityV2 list = Robolectric.buildActivity(MallListActivityV2.class, new Intent().putExtra("city", "")).setup().get();
		// With an empty city, both malls come back nearest first: mall 21, then mall 20.
		Await.until(() -> list.mAdapter.getCount() == 2);
		assertEquals("21", ((JSONObject) list.mAdapter.getItem(0)).optString("id"));
		assertEquals("20", ((JSONObject) list.mAdapter.getItem(1)).optString("id"));
	}

	@Test
	public void pickAMallNearbyOnTheMap() throws Exception {
		LocationClient.setLocation(new BDLocation(39.93, 116.45, "北京市", "北京市朝阳区朝阳北路101号"));
		try {
			MallListMapActivity map = Robolectric.buildActivity(MallListMapActivity.class).setup().get();
			MapView view = (MapView) map.findViewById(R.id.bmapsView);
			// Screen position of mall 20's marker at 39.91, 116.46.
			Point marker = view.getProjection().toPixels(new GeoPoint(39910000, 116460000), null);
			View pop = view.getChildAt(0);
			long t = SystemClock.uptimeMillis();
			// The tap is sent again on every poll until the pop-up shows. y - 1 puts the tap just
			// above the marker's anchor point, and the event time t stays fixed.
			Await.until(() -> {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, marker.x, marker.y - 1, 0));
				return pop.getVisibility() == View.VISIBLE;
			});
			assertEquals("示例购物中心", text(map, R.id.map_pop_name));
			pop.performClick();
			// The pop-up starts MainActivity with the chosen mall as JSON in currentMall.
			Intent main = shadowOf(map).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
			assertEquals("20", new JSONObject(main.getStringExtra("currentMall")).getString("id"));
			// Choosing the mall also sets the app's localCity to the mall's city.
			assertEquals("北京市", BrinotraApplication.getInstance().localCity);
		} finally {
			LocationClient.setLocation(null);
		}
	}
}
