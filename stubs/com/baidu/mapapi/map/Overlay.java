/* Stand-in for the Baidu map SDK's overlay (the SDK can't be had here): something a map view holds in its overlay list and draws. */
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {

	/** Draws the overlay on the map; the stand-in's default draws nothing. */
	void draw(Canvas canvas, Projection projection) {
	}
}
