/*
 * Reuses its parent's labelled row and only switches the inner field to numeric input.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.garravio.brinotra.R;
import com.garravio.brinotra.user.util.EditTextByDataView;

/** A labelled input row of the card form that takes digits only (a phone number, an ID). */
public class EditTextNumberByDataView extends EditTextByDataView {

	public EditTextNumberByDataView(Context context, AttributeSet attrs) {
		// The parent constructor inflates the row, so the values field can only be found after it
		// has run.
		super(context, attrs);
		((EditText) findViewById(R.id.values)).setInputType(InputType.TYPE_CLASS_NUMBER);
	}
}
