/*
 * Positions are fractions of the view's width, so the check does not depend on screen size.
 * onTouchEvent moves the piece and settles the result on release. onDraw paints the strip, the gap
 * and the piece from the same fractions.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/**
 * Picture check against automated log-ins: a piece is dragged along a strip into its gap, placed
 * at random. The check passes when the piece is released over the gap; a miss puts the piece
 * back. refresh moves the gap and clears the result.
 */
public class ImageVerifyView extends View {
	static final float PIECE = 0.12f;
	static final float TOLERANCE = 0.03f;
	private final Random random = new Random();
	private final Paint paint = new Paint();
	private float gap, piece;
	private boolean result;

	public ImageVerifyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refresh();
	}

	public void refresh() {
		// The gap starts between 0.3 and 0.83, so it is always clear of the piece's start at 0 and
		// ends inside the strip.
		gap = 0.3f + random.nextFloat() * (0.95f - PIECE - 0.3f);
		piece = 0;
		result = false;
		invalidate();
	}

	public boolean getImgVerifyResult() {
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		paint.setColor(0xFFE5E5E5);
		canvas.drawRect(0, 0, w, h, paint);
		paint.setColor(0xFF666666);
		canvas.drawRect(gap * w, h * 0.2f, (gap + PIECE) * w, h * 0.8f, paint);
		paint.setColor(result ? 0xFF4CD964 : 0xFF3299E7);
		canvas.drawRect(piece * w, h * 0.2f, (piece + PIECE) * w, h * 0.8f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getWidth() == 0) {
			return false;
		}
		// Centres the piece under the finger, clamped to the range 0 to 0.88; a touch at x 500 on
		// a 1000px view gives 0.44.
		piece = Math.max(0, Math.min(event.getX() / getWidth() - PIECE / 2, 1 - PIECE));
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// A distance within 0.03 (30px on a 1000px view) counts as a hit.
			result = Math.abs(piece - gap) <= TOLERANCE;
			if (!result) {
				piece = 0;
			}
		}
		// Keeps scrolling parents from taking the drag.
		getParent().requestDisallowInterceptTouchEvent(true);
		invalidate();
		return true;
	}
}
