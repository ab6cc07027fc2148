/* Stand-in for the Baidu map SDK's map controller (the SDK can't be had here): keeps the map view's centre and zoom level. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private final MapView mapView;
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Returns the zoom level now in force, kept within 3 to 19. */
	public int setZoom(int level) {
		zoom = Math.max(3, Math.min(19, level));
		mapView.refresh();
		return zoom;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.refresh();
	}

	/** Moves at once: the stand-in does not animate. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
