/*
 * setIsError swaps the hint colour between red and the colour saved at construction. The text
 * watcher undoes the mark on the first edit after it is set.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input field that CheckParams marks as wrong (setIsError, with setError's message): the hint
 * turns red until the user types again, which clears the mark and the message.
 */
public class MyEditText extends EditText {
	private static final int ERROR_COLOR = 0xFFDF380F;
	private int hintColor;
	private boolean isError;

	public MyEditText(Context context) {
		this(context, null);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		// editTextStyle is the default style EditText uses, so the field looks like a plain
		// EditText.
		super(context, attrs, android.R.attr.editTextStyle);
		// Saved before any error mark is applied, so setIsError(false) can restore it.
		hintColor = getCurrentHintTextColor();
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Acts only while marked, so normal typing leaves the hint colour and any error
				// alone.
				if (isError) {
					setIsError(false);
					setError(null);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void setIsError(boolean isError) {
		this.isError = isError;
		setHintTextColor(isError ? ERROR_COLOR : hintColor);
	}
}
