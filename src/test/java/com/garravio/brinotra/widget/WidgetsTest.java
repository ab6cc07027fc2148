package com.garravio.brinotra.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.header.Header;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	@Test
	public void headerBackFinishesTheActivityUntilTheScreenTakesTheClick() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Header header = new Header(activity);
		activity.setContentView(header);
		assertEquals(View.INVISIBLE, header.findViewById(R.id.new_share).getVisibility());
		header.setRightText("完成");
		assertEquals(View.VISIBLE, header.findViewById(R.id.new_share).getVisibility());
		final int[] clicked = {0};
		header.setLeftClickListener(v -> clicked[0] = v.getId());
		header.findViewById(R.id.new_back).performClick();
		assertEquals(R.id.new_back, clicked[0]);
		assertFalse(activity.isFinishing());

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

		view.setShowLoading(true);
		view.performClick();
		assertEquals(0, retries[0]);

		view.setVisibility(View.GONE);
		view.setMessage("网络异常,请刷新重试");
		assertEquals(View.VISIBLE, view.getVisibility());
		view.performClick();
		assertEquals(1, retries[0]);
		assertEquals(View.VISIBLE, view.findViewById(R.id.loading_view_progress).getVisibility());

		view.setNoData("暂无兑换记录");
		assertEquals("暂无兑换记录", text.getText().toString());
		view.performClick();
		assertEquals(1, retries[0]);
	}
}
