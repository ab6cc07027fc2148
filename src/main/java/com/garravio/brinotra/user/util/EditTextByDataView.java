/*
 * Wraps the edit_text_by_data layout as an input row made of an optional label, an EditText and a
 * styled container. setHintText and setHintRequired set the hint and choose between two styles.
 * setHintRequired also makes getTextStr reject empty input, flagging the field instead of
 * returning its text.
 */
package com.garravio.brinotra.user.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

public class EditTextByDataView extends LinearLayout {
	private TextView name;
	private EditText values;
	/**
	 * Set only by setHintRequired; nothing here clears it.
	 */
	private boolean isRequired = false;
	private int minlen = 0;
	private int maxlen = 0;
	private View view = null;
	private RelativeLayout rel;
	private View line;

	public EditTextByDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with a null root drops the layout's own root params; addView then applies
		// default LinearLayout params.
		view = LayoutInflater.from(context).inflate(R.layout.edit_text_by_data,
				null);
		name = (TextView) view.findViewById(R.id.name);
		// The label stays hidden until setName shows it.
		name.setVisibility(View.GONE);
		values = (EditText) view.findViewById(R.id.values);
		rel = (RelativeLayout) view.findViewById(R.id.rel);
		line = view.findViewById(R.id.line);
		addView(view);
	}

	/**
	 * 功能：设置hint文字
	 * 
	 * @param hintStr
	 */
	public void setHintText(String hintStr, boolean isRegister) {
		values.setHint(hintStr);
		// Register style gives left-aligned text in a rounded gray box; the other style gives
		// right-aligned text with the divider line shown.
		if (isRegister) {
			values.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			rel.setBackgroundResource(R.drawable.gray_box_radius_2);
		} else {
			values.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			line.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 功能：设置hint文字否为必需的
	 * 
	 * @param hintStr
	 */
	public void setHintRequired(String hintStr, boolean isRegister) {
		isRequired = true;
		values.setHint(hintStr);
		if (isRegister) {
			values.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			rel.setBackgroundResource(R.drawable.gray_box_radius_2);
		} else {
			values.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			line.setVisibility(View.VISIBLE);
		}
	}

	public void setValues(String str) {
		values.setText(str);
		// Puts the cursor after the last character, e.g. at 5 for "hello"; null or empty text
		// skips this.
		if (!TextUtils.isEmpty(str))
			values.setSelection(str.length());
	}

	public void setName(String str) {
		name.setVisibility(View.VISIBLE);
		name.setText(str);
	}

	// 设置是否可输入
	public void setValuesEnabled(boolean isEnabled) {
		values.setEnabled(isEnabled);
	}

	public void setSingleLine(boolean isLine) {
		values.setSingleLine(isLine);
	}

	public String getTextStr() {
		String str = "";
		// A required empty field yields "" while focusing the field and showing an error, so an
		// empty result alone does not tell callers which case occurred.
		if (isRequired && TextUtils.isEmpty(values.getText())) {
			values.requestFocus();
			values.setError("不能为空");
		} else {
			str = values.getText().toString();
		}

		return str;

	}

	public boolean isRequired() {
		return isRequired;
	}

}
