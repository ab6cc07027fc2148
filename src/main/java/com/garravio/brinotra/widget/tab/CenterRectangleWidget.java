/*
 * A text label whose background is rebuilt on every setter: a GradientDrawable with a frame and
 * corner radii, filled and coloured by the fill flag. Subclasses change only the corners, through
 * radii(). The constructor calls update(), so an override of radii() runs before the subclass's
 * own fields are set and must not depend on them.
 */
package com.garravio.brinotra.widget.tab;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.garravio.brinotra.R;

/**
 * A middle segment of TabWidget: a framed rectangle, filled while selected. Without its right
 * line the frame's right edge is left out, so that it joins the next segment.
 */
public class CenterRectangleWidget extends TextView {
	private boolean fill, rightLine = true;

	public CenterRectangleWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		int p = (int) (6 * getResources().getDisplayMetrics().density);
		setPadding(p, p, p, p);
		setTextSize(14);
		update();
	}

	/** Corner radii of the frame (top-left, top-right, bottom-right, bottom-left; x and y each). */
	protected float[] radii(float r) {
		// Eight zeros give square corners on every side.
		return new float[8];
	}

	public void setText(String text) {
		super.setText(text);
	}

	public void setViewFill(boolean fill) {
		this.fill = fill;
		update();
	}

	public void setIsRightLine(boolean rightLine) {
		this.rightLine = rightLine;
		update();
	}

	private void update() {
		// Frame width in px is the density truncated but at least 1: a density of 1.5 gives 1, and
		// 3.0 gives 3.
		int stroke = Math.max(1, (int) getResources().getDisplayMetrics().density);
		GradientDrawable d = new GradientDrawable();
		d.setCornerRadii(radii(5 * getResources().getDisplayMetrics().density));
		d.setColor(getResources().getColor(fill ? R.color.tab_select_bg : R.color.tab_unselect_bg));
		d.setStroke(stroke, getResources().getColor(R.color.tab_frame));
		// A negative right inset pushes the drawable's right edge one stroke width past the view's
		// right side, so its right frame line is not shown and the neighbouring segment's left
		// line serves as the border between them.
		setBackgroundDrawable(new InsetDrawable(d, 0, 0, rightLine ? 0 : -stroke, 0));
		setTextColor(getResources().getColor(fill ? R.color.tab_select_text : R.color.tab_unselect_text));
	}
}
