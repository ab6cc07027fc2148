/*
 * Shows one label-and-value row whose value can be marked required and is read back with a check.
 * The label stays hidden until setName gives it text.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

public class TextViewByDataView extends LinearLayout {

	private TextView name;
	private TextView values;
	private RelativeLayout rel;
	private View line;
	private boolean isRequired = false;
	private int minlen = 0;
	private int maxlen = 0;
	private View view = null;

	public TextViewByDataView(Context context, AttributeSet attrs) {
		super(context, attrs);

		view = LayoutInflater.from(context).inflate(R.layout.text_view_by_data,
				null);
		name = (TextView) view.findViewById(R.id.name);
		name.setVisibility(View.GONE);
		values = (TextView) view.findViewById(R.id.values);
		rel = (RelativeLayout) view.findViewById(R.id.rel);
		line = view.findViewById(R.id.line);

		addView(view);
	}

	/**
	 * Edit style left-aligns the value inside a grey rounded box. The other style right-aligns it
	 * and shows the divider line. Neither branch undoes the other's background or line.
	 */
	public void setHintText(String txt ,boolean isEDITStyle) {
		values.setHint(txt);
		if(isEDITStyle){
			values.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			rel.setBackgroundResource(R.drawable.gray_box_radius_2);
		}else {
			values.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			line.setVisibility(View.VISIBLE);
		}
	}
	
	public void setHintRequired(String txt,boolean isEDITStyle) {
		// Once set, the flag stays true; setHintText does not clear it.
		isRequired = true;
		values.setHint(txt);
		if(isEDITStyle){
			values.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			rel.setBackgroundResource(R.drawable.gray_box_radius_2);
		}else {
			values.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			line.setVisibility(View.VISIBLE);
		}
	}

	public void setValues(String txt) {
		values.setText(txt);
	}

	public void setName(String txt) {
		name.setVisibility(View.VISIBLE);
		name.setText(txt);
	}
	
	public void setSingleLine(boolean flag) {
		values.setSingleLine(flag);

	}
	
	public String getTextStr() {
		// A required empty value gets focus and an inline error, and the method returns "".
		// Optional values are returned as typed, whether empty or not.
		String backStr = "";

		/* 空值则返回默认值 */
		if (isRequired && TextUtils.isEmpty(values.getText())) {
			values.requestFocus();
			values.setError("不能为空");
		} else {
			backStr = values.getText().toString();
		}

		return backStr;
	}

	public boolean isRequired() {
		return isRequired;
	}
}
