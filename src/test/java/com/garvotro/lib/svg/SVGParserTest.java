/*
 * Parses a small in-memory floor plan with SVGParser and checks the two things built from it: the
 * areas for shapes that carry an id, and the road lines along which positions are projected and
 * stepped.
 */
package com.garvotro.lib.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import com.garvotro.lib.bean.Poi;
import com.garvotro.lib.bean.map.RoutePoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SVGParserTest {

	/**
	 * A 400×300 floor: a background with no id, a merchant rectangle, and a toilet path moved by
	 * its group's translate. It also holds a rectangle inside defs, and four road lines: a
	 * corridor at y 150 split at x 70, plus spurs up to y 130 at x 70 and x 300.
	 */
	private static final String FLOOR = "<svg xmlns='http://www.w3.org/2000/svg' viewBox='0 0 400 300'>"
			+ "<rect x='0' y='0' width='400' height='300' fill='#eee'/>"
			+ "<rect id='a1' class='merchant' x='20' y='20' width='100' height='110'/>"
			+ "<g transform='translate(10,5)'><path id='a2' class='toilet' d='M250 15 h120 v110 H250 z'/></g>"
			+ "<defs><rect id='hidden' width='5' height='5'/></defs>"
			+ "<g id='roads'><line x1='0' y1='150' x2='70' y2='150'/><line x1='70' y1='150' x2='300' y2='150'/><line x1='70' y1='130' x2='70' y2='150'/>"
			+ "<line x1='300' y1='130' x2='300' y2='150'/></g></svg>";

	@Test
	public void shapesWithIdsBecomeAreasOfTheirKind() throws Exception {
		SVG svg = SVGParser.getSVGFromString(FLOOR);

		// The bounds are the viewBox, 0 0 400 300.
		assertEquals(new RectF(0, 0, 400, 300), svg.getBounds());
		// Only a1 and a2 become areas: the background has no id, and the rectangle in defs is
		// expected to be left out.
		assertEquals(2, svg.getAreas().size());
		Area shop = svg.getAreas().get(0);
		Area toilet = svg.getAreas().get(1);
		assertEquals("a1", shop.getId());
		assertEquals(Poi.TPoiType.merchant, shop.getType());
		assertTrue(shop.exactContains(new PointF(60, 60)));
		assertEquals(Poi.TPoiType.toilet, toilet.getType());
		// The path spans 250..370 by 15..125. The group's translate(10,5) moves it to 260..380 by
		// 20..130.
		assertEquals(new RectF(260, 20, 380, 130), toilet.bounds());
		// Each area gets its own colour, which keeps two areas apart when a point is looked up by
		// colour.
		assertFalse(shop.getUniqueColor() == toilet.getUniqueColor());
	}

	@Test
	public void positionsMoveAlongTheRoads() throws Exception {
		SVG svg = SVGParser.getSVGFromString(FLOOR);

		// The point 70,100 lies above the spur at x 70, whose nearest road point is its top end,
		// 70,130.
		assertEquals(new PointF(70, 130), svg.getMapInfo().calcProjectedPoint(70, 100));
		// 20 down the spur, 230 along the corridor, 20 up the other spur: 270 in three steps of 90
		RoutePoint[] steps = svg.getMapInfo().calcRoutePointBySteps(70, 100, 300, 100, 3);
		// Three steps give four points, since the starting point comes first.
		assertEquals(4, steps.length);
		assertEquals(new PointF(70, 130), steps[0].getPoint());
		// The first heading, 90, is the one taken down the spur toward the corridor.
		assertEquals(90f, steps[0].getDirection(), 0.01f);
		// From 70,130: 20 down to 70,150, then 70 along the corridor, gives 140,150 after 90 in
		// all.
		assertEquals(new PointF(140, 150), steps[1].getPoint());
		assertEquals(new PointF(230, 150), steps[2].getPoint());
		// 270 in all ends at the top of the x 300 spur, 300,130, the point nearest 300,100.
		assertEquals(new PointF(300, 130), steps[3].getPoint());
	}
}
