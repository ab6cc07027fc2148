/* Stand-in for the Baidu map SDK's route overlay (the SDK can't be had here): draws the route it is given as a line from its start to its end. */
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends Overlay {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
		paint.setColor(Color.rgb(0x1E, 0x6F, 0xE8));
		paint.setStrokeWidth(6);
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	@Override
	void draw(Canvas canvas, Projection projection) {
		if (route != null) {
			Point start = projection.toPixels(route.getStart(), null);
			Point end = projection.toPixels(route.getEnd(), null);
			canvas.drawLine(start.x, start.y, end.x, end.y, paint);
		}
	}
}
