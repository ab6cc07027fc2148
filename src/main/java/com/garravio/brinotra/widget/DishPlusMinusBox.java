/*
 * Inflates its layout and keeps the three views. It holds no count of its own, so the caller sets
 * the number and switches the minus side on and off as its count changes.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

/**
 * A dish's "－ count ＋" box in the menu (layout dish_plus_minus_box). The minus button and the
 * count hide while none is ordered.
 */
public class DishPlusMinusBox extends LinearLayout {
	private View minus, plus;
	private TextView number;

	public DishPlusMinusBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.dish_plus_minus_box, this, true);
		minus = findViewById(R.id.dish_minus);
		plus = findViewById(R.id.dish_plus);
		number = (TextView) findViewById(R.id.dish_number);
	}

	public void setTextValue(int value) {
		// Only changes the text; visibility is left to the two methods below.
		number.setText(String.valueOf(value));
	}

	public void setMinusButtonGONE() {
		// Hides the minus button and the count together, leaving only plus.
		minus.setVisibility(View.GONE);
		number.setVisibility(View.GONE);
	}

	public void setMinusButtonVisib() {
		minus.setVisibility(View.VISIBLE);
		number.setVisibility(View.VISIBLE);
	}

	public void setMinusClickListener(OnClickListener l) {
		minus.setOnClickListener(l);
	}

	public void setPlusClickListener(OnClickListener l) {
		plus.setOnClickListener(l);
	}
}
