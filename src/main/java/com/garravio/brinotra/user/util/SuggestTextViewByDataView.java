/*
 * A labelled text row built from the suggest_text_view_by_data layout, which it inflates and adds
 * as its only child. It keeps the label hidden until a name is set. The hint setters choose
 * between left-aligned text on a grey rounded box and right-aligned text with a divider. Values
 * can be read in two ways: getValues returns the raw text, and getTextStr applies the required
 * check set by setHintRequired.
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

public class SuggestTextViewByDataView extends LinearLayout {

	private TextView name, values;
	
	private boolean isRequired = false;
	
	private Context context;
	
	private View view = null;
	
	private RelativeLayout rel;
	
	private View line;
	
	public SuggestTextViewByDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		// Inflated without a parent, so the layout root's params are dropped; addView attaches the
		// tree below.
		view = LayoutInflater.from(context).inflate(R.layout.suggest_text_view_by_data, null);
		
		name = (TextView) view.findViewById(R.id.name);
		values = (TextView) view.findViewById(R.id.values);
		rel = (RelativeLayout) view.findViewById(R.id.rel);
		
		// The label remains hidden until setName runs.
		name.setVisibility(View.GONE);
		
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
			line = view.findViewById(R.id.line);
			line.setVisibility(View.VISIBLE);
		}
	}
	
	public void setHintRequired(String hintStr, boolean isRegister) {
		// Once set, the required flag stays true for the life of the view.
		isRequired = true;
		values.setHint(hintStr);
		
		if(isRegister) {
			
			values.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);  
			rel.setBackgroundResource(R.drawable.gray_box_radius_2);
		} else {
			values.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.RIGHT);  
			line = view.findViewById(R.id.line);
			line.setVisibility(View.VISIBLE);
		}
	}
	
	public void setValues(String str) {
		values.setText(str);
	}
	
	public void setName(String str) {
		name.setVisibility(View.VISIBLE);
		name.setText(str);
	}
	/**
	 * Returns the raw text with no required check, even when the row is required and empty.
	 */
	public String getValues() {
		return values.getText().toString();		
	}
	
	public String getTextStr() {
		
		String str = "";
		
		// When the row is required and empty, focus and an error marker go to the field and the
		// empty string is returned; otherwise its text is returned.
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
