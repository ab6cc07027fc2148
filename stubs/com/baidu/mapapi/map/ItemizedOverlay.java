/* Stand-in for the Baidu map SDK's itemized overlay (the SDK can't be had here): markers drawn at their points, a tap on one handed to onTap. */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable marker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable marker, MapView mapView) {
		this.marker = marker;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public void removeAll() {
		items.clear();
	}

	/** Called when the marker at this index is tapped; true when the tap is handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/** The marker's bounds: its bottom centre stands on the item's point. */
	private Rect bounds(Projection projection, Item item) {
		Point p = projection.toPixels(item.point, null);
		int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
		return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
	}

	@Override
	void draw(Canvas canvas, Projection projection) {
		for (Item item : items) {
			marker.setBounds(bounds(projection, item));
			marker.draw(canvas);
		}
	}

	/** Hands a tap at x, y to onTap for the topmost marker there. */
	boolean tap(Projection projection, int x, int y) {
		for (int i = items.size() - 1; i >= 0; i--) {
			if (bounds(projection, items.get(i)).contains(x, y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
