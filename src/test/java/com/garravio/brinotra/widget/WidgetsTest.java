/*
 * Exercises the app's custom widgets directly under Robolectric. Each test builds a bare Activity,
 * constructs the widget in code, and drives it with clicks, synthetic touch events or main-looper
 * time, then checks listener calls and view state. Tests whose widgets fetch data start StubServer
 * first and poll with Await, since the answers arrive asynchronously. Nothing is shared between
 * tests but the server.
 */
package com.garravio.brinotra.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.areaPicker.CityPicker;
import com.garravio.brinotra.widget.header.CydycPromotionFilter;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	@Test
	public void headerBackFinishesTheActivityUntilTheScreenTakesTheClick() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Header header = new Header(activity);
		activity.setContentView(header);
		// The right-hand button stays INVISIBLE until some right text is set.
		assertEquals(View.INVISIBLE, header.findViewById(R.id.new_share).getVisibility());
		header.setRightText("完成");
		assertEquals(View.VISIBLE, header.findViewById(R.id.new_share).getVisibility());
		final int[] clicked = {0};
		// A left listener replaces the header's default back action. The click is handed to it
		// with the back view, and the activity keeps running.
		header.setLeftClickListener(v -> clicked[0] = v.getId());
		header.findViewById(R.id.new_back).performClick();
		assertEquals(R.id.new_back, clicked[0]);
		assertFalse(activity.isFinishing());

		// A header with no left listener finishes its activity on back. It does so even when the
		// header was never set as the content.
		Header plain = new Header(activity);
		plain.findViewById(R.id.new_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loadingViewRetriesOnlyAfterAFailure() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoadingView view = new LoadingView(activity);
		final int[] retries = {0};
		view.setOnLoadFailClickListener(v -> retries[0]++);
		TextView text = (TextView) view.findViewById(R.id.loading_view_text);

		// While the view shows loading, a click must not retry.
		view.setShowLoading(true);
		view.performClick();
		assertEquals(0, retries[0]);

		// setMessage shows the view again even after it was hidden, so a failure message is never
		// left invisible.
		view.setVisibility(View.GONE);
		view.setMessage("网络异常,请刷新重试");
		assertEquals(View.VISIBLE, view.getVisibility());
		// After a failure, a click retries once and turns the progress indicator back on.
		view.performClick();
		assertEquals(1, retries[0]);
		assertEquals(View.VISIBLE, view.findViewById(R.id.loading_view_progress).getVisibility());

		// The no-data state shows its text and does not retry: the count stays at 1.
		view.setNoData("暂无兑换记录");
		assertEquals("暂无兑换记录", text.getText().toString());
		view.performClick();
		assertEquals(1, retries[0]);
	}

	/**
	 * Builds a one-pointer event at x 10 with equal down and event times, so only y varies between
	 * calls. Events are not recycled, which is harmless in a test.
	 */
	private static void touch(View view, int action, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	@Test
	public void pullingFarEnoughRefreshesOnceUntilComplete() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView view = new PullToRefreshListView(activity);
		final int[] refreshes = {0};
		view.setOnRefreshListener(() -> refreshes[0]++);
		TextView label = (TextView) view.findViewById(R.id.pull_to_refresh_text);

		// A 30-pixel pull shows the pull label, and releasing there must not refresh.
		touch(view, MotionEvent.ACTION_DOWN, 0);
		touch(view, MotionEvent.ACTION_MOVE, 30);
		assertEquals(activity.getString(R.string.pull_to_refresh_pull_label), label.getText().toString());
		touch(view, MotionEvent.ACTION_UP, 30);
		assertEquals(0, refreshes[0]);
		assertFalse(view.isRefreshing());

		// A 200-pixel pull switches to the release label, and releasing refreshes once and enters
		// the refreshing state.
		touch(view, MotionEvent.ACTION_DOWN, 0);
		touch(view, MotionEvent.ACTION_MOVE, 200);
		assertEquals(activity.getString(R.string.pull_to_refresh_release_label), label.getText().toString());
		touch(view, MotionEvent.ACTION_UP, 200);
		assertEquals(1, refreshes[0]);
		assertTrue(view.isRefreshing());
		// A further full pull while still refreshing must not call the listener again: the count
		// stays 1.
		touch(view, MotionEvent.ACTION_DOWN, 0);
		touch(view, MotionEvent.ACTION_MOVE, 200);
		touch(view, MotionEvent.ACTION_UP, 200);
		assertEquals(1, refreshes[0]);

		// Completing the refresh hides the header that holds the label.
		view.onRefreshComplete();
		assertFalse(view.isRefreshing());
		assertEquals(View.GONE, ((View) label.getParent()).getVisibility());
	}

	@Test
	public void turningTheProvinceWheelRefillsCitiesAndCounties() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CityPicker picker = new CityPicker(activity, null);
		final String[] chosen = {null};
		// The listener records province, city and county names and the county code as
		// "province-city-county:code".
		picker.setOnSelectingListener((p, c, k, pn, cn, kn) -> chosen[0] = pn + "-" + cn + "-" + kn + ":" + k);
		// Initialising with the three codes selects Shanghai, Shanghai and Xuhui, which the names
		// below confirm.
		picker.init("310000", "310100", "310104");
		assertEquals("上海市-上海市-徐汇区", picker.getProvinceName() + "-" + picker.getCityName() + "-" + picker.getCounyName());

		View province = picker.findViewById(R.id.province);
		// Dragging the province wheel 40 pixels up (200 to 160) is expected to pick Guangdong and
		// refill the other wheels: city 440100, county 440104.
		touch(province, MotionEvent.ACTION_DOWN, 200);
		touch(province, MotionEvent.ACTION_MOVE, 160);
		touch(province, MotionEvent.ACTION_UP, 160);
		assertEquals("广东省-广州市-越秀区:440104", chosen[0]);
		assertEquals("440100", picker.getCityCode());
	}

	@Test
	public void giftCategoryBarShowsAllFirstAndHandsOnTheTappedCategory() throws Exception {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CydycPromotionFilter filter = new CydycPromotionFilter(activity, null);
		final boolean[] shown = {false};
		final JSONObject[] tapped = {null};
		// init takes a callback for a tapped category and one for whether the bar is to be shown.
		// The second fires after the categories have loaded, which the test waits for.
		filter.init(item -> tapped[0] = item, display -> shown[0] = display);
		Await.until(() -> shown[0]);
		LinearLayout bar = (LinearLayout) filter.findViewById(R.id.filter_lin);
		// The bar holds "全部" first, then three categories from the server. Index 2 is therefore
		// the second server category, id 2.
		assertEquals(4, bar.getChildCount());
		assertEquals("全部", ((TextView) bar.getChildAt(0)).getText().toString());
		bar.getChildAt(2).performClick();
		assertEquals("餐饮券", tapped[0].optString("n"));
		assertEquals(2, tapped[0].optInt("id"));
	}

	@Test
	public void listAsksForTheNextPageAfterAFullOneAndAPullStartsAgainAtPageOne() throws Exception {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A cached answer of one full page, ten rows, in the server's {"m":...,"d":[...]} form,
		// shown before any request.
		JSONArray cached = new JSONArray();
		for (int i = 0; i < 10; i++) {
			cached.put(new JSONObject().put("n", "cached " + i));
		}
		ArrayList<JSONObject> rows = new ArrayList<>();
		final ArrayList<Integer> loads = new ArrayList<>();
		View view = new PullToRefresh(activity).getView(Constant.SEARCH_SHOPLIST, new HashMap<String, String>(),
				new JSONObject().put("m", 1).put("d", cached).toString(), rows,
				new ArrayAdapter<JSONObject>(activity, android.R.layout.simple_list_item_1, rows),
				new PullToRefresh.IPullToRefreshListener() {
					@Override
					public void onItemClick(android.widget.AdapterView<?> parent, View v, int position, long id) {
					}

					@Override
					public void onDataLoaded(JSONObject answer, ArrayList<JSONObject> list) {
						// Records the list size at each load, so the test can count loads and see
						// how many rows each left.
						loads.add(list.size());
					}
				});
		activity.setContentView(view);
		PullToRefreshListView pull = (PullToRefreshListView) ((ViewGroup) view).getChildAt(0);
		ListView list = pull.getRefreshableView();
		// Selecting the last of the ten rows reaches the end of a full page. A further page is
		// expected to be asked for, giving two loads that each report ten rows.
		list.setSelection(9);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Await.until(() -> loads.size() == 2);
		assertEquals("[10, 10]", loads.toString());

		// The list is scrolled back to the top first, since a pull is only meant to take effect
		// there.
		list.setSelection(0);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// A drag from y 5 to 200, in two moves, is far enough to release into a refresh.
		touch(pull, MotionEvent.ACTION_DOWN, 5);
		touch(pull, MotionEvent.ACTION_MOVE, 100);
		touch(pull, MotionEvent.ACTION_MOVE, 200);
		touch(pull, MotionEvent.ACTION_UP, 200);
		// The refresh reloads page one from the server. It replaces the rows with fewer than ten,
		// none of them cached.
		Await.until(() -> loads.size() == 3);
		assertTrue(rows.size() > 0 && rows.size() < 10);
		assertFalse(rows.get(0).optString("n").startsWith("cached"));
	}

	@Test
	public void codeButtonWaitsAMinuteOnceACodeIsSentToAValidPhone() throws Exception {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditTextCodeByDataView row = new EditTextCodeByDataView(activity, null);
		TextView button = (TextView) row.findViewById(R.id.get_code);
		// "12345" is not a valid phone number, so no code is sent and the button stays enabled.
		row.getCode("12345");
		assertTrue(button.isEnabled());

		// An 11-digit number sends a code. The button then shows a countdown ending in 秒后重发 and is
		// disabled.
		row.getCode("13800000000");
		Await.until(() -> button.getText().toString().endsWith("秒后重发"));
		assertFalse(button.isEnabled());
		// Running the main looper 61 seconds passes the minute-long countdown. The button comes
		// back enabled with its original label.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertTrue(button.isEnabled());
		assertEquals(activity.getString(R.string.get_code), button.getText().toString());
	}
}
