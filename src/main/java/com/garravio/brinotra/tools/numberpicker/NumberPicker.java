/*
 * Every setter keeps value clamped to [minValue, maxValue]. The view draws three rows centred on
 * its middle and turns touch input into step calls, and only step tells the listener. Row height
 * is the distance between the dividers, so measuring, drawing and hit-testing all share that one
 * length. The touch state (downY, dragged, pressedRow) lasts only from a down event to its up or
 * cancel.
 */
package com.garravio.brinotra.tools.numberpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garravio.brinotra.R;

/**
 * Picks a whole number between a minimum and a maximum: it shows the value with its neighbours
 * above and below, between two selection dividers. Dragging by a row's height, or tapping the
 * row above or below, steps the value, and the listener hears each step the user makes. The
 * NumberPicker_* attributes give its colours, text sizes, dividers, pressed-row drawable and
 * size limits.
 */
public class NumberPicker extends View {

	/** Hears the value change that the user makes. */
	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	private int minValue;
	private int maxValue;
	private int value;
	private OnValueChangeListener listener;

	private final int solidColor;
	private final Drawable selectionDivider;
	private final int selectionDividerHeight;
	private final int selectionDividersDistance;
	private final Drawable pressedDrawable;
	private final int minHeight, maxHeight, minWidth, maxWidth;
	private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private float downY;
	private boolean dragged;
	/**
	 * Holds -1, 0 or 1 from rowAt: the row under the finger at ACTION_DOWN. It is drawn with
	 * pressedDrawable when not 0 and is cleared on a drag, an up or a cancel.
	 */
	private int pressedRow;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
		solidColor = a.getColor(R.styleable.NumberPicker_solidColor, Color.TRANSPARENT);
		selectionDivider = a.getDrawable(R.styleable.NumberPicker_selectionDivider);
		// The defaults are scaled by density: at density 2 the divider is 4 px and the row is 96
		// px.
		selectionDividerHeight = a.getDimensionPixelSize(R.styleable.NumberPicker_selectionDividerHeight, (int) (2 * density));
		selectionDividersDistance = a.getDimensionPixelSize(R.styleable.NumberPicker_selectionDividersDistance, (int) (48 * density));
		pressedDrawable = a.getDrawable(R.styleable.NumberPicker_virtualButtonPressedDrawable);
		// -1 means no minimum height, and for maxWidth it means no maximum width; onMeasure
		// applies maxWidth only when it is above 0.
		minHeight = a.getDimensionPixelSize(R.styleable.NumberPicker_internalMinHeight, -1);
		maxHeight = a.getDimensionPixelSize(R.styleable.NumberPicker_internalMaxHeight, (int) (180 * density));
		minWidth = a.getDimensionPixelSize(R.styleable.NumberPicker_internalMinWidth, (int) (64 * density));
		maxWidth = a.getDimensionPixelSize(R.styleable.NumberPicker_internalMaxWidth, -1);
		normalPaint.setColor(a.getColor(R.styleable.NumberPicker_normalTextColor, Color.GRAY));
		normalPaint.setTextSize(a.getDimension(R.styleable.NumberPicker_normalTextSize, 16 * density));
		selectedPaint.setColor(a.getColor(R.styleable.NumberPicker_selecredTextColor, Color.BLACK));
		selectedPaint.setTextSize(a.getDimension(R.styleable.NumberPicker_selecredTextSize, 20 * density));
		a.recycle();
		// Centre alignment makes the x given to drawText the middle of the text, which is why
		// onDraw passes w / 2.
		normalPaint.setTextAlign(Paint.Align.CENTER);
		selectedPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Raising the minimum above the maximum pulls the maximum up with it, and then the current
	 * value is clamped again. For example, range 0..5 with value 2 and setMinValue(8) gives range
	 * 8..8 and value 8.
	 */
	public void setMinValue(int minValue) {
		this.minValue = minValue;
		if (maxValue < minValue) {
			maxValue = minValue;
		}
		setValue(value);
	}

