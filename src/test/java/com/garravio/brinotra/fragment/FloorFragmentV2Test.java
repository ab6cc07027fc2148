/*
 * Hosts FloorFragmentV2 in a bare Robolectric activity backed by StubServer and waits for its load
 * callback. It then checks the row count, the tap callback and the lookups of a floor by id. The
 * listener stores its results in a one-element array and a list, because an anonymous class can
 * capture only effectively final locals.
 */
package com.garravio.brinotra.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FloorFragmentV2Test {

	@Before
	public void setUp() throws Exception {
		// The server is started before each test so that the fragment's floor request gets an
		// answer.
		StubServer.start();
	}

	@Test
	public void listsTheBlocksFloorsAndReportsTheTappedOne() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		List<String> picked = new ArrayList<>();
		boolean[] ready = { false };
		FloorFragmentV2 fragment = new FloorFragmentV2(false, true, true, new FloorFragmentV2.IFloorListCallBackListener() {
			@Override
			public void floorListLoadingComplete() {
				ready[0] = true;
			}

			@Override
			public void floorListItemClickCallBack(String areaName, int areaID, JSONObject floor) {
				picked.add(areaName + areaID + floor.optString("Name"));
			}

			@Override
			public void dataReadyAndGetDefaultParkFloor(JSONObject floor) {
			}
		});
		// commitNow attaches the fragment synchronously, so the fragment exists before the wait
		// below begins.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		// The wait blocks until floorListLoadingComplete sets the flag; counting rows any earlier
		// would read an empty list.
		Await.until(() -> ready[0]);

		ListView floors = (ListView) fragment.getView().findViewById(R.id.floor_list);
		assertEquals(4, floors.getCount());
		// Row position 2 is the third row; the callback joins areaName, areaID and the floor's
		// Name with no separator.
		floors.performItemClick(null, 2, 2);
		assertEquals("[A座12F]", picked.toString());
		// After the tap, the test expects the floor looked up by id 1 to carry the selected flag,
		// so row positions and these ids do not line up one to one.
		assertTrue(fragment.getFloorJsonObjectByFloorId(1).optBoolean("selected"));
		assertFalse(fragment.isParkFloor(0));
		assertEquals("1F", fragment.getFloorNameByFloorId(0));
	}
}
