/*
 * Draws the check box itself as a rounded track with a round knob, and sizes itself to 50 by 28 dp
 * unless the parent's measure specs force other sizes. Every draw reads isChecked and isEnabled
 * again, so toggling needs no state of its own, only a redraw.
 */
package com.garravio.brinotra.widget.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * An on/off switch (a check box drawn as a track with a knob): green with the knob right when
 * on, grey with the knob left when off, faded while disabled.
 */
public class SwitchButton extends CheckBox {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Removing both drawables leaves onDraw as the only painting, so no check mark or default
		// background shows under the track.
		setButtonDrawable(null);
		setBackgroundDrawable(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec), resolveSize((int) (28 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// r is half the height, so the track's ends are semicircles and the knob, of radius r - 2,
		// sits 2 px inside them; a 28 px height gives r = 14 and a knob of radius 12.
		float h = getHeight(), w = getWidth(), r = h / 2;
		paint.setAlpha(255);
		paint.setColor(isChecked() ? 0xFF4CD964 : 0xFFCCCCCC);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(isChecked() ? w - r : r, r, r - 2, paint);
		if (!isEnabled()) {
			paint.setColor(0x80FFFFFF);
			canvas.drawRoundRect(rect, r, r, paint);
		}
	}
}
