/*
 * Flows children into rows. onMeasure walks the visible children, measures each one and starts a
 * new row when the next would pass the content width. It then sizes the view to the widest row and
 * the total height of all rows. onLayout repeats the same walk with the measured sizes to place
 * each child, so the two methods must keep the same wrapping rule or children will fall outside
 * the measured height. Children that are GONE take no space.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, left to right, starting a new row when the next child does not
 * fit (tags, seats, showtimes). Spacing between children and between rows is in pixels.
 */
public class AutoNewlineView extends ViewGroup {
	/**
	 * Gaps in pixels, added after every child in a row and after every row except the last.
	 */
	private int horizontalSpacing, verticalSpacing;

	public AutoNewlineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The XML constructor sets both gaps to 5dp converted to pixels; the other constructor
		// uses its pixel values as given.
		int s = (int) (5 * context.getResources().getDisplayMetrics().density);
		horizontalSpacing = s;
		verticalSpacing = s;
	}

	public AutoNewlineView(Context context, int horizontalSpacing, int verticalSpacing) {
		super(context);
		this.horizontalSpacing = horizontalSpacing;
		this.verticalSpacing = verticalSpacing;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An unbounded width never wraps; otherwise a row may use the spec width minus the
		// horizontal padding.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// Wrapping only when x > 0 gives a child wider than the row a row of its own, with no
			// empty row before it. Example with maxWidth 100, spacing 10 and widths 40, 40, 30: x
			// goes 0, 50, 100, and the third child wraps since 100 + 30 > 100.
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth() + horizontalSpacing;
			width = Math.max(width, x - horizontalSpacing);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// This is the right limit in view coordinates; with x starting at the left padding it
		// gives the same content width as onMeasure.
		int maxWidth = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxWidth) {
				x = getPaddingLeft();
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + horizontalSpacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
	}
}
