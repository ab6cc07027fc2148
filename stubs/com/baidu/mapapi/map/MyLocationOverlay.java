/* Stand-in for the Baidu map SDK's own-location overlay (the SDK can't be had here): holds the location it is given. */
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

	LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}
}
