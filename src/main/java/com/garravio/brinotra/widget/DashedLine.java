/*
 * Sets up its paint once in the constructor and draws one line through the vertical centre on each
 * draw.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A grey dashed horizontal line across the view. */
public class DashedLine extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DashedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = context.getResources().getDisplayMetrics().density;
		paint.setColor(0xFFCCCCCC);
		// The line is at least 1px thick so it still shows on low-density screens; dashes are 4dp
		// long with 3dp gaps.
		paint.setStrokeWidth(Math.max(1, d));
		paint.setPathEffect(new DashPathEffect(new float[] { 4 * d, 3 * d }, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		canvas.drawLine(0, y, getWidth(), y, paint);
	}
}
