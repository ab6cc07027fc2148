/*
 * Starts MainActivity against StubServer and waits until its start-up requests have stored the
 * served mall in MallInfoDB and its configuration in MallConfigDB. Each poll opens the stores
 * again, so the current rows are read. One test checks the stored values. The other taps each tab
 * of the home tab bar, found by the tab JSON in its tag, and waits for that tab's container to
 * show and fill.
 */
package com.garravio.brinotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void theMainScreenStoresTheServedMallAndItsConfiguration() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Both rows must exist before reading, because the test does not assume which answer is
		// stored first.
		Await.until(() -> new MallConfigDB(app).getMallConfig() != null && new MallInfoDB(app).getMallInfo() != null);
		assertEquals("示例购物中心", new MallInfoDB(app).getMallInfo().getName());
		MallConfig config = new MallConfigDB(app).getMallConfig();
		// The served configuration has movies on and the shop wait off.
		assertTrue(config.getMovie());
		assertFalse(config.isShopWait());
	}

	/** The tab bar's item of a tab type (its tag is the served tab). */
	public static View tab(View view, int type) {
		// A tab item is a view whose tag is the served tab JSON, whose "t" equals type, and which
		// has a click listener; a tagged view without a listener is passed over and the search
		// goes on into its children.
		if (view.getTag() instanceof JSONObject && ((JSONObject) view.getTag()).optInt("t") == type && view.hasOnClickListeners()) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = tab(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void eachTabOfTheMallShowsItsOwnScreen() throws Exception {
		StubServer.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Await.until(() -> new MallConfigDB(main).getMallConfig() != null && new MallInfoDB(main).getMallInfo() != null);
		// Pairs of tab type and the container that tab shows; home comes last, so the loop also
		// checks the way back to the home screen.
		int[][] tabs = { { HomeWidgetUtil.TAB_PREFERENTIAL, R.id.main_preferential }, { HomeWidgetUtil.TAB_ACTIVITIES, R.id.main_activity },
				{ HomeWidgetUtil.TAB_MAP, R.id.main_map }, { HomeWidgetUtil.TAB_USER, R.id.main_user },
				{ HomeWidgetUtil.TAB_MORE, R.id.main_more }, { HomeWidgetUtil.TAB_HOME, R.id.main_home } };
		for (int[] t : tabs) {
			tab(main.findViewById(R.id.home_tab), t[0]).performClick();
			// Visible alone is not enough: the container must also have at least one child,
			// meaning its content was built.
			Await.until(() -> main.findViewById(t[1]).getVisibility() == View.VISIBLE
					&& ((ViewGroup) main.findViewById(t[1])).getChildCount() > 0);
			// Checks that one other container is hidden: the home container for every other tab,
			// and the more container once home is shown again.
			assertEquals(View.GONE, main.findViewById(t[1] == R.id.main_home ? R.id.main_more : R.id.main_home).getVisibility());
		}
	}
}
