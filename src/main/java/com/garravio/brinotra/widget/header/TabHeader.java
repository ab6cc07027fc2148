/*
 * Holds one TabWidget built in code and placed in tab_header_lin, and switches between it and a
 * plain title. initTab shows the tabs and hides the title, and initText does the reverse, so the
 * last init call decides which one is seen. setTabSelect and the tab listener pass straight
 * through to the widget.
 */
package com.garravio.brinotra.widget.header;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.TabWidget;

/**
 * Title bar with tabs in the middle (layout tab_header): back (tab_header_back, finishes the
 * activity until the screen sets its own listener) and a TabWidget, or a single title.
 */
public class TabHeader extends LinearLayout {
	private View back;
	private LinearLayout tabLin;
	private TextView text;
	private TabWidget tabWidget;

	public TabHeader(Context context) {
		this(context, null);
	}

	public TabHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.tab_header, this, true);
		back = findViewById(R.id.tab_header_back);
		tabLin = (LinearLayout) findViewById(R.id.tab_header_lin);
		text = (TextView) findViewById(R.id.tab_header_text);
		// Built with no attributes and added to fill the row's width.
		tabWidget = new TabWidget(context, null);
		tabLin.addView(tabWidget, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Replaced by setLeftClickListener; it finishes only when the context is an Activity.
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
	}

	/** Tabs with these titles, the first selected; a tap selects a tab and tells the listener. */
	public void initTab(String[] titles, TabWidget.IOnItemClickListener listener) {
		// Titles and listener reach the widget before the row is made visible.
		tabWidget.init(titles, listener);
		text.setVisibility(View.GONE);
		tabLin.setVisibility(View.VISIBLE);
	}

	/** One title instead of tabs. */
	public void initText(String title) {
		text.setText(title);
		text.setVisibility(View.VISIBLE);
		tabLin.setVisibility(View.GONE);
	}

	public void setTabSelect(int position) {
		tabWidget.setTabSelect(position);
	}

	public void setLeftClickListener(OnClickListener l) {
		back.setOnClickListener(l);
	}

	public void setLeftVisibility(int visibility) {
		back.setVisibility(visibility);
	}
}
