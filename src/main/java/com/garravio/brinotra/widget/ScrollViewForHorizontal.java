/*
 * Decides on each move event from the drag since the last down event.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The home page's vertical scroll view: it leaves sideways drags to the children (banners,
 * horizontal lists) and scrolls on vertical ones.
 */
public class ScrollViewForHorizontal extends ScrollView {
	private float downX, downY;

	public ScrollViewForHorizontal(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The reference point for the moves that follow.
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY)) {
			// A move more sideways than vertical, such as 30px across and 10px down, is left to
			// the children; otherwise ScrollView decides.
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}
}
