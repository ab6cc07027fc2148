package com.garravio.brinotra.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		assertEquals(39.91, map.getDoubleExtra("dLat", 0), 0);

		LocationClient.setLocation(new BDLocation(39.93, 116.45, "北京市", "北京市朝阳区朝阳北路101号"));
		try {
			MallAddressMapActivity address = Robolectric.buildActivity(MallAddressMapActivity.class, map).setup().get();
			MapView mapView = (MapView) address.findViewById(R.id.bmapsView);
			address.findViewById(R.id.new_share).performClick(); // 导航: locate the user, then ask for the route
			Await.until(() -> mapView.getOverlays().stream().anyMatch(o -> o instanceof MyLocationOverlay));
		} finally {
			LocationClient.setLocation(null);
		}
	}

	@Test
	public void questionsShowTheMallsAnswersAndANewOneIsStored() throws Exception {
		Data.find(Data.file("users").optJSONArray("users"), "u", "1001").put("t2", "t-1001");
		UserData.setUserUID(RuntimeEnvironment.getApplication(), "1001");
		UserData.setUserToken(RuntimeEnvironment.getApplication(), "t-1001");
		MallQAActivity qa = Robolectric.buildActivity(MallQAActivity.class).setup().get();
		Await.until(() -> qa.mAdapter.getCount() == 1);
		assertEquals("停车场24小时开放。", qa.mData.get(0).getString("a"));

		qa.findViewById(R.id.mall_qa_btncomment).performClick();
		Intent ask = shadowOf(qa).getNextStartedActivity();
		MallQACommentActivity comment = Robolectric.buildActivity(MallQACommentActivity.class, ask).setup().get();
		((EditText) comment.findViewById(R.id.comment_content)).setText("周末有什么活动？");
		assertEquals("剩余1992个字", text(comment, R.id.comment_content_urplus));
		comment.findViewById(R.id.new_share).performClick();
		Await.until(comment::isFinishing);
		assertEquals(1, shadowOf(comment).getResultCode());

		shadowOf(qa).receiveResult(ask, 1, null);
		Await.until(() -> qa.mAdapter.getCount() == 2);
		assertEquals("周末有什么活动？", qa.mData.get(1).getString("q"));
	}
}
