/*
 * The row scrolls itself sideways, with scrollX running from 0 (closed) up to the holder's width
 * (open). onInterceptTouchEvent and onTouchEvent share downX, downY, lastX and sliding. Whichever
 * of them first sees a drag past the touch slop that is more horizontal than vertical starts the
 * slide. onTouchEvent then follows the finger and snaps on release, and taps that this view
 * receives are passed on as item clicks of its list.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;

/**
 * A list row that slides left to uncover its delete control (id holder, layout slide_view). The
 * listener hears when a slide starts and whether it ended open or closed.
 */
public class SlideView extends LinearLayout {

	public interface OnSlideListener {
		int SLIDE_STATUS_OFF = 0;
		int SLIDE_STATUS_START_SCROLL = 1;
		int SLIDE_STATUS_ON = 2;

		void onSlide(View view, int status);
	}

	private FrameLayout content;
	private View holder;
	private OnSlideListener onSlideListener;
	/**
	 * lastX is the finger's x at the previous move, so each move scrolls by the change since then.
	 */
	private float downX, downY, lastX;
	private boolean sliding;
	private final int touchSlop;

	public SlideView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.slide_view, this, true);
		content = (FrameLayout) findViewById(R.id.view_content);
		holder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		content.addView(view);
	}

	public void setOnSlideListener(OnSlideListener listener) {
		onSlideListener = listener;
	}

	/** Closes the row. */
	public void shrink() {
		// Closes without notifying the listener.
		scrollTo(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The content takes the row's width, so the delete control starts out of sight.
		content.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = lastX = event.getX();
			downY = event.getY();
			sliding = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !sliding
				&& Math.abs(event.getX() - downX) > touchSlop
				&& Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY)) {
			startSlide(event.getX());
		}
		// While sliding, the row takes the gesture away from its children.
		return sliding;
	}

	private void startSlide(float x) {
		sliding = true;
		lastX = x;
		// Stops the list from scrolling while the row slides.
		getParent().requestDisallowInterceptTouchEvent(true);
		if (onSlideListener != null) {
			onSlideListener.onSlide(this, OnSlideListener.SLIDE_STATUS_START_SCROLL);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = event.getY();
			// No child took the down event; accepting it brings the rest of the gesture here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!sliding) {
				if (Math.abs(event.getX() - downX) <= touchSlop
						|| Math.abs(event.getX() - downX) <= Math.abs(event.getY() - downY)) {
					return true;
				}
				startSlide(event.getX());
			}
			// A move to the left grows scrollX and uncovers the holder: scrollX 20, lastX 300 and
			// x 280 give 40, which is then clamped to between 0 and the holder's width.
			int x = getScrollX() + (int) (lastX - event.getX());
			scrollTo(Math.max(0, Math.min(x, holder.getWidth())), 0);
			lastX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!sliding) {
				// A tap: the row took the touch, so it hands the click to its list.
				if (event.getAction() == MotionEvent.ACTION_UP && getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) getParent();
					// Uses the row's position in the list, so the list's item click listener hears
					// the tap.
					int position = list.getPositionForView(this);
					list.performItemClick(this, position, list.getItemIdAtPosition(position));
				}
				return true;
			}
			sliding = false;
			// Snaps open past half the holder: with a 160px holder, a scrollX of 90 opens and 80
			// closes.
			boolean open = holder.getWidth() > 0 && getScrollX() > holder.getWidth() / 2;
			scrollTo(open ? holder.getWidth() : 0, 0);
			if (onSlideListener != null) {
				onSlideListener.onSlide(this, open ? OnSlideListener.SLIDE_STATUS_ON : OnSlideListener.SLIDE_STATUS_OFF);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
