/*
 * Both setText overloads end in the array form. It appends each segment to one builder and spans
 * that segment's range with its size and colour, then shows the result.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text made of segments, each in its own colour and size (for example "当前积分: " grey, the
 * points red). Sizes and colours are resource ids (R.dimen, R.color) at the same index as the
 * text they style.
 */
public class RichTextView extends TextView {

	public RichTextView(Context context) {
		super(context);
	}

	public RichTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** All segments in one size. */
	public void setText(int sizeId, String[] texts, int[] colorIds) {
		// Repeats the one size id so the array form can be used.
		int[] sizeIds = new int[texts.length];
		java.util.Arrays.fill(sizeIds, sizeId);
		setText(texts, sizeIds, colorIds);
	}

	public void setText(String[] texts, int[] sizeIds, int[] colorIds) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		// sizeIds and colorIds need at least texts.length entries.
		for (int i = 0; i < texts.length; i++) {
			int start = sb.length();
			// A null segment adds nothing, so its spans cover an empty range.
			sb.append(texts[i] == null ? "" : texts[i]);
			int size = getResources().getDimensionPixelSize(sizeIds[i]);
			// Exclusive at both ends, so text inserted at a segment's edge is not styled by that
			// segment.
			sb.setSpan(new AbsoluteSizeSpan(size), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(new ForegroundColorSpan(getResources().getColor(colorIds[i])), start, sb.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(sb);
	}
}
