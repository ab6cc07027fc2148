package com.garvotro.lib.map;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.FrameLayout;

import com.garravio.brinotra.Await;
import com.garvotro.lib.bean.Poi;
import com.garvotro.lib.config.AppContext;
import com.garvotro.lib.map.interfaces.OnMapChangedListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	@Test
	public void loadsTheFloorSvgTapsAPlaceAndSwitchesFloor() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppContext.init(activity.getApplicationContext(), 1, "test");
		MapView view = new MapView(activity);
		activity.setContentView(view, new FrameLayout.LayoutParams(480, 640));
		List<String> floors = new ArrayList<>();
		List<Poi> tapped = new ArrayList<>();
		view.setOnMapChangedListener(new OnMapChangedListener() {
			@Override
			public void onFloorChanged(String buildingId, String floorId) {
				floors.add(floorId);
			}

			@Override
			public void onVisibleAreaChanged(RectF rect, Rect rectScreen) {
			}

			@Override
			public void onZoomChanged(float mapScale) {
			}
		});
		view.setOnPoiChangedListener((poi, pos, isSetFocused) -> tapped.add(poi));

		view.loadBuilding("20", "0");
		Await.until(view::isMapReady);
		view.setClickPoiOnScreen(view.mapPointToScreen(new PointF(70, 75)));
		assertEquals("Coffee House", tapped.get(0).getName());
		assertEquals("501", tapped.get(0).getId());

		view.loadMap("1");
		Await.until(() -> floors.size() == 2);
		assertEquals("[0, 1]", floors.toString());
		view.setClickPoiOnScreen(view.mapPointToScreen(new PointF(70, 75)));
		assertEquals("Book Store", tapped.get(1).getName());
		view.setClickPoiOnScreen(new Point(5, 5));
		assertEquals(null, tapped.get(2));
	}
}
