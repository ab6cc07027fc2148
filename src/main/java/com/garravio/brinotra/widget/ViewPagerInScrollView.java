/*
 * Only dispatchTouchEvent differs from a plain pager, so paging, adapters and listeners work as in
 * ViewPager.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A photo pager inside a scroll view: while touched it keeps the scroll view from taking the drag. */
public class ViewPagerInScrollView extends ViewPager {

	public ViewPagerInScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Sent again on every event because a parent resets this flag at each new ACTION_DOWN;
		// ViewGroup also passes the request up to its own parents.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(event);
	}
}