	/**
	 * Mirrors setMinValue: setMaxValue(3) on range 5..9 gives range 3..3 and value 3.
	 */
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		if (minValue > maxValue) {
			minValue = maxValue;
		}
		setValue(value);
	}

	/** Sets the value, kept within the range; the listener is not told. */
	public void setValue(int value) {
		this.value = Math.max(minValue, Math.min(maxValue, value));
		invalidate();
	}

	public int getValue() {
		return value;
	}

	public void setOnValueChangedListener(OnValueChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Clamps first, then notifies only if the value really moved; at maxValue, a further step(1)
	 * is silent.
	 */
	private void step(int by) {
		int old = value;
		setValue(value + by);
		if (value != old && listener != null) {
			listener.onValueChange(this, old, value);
		}
	}

	/**
	 * One row is exactly the gap between the dividers, so the selected text sits between them.
	 */
	private int rowHeight() {
		return selectionDividersDistance;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is at least minWidth (64dp by default) and at most maxWidth when one was set.
		int width = Math.max(minWidth, getSuggestedMinimumWidth());
		if (maxWidth > 0) {
			width = Math.min(width, maxWidth);
		}
		// The height is three rows unless minHeight asks for more, capped by maxHeight. At density
		// 2 with the defaults, min(360, max(288, -1)) = 288 px. resolveSize then applies the
		// parent's spec.
		int height = Math.min(maxHeight, Math.max(3 * rowHeight(), minHeight));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(solidColor);
		int w = getWidth();
		int mid = getHeight() / 2;
		int row = rowHeight();
		// Row -1 sits one row above the middle band. With height 288 and row 96, mid is 144 and
		// the band spans 96..192, so the pressed upper row spans 0..96.
		if (pressedDrawable != null && pressedRow != 0) {
			int top = mid - row / 2 + pressedRow * row;
			pressedDrawable.setBounds(0, top, w, top + row);
			pressedDrawable.draw(canvas);
		}
		for (int i = -1; i <= 1; i++) {
			int v = value + i;
			// Neighbours outside the range are left out, so at minValue the upper row is blank.
			if (v < minValue || v > maxValue) {
				continue;
			}
			Paint paint = i == 0 ? selectedPaint : normalPaint;
			// Subtracting half of descent plus ascent centres the glyphs vertically on the row's
			// middle. Ascent is negative, so the baseline moves down.
			float baseline = mid + i * row - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(String.valueOf(v), w / 2f, baseline, paint);
		}
		if (selectionDivider != null) {
			// The top divider ends exactly at the band's upper edge and the bottom one starts at
			// its lower edge, so neither covers the selected text. With mid 144, row 96 and
			// divider height 4, they span 92..96 and 192..196.
			int top = mid - row / 2 - selectionDividerHeight;
			selectionDivider.setBounds(0, top, w, top + selectionDividerHeight);
			selectionDivider.draw(canvas);
			int bottom = mid + row / 2;
			selectionDivider.setBounds(0, bottom, w, bottom + selectionDividerHeight);
			selectionDivider.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		int row = rowHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			dragged = false;
			pressedRow = rowAt(event.getY());
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			// Nothing happens until the finger has moved a full row away from downY.
			if (Math.abs(dy) >= row) {
				dragged = true;
				pressedRow = 0;
				// Truncates toward zero. Moving down (positive dy) lowers the value and moving up
				// raises it. With row 96, a dy of -250 gives steps -2, so the value rises by 2 and
				// downY moves by -192; the leftover -58 counts toward the next step.
				int steps = (int) (dy / row);
				step(-steps);
				downY += steps * row;
			}
			return true;
		case MotionEvent.ACTION_UP:
			// A tap on the upper or lower row steps by -1 or 1. A drag of one full row or more
			// cancels the tap, and a tap on the middle row does nothing.
			if (!dragged && pressedRow != 0) {
				step(pressedRow);
			}
			pressedRow = 0;
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			pressedRow = 0;
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/** -1 for the row above the selection, 1 below, 0 the selection. */
	private int rowAt(float y) {
		// Half a row either side of the middle counts as the selection. With height 288 and row
		// 96, a y below 96 gives -1 and a y above 192 gives 1.
		float fromMid = y - getHeight() / 2f;
		if (fromMid < -rowHeight() / 2f) {
			return -1;
		}
		return fromMid > rowHeight() / 2f ? 1 : 0;
	}
}
