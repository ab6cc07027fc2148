/*
 * Every search starts from the activity window's decor view, so views in other windows such as
 * dialogs are not searched.
 */
package com.garravio.brinotra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;

/** What tests do on a screen as a user would: start it, find a shown text, wait for one, see a map's route. */
public final class Screens {

	private Screens() {
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start and resume before returning it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	public static View withText(View view, String text) {
		// Unlike HomeTest.withText, this matches a substring and requires isShown(), which is
		// false when the view or any ancestor is not visible, so hidden text never counts.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static void awaitText(Activity a, String text) {
		// The tree is searched again from the decor view on every poll, so views added after an
		// answer arrives are found.
		Await.until(() -> withText(root(a), text) != null);
	}

	/** The map draws one route, a line from the point from to the point to. */
	public static void assertRouteDrawn(MapView map, GeoPoint from, GeoPoint to) {
		// A Canvas without a bitmap is enough, because only the shadow's record of draw calls is
		// read.
		Canvas canvas = new Canvas();
		map.draw(canvas);
		// Exactly one line must be drawn, so both a missing route and an extra line fail here.
		assertEquals(1, shadowOf(canvas).getLinePaintHistoryCount());
		ShadowCanvas.LinePaintHistoryEvent line = shadowOf(canvas).getDrawnLine(0);
		// The endpoints are projected with the map's current projection. Both pairs are compared
		// as one string, truncated to ints, so a failure shows all four coordinates at once.
		Point start = map.getProjection().toPixels(from, null), end = map.getProjection().toPixels(to, null);
		assertEquals(start + " " + end, new Point((int) line.startX, (int) line.startY) + " " + new Point((int) line.stopX, (int) line.stopY));
	}
}
