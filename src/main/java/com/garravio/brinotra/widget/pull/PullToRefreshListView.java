/*
 * Plugs a ListView into PullToRefreshBase and answers its two readiness tests from the list's
 * scroll position.
 */
package com.garravio.brinotra.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that refreshes on a pull. The list is the refreshable view; list positions match
 * the adapter's rows, since the pull label is not a list header.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The widget's XML attributes are passed to the list as well, so list attributes set there
		// also apply to it.
		ListView list = new ListView(context, attrs);
		// The widget keeps the id of its XML element; the inner list takes the usual list id.
		list.setId(android.R.id.list);
		return list;
	}

	@Override
	protected boolean isReadyForPullDown() {
		View first = refreshableView.getChildAt(0);
		// The list is at its top when position 0 is shown and its top edge is not above the list.
		// A list with no children counts as at its top.
		return refreshableView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
	}

	@Override
	protected boolean isReadyForPullUp() {
		int count = refreshableView.getCount();
		View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
		// The list is at its end when it is empty, or when its last position is shown with its
		// bottom inside the list. count includes footers, such as the one PullToRefresh adds.
		return count == 0 || refreshableView.getLastVisiblePosition() == count - 1
				&& (last == null || last.getBottom() <= refreshableView.getHeight());
	}
}
