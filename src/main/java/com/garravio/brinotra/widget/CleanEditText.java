/*
 * Inflates its layout into itself and drives the clear button from two places: the text watcher on
 * every edit and setEnabled on a state change. Both show the button only when the field has text
 * and is enabled. The other methods pass through to the inner EditText.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;

/**
 * An input field with a clear button (id clean, layout clean_edit) that shows while there is
 * text and empties the field. Its hint comes from android:hint.
 */
public class CleanEditText extends LinearLayout {
	private EditText edit;
	private View clean;

	public CleanEditText(Context context) {
		this(context, null);
	}

	public CleanEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.clean_edit, this, true);
		edit = (EditText) findViewById(R.id.clean_edit_text);
		clean = findViewById(R.id.clean);
		// Only android:hint is requested, so index 0 is the hint; the TypedArray must be recycled
		// after use.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.hint });
		edit.setHint(a.getText(0));
		a.recycle();
		clean.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher, which then hides the button.
				edit.setText("");
			}
		});
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				clean.setVisibility(s.length() > 0 && edit.isEnabled() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void setText(CharSequence text) {
		edit.setText(text);
	}

	public Editable getText() {
		return edit.getText();
	}

	/** Listens to taps on the field itself (for a field that is chosen elsewhere, not typed). */
	public void setCleanOnClickListener(OnClickListener l) {
		// The listener goes on the inner EditText, not on this layout, because the EditText
		// receives the taps.
		edit.setOnClickListener(l);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		edit.setEnabled(enabled);
		// The watcher runs only on edits, so the button's visibility is refreshed here as well.
		clean.setVisibility(enabled && edit.length() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setFocusable(boolean focusable) {
		super.setFocusable(focusable);
		edit.setFocusable(focusable);
	}
}
