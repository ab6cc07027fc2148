/*
 * Adds nothing of its own: the constructor passes the context and JSON rows straight to
 * MultipleChoiceAdapter, so all row behaviour comes from the parent.
 */
package com.garravio.brinotra.user.util;

import android.content.Context;

import org.json.JSONArray;

/**
 * Rows of the pull-down single choice: the same rows as the multiple choice, the chosen one
 * (its "s" is 1) marked.
 */
public class RadioButtonPullDownAdapter extends MultipleChoiceAdapter {

	public RadioButtonPullDownAdapter(Context context, JSONArray jsonArray) {
		super(context, jsonArray);
	}
}
