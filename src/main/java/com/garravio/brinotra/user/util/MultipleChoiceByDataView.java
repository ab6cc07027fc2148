/*
 * A labelled form row that inflates its own layout, adds it as its only child, and lets callers
 * set a hint, an optional label and a value, then read the value back. Both hint setters also
 * choose between two looks: left-aligned text on a rounded grey box, or right-aligned text with a
 * divider line shown. setHintRequired also marks the row as required, and getMultipleChoiceText
 * then refuses an empty value.
 */
package com.garravio.brinotra.user.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

public class MultipleChoiceByDataView extends LinearLayout {

	private TextView name, values;
	
	private RelativeLayout rel;
	
	/**
	 * Set only by setHintRequired and never cleared, so once a row is required it stays required.
	 */
	private boolean isRequired = false;
	
	private View view = null;
	
	private View line;
	
	public MultipleChoiceByDataView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflated with a null parent, so the root layout params in the layout file are not
		// applied; the tree is attached by addView at the end of the constructor.
		view = LayoutInflater.from(context).inflate(R.layout.multiple_choice_by_data, null);
		
		name = (TextView) view.findViewById(R.id.name);
		// The label stays hidden until setName makes it visible.
		name.setVisibility(View.GONE);
		
		values = (TextView) view.findViewById(R.id.values);
		
		rel = (RelativeLayout) view.findViewById(R.id.rel);
		
		line = view.findViewById(R.id.line);
		
		this.addView(view);
	}
	
	public void setHintText(String hintStr, boolean isRegister) {
		values.setHint(hintStr);
		
		if(isRegister) {
			
			values.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);  
			rel.setBackgroundResource(R.drawable.gray_box_radius_2);
		} else {
			values.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.RIGHT);  
			line.setVisibility(View.VISIBLE);
		}
	}
	
	public void setHintRequired(String hintStr, boolean isRegister) {
		isRequired = true;
		
		values.setHint(hintStr);
		if(isRegister) {
			
			values.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);  
			rel.setBackgroundResource(R.drawable.gray_box_radius_2);
		} else {
			values.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.RIGHT);  
			line.setVisibility(View.VISIBLE);
		}
		
		
	}
	
	public void setName(String str) {
		name.setVisibility(View.VISIBLE);
		name.setText(str);
	}
	
	public void setValues(String str) {
		values.setText(str);
	}
	
	public String getMultipleChoiceText() {
		
		String str = "";
		
		// When the field is required and has no text, focus moves to it, an error is shown on it
		// and the empty string is returned. An optional field returns its text even when that text
		// is empty.
		if (isRequired && TextUtils.isEmpty(values.getText())) {
			values.requestFocus();			
			values.setError("不能为空");

		} else {			
			str = values.getText().toString();
		}
		
		return str;
	}
	
	public boolean isRequired() {
		return this.isRequired;
	}
}
