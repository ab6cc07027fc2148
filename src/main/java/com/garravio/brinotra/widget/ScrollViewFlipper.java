/*
 * All touches go to one GestureDetector. A tap reports the page shown; a mostly horizontal fling
 * changes the page and then reports the new one.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

/**
 * The home banner: a swipe shows the next (leftwards) or the previous page and reports the page
 * now shown through itemTouch; a tap reports the page shown through itemClick.
 */
public class ScrollViewFlipper extends ViewFlipper {

	public interface IScrollViewFlipperListener {
		void itemTouch(int i);

		void itemClick(int i);
	}

	private IScrollViewFlipperListener listener;
	private final GestureDetector detector;

	public ScrollViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Accepting the down event is what lets the detector see the rest of the gesture.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (listener != null) {
					listener.itemClick(getDisplayedChild());
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// No flip without a start event, with fewer than two pages, or when the fling is
				// more vertical than horizontal.
				if (e1 == null || getChildCount() < 2 || Math.abs(velocityX) < Math.abs(velocityY)) {
					return false;
				}
				if (e2.getX() < e1.getX()) {
					showNext();
				} else {
					showPrevious();
				}
				if (listener != null) {
					listener.itemTouch(getDisplayedChild());
				}
				return true;
			}
		});
	}

	public void setTouchAndClickListener(IScrollViewFlipperListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Keeps a scrolling parent from taking the swipe.
		getParent().requestDisallowInterceptTouchEvent(true);
		// The event counts as consumed only when the detector handles it.
		return detector.onTouchEvent(event);
	}
}
