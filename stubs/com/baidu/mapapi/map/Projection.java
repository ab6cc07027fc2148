/* Stand-in for the Baidu map SDK's projection (the SDK can't be had here): a plain Web Mercator projection around the map's centre. */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** Screen pixel of a point, relative to the map view's top left. */
	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		MapController c = mapView.getController();
		double world = 256 * Math.pow(2, c.zoom);
		out.x = (int) Math.round((x(point) - x(c.center)) * world) + mapView.getWidth() / 2;
		out.y = (int) Math.round((y(point) - y(c.center)) * world) + mapView.getHeight() / 2;
		return out;
	}

	private static double x(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360;
	}

	private static double y(GeoPoint p) {
		double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
	}
}
