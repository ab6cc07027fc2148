/*
 * Drives SearchActivity, ShopListSearchActivity and MapSearchResultActivity against StubServer.
 * search builds the screen from the type, hint and speak extras and waits for its first
 * suggestions. row waits until a position shows a name, and tap clicks that position. The tests
 * then read the started intent, the activity's result or SearchHistoryData. Types 1, 2 and 3 are
 * exercised, with a spoken restaurant, typed shops and map places.
 */
package com.garravio.brinotra.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.data.SearchHistoryData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.map.MapActivity;
import com.garravio.brinotra.shop.ShopDetailsActivityV4;
import com.iflytek.ui.RecognizerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	/**
	 * speak is non-null only in the spoken test, where the wait for the first adapter is skipped.
	 */
	private static SearchActivity search(int type, String speak) {
		Intent intent = new Intent().putExtra("type", type).putExtra("hint", "搜索").putExtra("speak", speak);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		ListView list = (ListView) search.findViewById(R.id.search_list);
		// the suggestions for the empty text come first, so that they don't replace those of the text typed next
		Await.until(() -> speak != null || list.getAdapter() != null);
		return search;
	}

	/** The row's name once the suggestions for the text have come. */
	private static String row(ListView list, int i, String name) {
		// Rows are built through the adapter, not read from the ListView's children, so the check
		// doesn't depend on the list having been laid out; the name waited for is returned.
		Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > i
				&& ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.shopcategory_item_categoryname))
						.getText().toString().equals(name));
		return name;
	}

	private static void tap(ListView list, int i) {
		// The adapter's view is passed as the clicked view, and the position also serves as the
		// id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	@Test
	public void shopsAreSuggestedAsOneTypesAndListedOnSearch() {
		// Mall 20's config is stored with an empty object before the screen starts.
		new MallConfigDB(RuntimeEnvironment.getApplication()).insertMallInfo("20", "{}");
		SearchActivity search = search(2, null);
		ListView list = (ListView) search.findViewById(R.id.search_list);
		row(list, 2, "Book Corner"); // it opens on the mall's shops, not on its restaurants
		((EditText) search.findViewById(R.id.new_edit)).setText("book");
		// Once the suggestions for "book" arrive, Book Corner is at position 1.
		row(list, 1, "Book Corner");
		tap(list, 1);
		Intent shop = shadowOf(search).getNextStartedActivity();
		assertEquals(ShopDetailsActivityV4.class.getName(), shop.getComponent().getClassName());
		// 503 is the sid of the Book Corner row.
		assertEquals(503, shop.getIntExtra("sid", 0));

		// The right-hand text runs the search; the results intent must carry the typed keywords
		// and is built into a real activity by hand.
		search.findViewById(R.id.search_right_text).performClick();
		Intent results = shadowOf(search).getNextStartedActivity();
		assertEquals("book", results.getStringExtra("keywords"));
		ShopListSearchActivity found = Robolectric.buildActivity(ShopListSearchActivity.class, results).setup().get();
		// countRows leaves out headers and footers, so 2 means two result rows.
		Await.until(() -> countRows(found) == 2);
	}

	@Test
	public void theSearchKeyWorksAgainOnceTextFollowsAnEmptySearch() {
		SearchActivity search = search(2, null);
		EditText edit = (EditText) search.findViewById(R.id.new_edit);
		// The empty search only shows a toast; once text is typed, the same key must start the
		// results screen.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("输入点什么再搜索！", ShadowToast.getTextOfLatestToast());
		edit.setText("book");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent results = shadowOf(search).getNextStartedActivity();
		// The null check turns a missing intent into a failed assertion rather than a
		// NullPointerException.
		assertEquals("book", results == null ? null : results.getStringExtra("keywords"));
	}

	private static int countRows(ShopListSearchActivity found) {
		ListView l = findList(found.findViewById(R.id.search_result));
		// -1 means there is no list or adapter yet, so the wait keeps going; e.g. 3 adapter items
		// with one footer count as 2.
		return l == null || l.getAdapter() == null ? -1 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static ListView findList(android.view.View v) {
		// A depth-first walk that returns the first ListView in child order, or null when there is
		// none.
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	@Test
	public void aSpokenRestaurantNameIsSuggested() {
		// The spoken text is set before the screen starts, and the edit box must end up holding
		// it.
		RecognizerDialog.setSpokenText("Coffee");
		SearchActivity search = search(1, "open");
		ListView list = (ListView) search.findViewById(R.id.search_list);
		row(list, 0, "Coffee House");
		assertEquals("Coffee", ((EditText) search.findViewById(R.id.new_edit)).getText().toString());
		tap(list, 0);
		// 501 is the sid of the Coffee House row.
		assertEquals(501, shadowOf(search).getNextStartedActivity().getIntExtra("sid", 0));
	}

	@Test
	public void aPlaceFoundOnTheMapIsKeptInTheHistory() {
		SearchActivity search = search(3, null);
		ListView list = (ListView) search.findViewById(R.id.search_list);
		((EditText) search.findViewById(R.id.new_edit)).setText("Shoe");
		row(list, 0, "Shoe Shop");
		tap(list, 0);
		// With type 3 a tapped place ends the screen with SEARCH_RESULT_CODE and the place's sid,
		// and the place's name becomes the newest history entry.
		assertEquals(SearchActivity.SEARCH_RESULT_CODE, shadowOf(search).getResultCode());
		assertEquals(504, shadowOf(search).getResultIntent().getIntExtra("sid", 0));
		assertTrue(SearchHistoryData.getInstance(search).getHistory().get(0).contains("Shoe Shop"));

		// MapSearchResultActivity searches from its keywords extra; a tapped place starts
		// MapActivity with the shop's name and becomes the newest history entry.
		MapSearchResultActivity results = Robolectric.buildActivity(MapSearchResultActivity.class,
				new Intent().putExtra("keywords", "Kids")).setup().get();
		ListView places = (ListView) results.findViewById(R.id.search_list);
		row(places, 0, "Kids Land");
		tap(places, 0);
		Intent map = shadowOf(results).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("Kids Land", map.getStringExtra("strShopName"));
		assertTrue(SearchHistoryData.getInstance(search).getHistory().get(0).contains("Kids Land"));
	}
}
