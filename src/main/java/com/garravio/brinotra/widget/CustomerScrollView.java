/*
 * onTouchEvent turns a downward drag at the top of the scroll into stretch calls. Each call raises
 * the image's layout height and shifts the other two views by the same amount. Release or cancel
 * calls stretch(0). All three views are optional and are set by the screen.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * The user centre's scroll view: pulled down at its top, the cover image grows and the views
 * below it (the move view and the base line) follow; on release all spring back.
 */
public class CustomerScrollView extends ScrollView {
	private ImageView imageView;
	private View moveView, baseLine;
	/**
	 * Stays -1 until the first stretch records the image's resting height; later heights are that
	 * value plus the pull.
	 */
	private int imageHeight = -1;
	private float startY = -1;

	public CustomerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public void setMoveView(View moveView) {
		this.moveView = moveView;
	}

	public void setBaseLine(View baseLine) {
		this.baseLine = baseLine;
	}

	private void stretch(int extra) {
		if (imageView == null) {
			return;
		}
		if (imageHeight < 0) {
			imageHeight = imageView.getHeight();
		}
		imageView.getLayoutParams().height = imageHeight + extra;
		imageView.requestLayout();
		for (View v : new View[] { moveView, baseLine }) {
			if (v != null) {
				v.setTranslationY(extra);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (getScrollY() == 0) {
				if (startY < 0) {
					startY = event.getY();
				}
				// Half the finger's travel: 200px below the start gives 100, capped at half the
				// resting height (150 for a 300px image).
				float pull = (event.getY() - startY) / 2;
				if (pull > 0) {
					stretch((int) Math.min(pull, imageHeight < 0 ? pull : imageHeight / 2f));
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (imageHeight >= 0) {
				// Runs only after a stretch has recorded the resting height.
				stretch(0);
			}
			break;
		}
		return super.onTouchEvent(event);
	}
}
