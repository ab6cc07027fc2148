package com.garravio.brinotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.data.HomeTabData;
import com.garravio.brinotra.db.DBStorage;
import com.garravio.brinotra.dialog.LoadingDialog;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.Data;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	/** How often the statistics server has received a page view or action whose field has the value. */
	private static int received(String list, String field, String value) {
		int n = 0;
		JSONObject home = Data.file("home");
		synchronized (home) {
			JSONArray items = home.optJSONArray(list);
			for (int i = 0; items != null && i < items.length(); i++) {
				n += value.equals(items.optJSONObject(i).optString(field)) ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void lookingForwardPageReportsItsViewAndTheWayBack() {
		ActivityController<LookingForwardActivity> page = Robolectric.buildActivity(LookingForwardActivity.class).setup();
		assertEquals("敬请期待", ((TextView) page.get().findViewById(R.id.text)).getText().toString());
		Await.until(() -> received("pageviews", "t", "LookingForwardActivity") > 0);
		int views = received("pageviews", "t", "LookingForwardActivity");
		int starts = received("events", "p", "LookingForwardActivity");

		// Back in front while the app stayed in the foreground: a go-back to the same page.
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo();
		me.processName = RuntimeEnvironment.getApplication().getPackageName();
		me.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(am).setProcesses(Collections.singletonList(me));
		page.pause().stop().restart().start().resume();
		Await.until(() -> received("pageviews", "t", "LookingForwardActivity") == views + 1);

		// Back after the app had gone to the background: an app start, no go-back.
		shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
		page.pause().stop().restart().start().resume();
		Await.until(() -> received("events", "p", "LookingForwardActivity") == starts + 1);
		assertEquals(views + 1, received("pageviews", "t", "LookingForwardActivity"));

		page.get().findViewById(R.id.new_back).performClick();
		assertTrue(page.get().isFinishing());
	}

	@Test
	public void loadingDialogShowsTipAndAlertsCallBackTheirButton() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoadingDialog loading = new LoadingDialog();
		loading.progressDialogShow(activity, "正在提交");
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertEquals("正在提交", ((TextView) shown.findViewById(R.id.tipTextView)).getText().toString());
		loading.progressDialogClose();
		assertFalse(shown.isShowing());

		final int[] pressed = { 0 };
		loading.alertDialogCallback(activity, "消息", "确定退出吗", "确定", "取消", position -> pressed[0] = position);
		Dialog alert = ShadowAlertDialog.getLatestDialog();
		assertEquals("确定退出吗", ((TextView) alert.findViewById(R.id.msg)).getText().toString());
		alert.findViewById(R.id.exit).performClick();
		assertEquals(2, pressed[0]);
		assertFalse(alert.isShowing());
	}

	@Test
	public void imageViewerShowsThePictureOrTheListFromItsPosition() throws Exception {
		// The extras as DownImage.viewPhotos puts them.
		Intent one = new Intent(RuntimeEnvironment.getApplication(), LookImgActivityV2.class)
				.putExtra("url", "http://images.shopcdn.example/brinotra/a.jpg");
		LookImgActivityV2 viewer = Robolectric.buildActivity(LookImgActivityV2.class, one).setup().get();
		assertEquals("1/1", ((TextView) viewer.findViewById(R.id.page)).getText().toString());

		Intent list = new Intent(RuntimeEnvironment.getApplication(), LookImgActivityV2.class).putExtra("position", 1)
				.putExtra("json", new JSONArray().put("http://x/1.jpg").put("http://x/2.jpg").put("http://x/3.jpg").toString());
		viewer = Robolectric.buildActivity(LookImgActivityV2.class, list).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", ((TextView) viewer.findViewById(R.id.page)).getText().toString());
		pager.setCurrentItem(2);
		assertEquals("3/3", ((TextView) viewer.findViewById(R.id.page)).getText().toString());
		pager.getChildAt(0).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void firstLogInPageEntersTheMainScreen() {
		FristLoginActivity first = Robolectric.buildActivity(FristLoginActivity.class).setup().get();
		first.findViewById(R.id.enter).performClick();
		assertEquals("com.garravio.brinotra.MainActivity", shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());
	}

	@Test
	public void developerScreenShowsParkTicketsClearsHomeCachesAndWritesSampleMalls() {
		Context app = RuntimeEnvironment.getApplication();
		HomeTabData.setTabData(app, "[{\"mid\":20}]");
		HomeTabData.setTabVersion(app, "[{\"mid\":20,\"v\":2}]");
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		ViewGroup tickets = (ViewGroup) test.findViewById(R.id.park_referential_tickets_lin);
		assertEquals(1, tickets.getChildCount());
		test.findViewById(R.id.park_referential_tickets_more).performClick();
		assertEquals(6, ((ViewGroup) test.findViewById(R.id.park_referential_tickets_lin)).getChildCount());

		test.findViewById(R.id.remove).performClick();
		assertEquals("", HomeTabData.getTabData(app));
		assertEquals("", HomeTabData.getTabVersion(app));
		test.findViewById(R.id.save).performClick();
		Cursor rows = new DBStorage(app).query("MallInfo", new String[] { "mid" }, null, null, null, null, "mid");
		assertEquals(3, rows.getCount());
		rows.close();
	}

	private static ListView list(View view) {
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View child = ((ViewGroup) view).getChildAt(i);
			ListView found = child instanceof ListView ? (ListView) child : list(child);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void suggestionsOfTheTypedTextFillTheFieldAndGoBackWithTheCallersId() {
		// Started as VipCardSetting starts it for a field: its title, its text and the field's view id.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), SuggestActivity.class)
				.putExtra("title", "小区").putExtra("text", "").putExtra("id", 7);
		SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class, start).setup().get();
		assertEquals("小区", ((TextView) suggest.findViewById(R.id.text)).getText().toString());
		EditText field = (EditText) suggest.findViewById(R.id.suggest);
		View rows = suggest.findViewById(R.id.suggest_list);
		field.setText("阳光");
		Await.until(() -> rows.getVisibility() == View.VISIBLE);
		ListView names = list(rows);
		assertEquals(2, names.getAdapter().getCount() - 1);
		assertEquals("阳光新城", ((JSONObject) names.getAdapter().getItem(1)).optString("rname"));

		names.performItemClick(null, 1, 1);
		assertEquals("阳光新城", field.getText().toString());
		assertEquals(View.GONE, rows.getVisibility());
		suggest.findViewById(R.id.new_share).performClick();
		assertEquals(SuggestActivity.SUGGEST_RESULT, shadowOf(suggest).getResultCode());
		assertEquals("阳光新城", shadowOf(suggest).getResultIntent().getStringExtra("data"));
		assertEquals(7, shadowOf(suggest).getResultIntent().getIntExtra("id", 0));
		assertTrue(suggest.isFinishing());
	}
}
