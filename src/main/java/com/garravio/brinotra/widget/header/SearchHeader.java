/*
 * Finds its child views once in the constructor and exposes a setter for each. The two callback
 * interfaces wrap clicks on the search text and on the voice button. The search text and the input
 * field share one text, shown as the content of the first and the hint of the second.
 */
package com.garravio.brinotra.widget.header;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

/**
 * Search bar of the shop, food and search screens (layout search_header): back (new_back, finishes
 * the activity until the screen sets its own listener), a search text (new_text) that opens the
 * search, an input field (new_edit, for the search screen), voice (new_voice) and a right text
 * button (search_right).
 */
public class SearchHeader extends LinearLayout {

	public interface searchClickLinstener {
		void callback();
	}

	public interface voiceClickLinstener {
		void callback();
	}

	private View back, right, line;
	private TextView searchText, rightText;
	private EditText edit;

	public SearchHeader(Context context) {
		this(context, null);
	}

	public SearchHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.search_header, this, true);
		back = findViewById(R.id.new_back);
		searchText = (TextView) findViewById(R.id.new_text);
		edit = (EditText) findViewById(R.id.new_edit);
		right = findViewById(R.id.search_right);
		rightText = (TextView) findViewById(R.id.search_right_text);
		line = findViewById(R.id.header_line);
		// setLeftClickListener replaces this action rather than adding to it; it finishes only
		// when the context is an Activity.
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
	}

	/** The text shown in the search box (and the input field's hint). */
	public void setSearchText(String text) {
		searchText.setText(text);
		edit.setHint(text);
	}

	public String getSearchText() {
		// Returns the displayed search text; what is typed into new_edit is not read here.
		return searchText.getText().toString();
	}

	/**
	 * The listener must be non-null; it gets no arguments, so it reads any text it needs itself.
	 */
	public void setSearchClickListener(final searchClickLinstener listener) {
		searchText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.callback();
			}
		});
	}

	public void setVoiceClickListener(final voiceClickLinstener listener) {
		// The voice button is looked up on each call rather than kept in a field.
		findViewById(R.id.new_voice).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.callback();
			}
		});
	}

	public void setLeftClickListener(OnClickListener l) {
		back.setOnClickListener(l);
	}

	public void setLeftVisibility(int visibility) {
		back.setVisibility(visibility);
	}

	public void setRightClickListener(OnClickListener l) {
		right.setOnClickListener(l);
	}

	public void setRightText(String text) {
		rightText.setText(text);
		// Setting the text also makes the right button visible.
		right.setVisibility(View.VISIBLE);
	}

	public void setRightVisibility(int visibility) {
		right.setVisibility(visibility);
	}

	public void setLineGone() {
		line.setVisibility(View.GONE);
	}
}
