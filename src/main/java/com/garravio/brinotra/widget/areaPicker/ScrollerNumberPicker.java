/*
 * State is the selected index plus the pixel offset by which the finger has moved the wheel away
 * from it. onDraw places every text from these two values, and onTouchEvent shifts the index each
 * time the offset passes half a row. Rows are 40dp tall, and five of them make the preferred
 * height. setData and setDefault reset the offset and clamp the index, so callers may pass any
 * index.
 */
package com.garravio.brinotra.widget.areaPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A wheel of texts: the selected one sits in the middle between two lines. Dragging turns the
 * wheel (the listener hears each text passing the middle through selecting); on release it
 * settles on the text in the middle and reports it through endSelect.
 */
public class ScrollerNumberPicker extends View {

	public interface OnSelectListener {
		void endSelect(int id, String text);

		void selecting(int id, String text);
	}

	private static final int SHOWN = 5;
	private ArrayList<String> data = new ArrayList<String>();
	private int selected;
	private float offset, lastY;
	/**
	 * Row height in pixels, 40dp; for example 80 at density 2.
	 */
	private final float unit;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSelectListener listener;

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		unit = 40 * context.getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(ArrayList<String> data) {
		this.data = data == null ? new ArrayList<String>() : data;
		setDefault(0);
	}

	public void setDefault(int index) {
		// Clamped to the data; with empty data min gives -1 and max lifts it back to 0.
		selected = Math.max(0, Math.min(index, data.size() - 1));
		offset = 0;
		invalidate();
	}

	public int getSelected() {
		return selected;
	}

	public String getSelectedText() {
		return data.isEmpty() ? "" : data.get(selected);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Preferred height is five rows, for example 400px at density 2; resolveSize lets an exact
		// or tighter limit from the parent win.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (SHOWN * unit), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getHeight() / 2f;
		paint.setColor(0xFFDCDCDC);
		// The lines lie half a row above and below the center and frame the selected row.
		canvas.drawLine(0, center - unit / 2, getWidth(), center - unit / 2, paint);
		canvas.drawLine(0, center + unit / 2, getWidth(), center + unit / 2, paint);
		for (int i = 0; i < data.size(); i++) {
			// Row i sits (i - selected) rows from the center, moved by the drag offset.
			float y = center + (i - selected) * unit + offset;
			// Rows lying more than a row outside the view are not drawn.
			if (y < -unit || y > getHeight() + unit) {
				continue;
			}
			paint.setColor(i == selected ? 0xFFE50159 : 0xFF999999);
			paint.setTextSize(unit * (i == selected ? 0.45f : 0.38f));
			// The baseline is lowered by a third of the text size so the glyphs sit around y
			// instead of above it.
			canvas.drawText(data.get(i), getWidth() / 2f, y + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps a scrolling parent from taking the vertical drag; returning true claims the
			// rest of the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			int before = selected;
			// Each half row of offset moves one row. With unit 40, an offset of 50 steps selected
			// up by one and leaves 10; at index 0 the offset is clamped to 20 instead.
			while (offset > unit / 2 && selected > 0) {
				selected--;
				offset -= unit;
			}
			while (offset < -unit / 2 && selected < data.size() - 1) {
				selected++;
				offset += unit;
			}
			offset = Math.max(-unit / 2, Math.min(offset, unit / 2));
			// selecting fires once per move with the final index, even when several rows passed in
			// that move.
			if (selected != before && listener != null) {
				listener.selecting(selected, getSelectedText());
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps to the row in the middle; endSelect fires on every release, even when the
			// index did not change.
			offset = 0;
			invalidate();
			if (listener != null && !data.isEmpty()) {
				listener.endSelect(selected, getSelectedText());
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
