/* Stand-in for the Baidu map SDK's location data (the SDK can't be had here). */
package com.baidu.mapapi.map;

public class LocationData {

	public double latitude;
	public double longitude;
}
