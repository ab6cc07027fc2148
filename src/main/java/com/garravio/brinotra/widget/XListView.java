/*
 * Pull and load state lives in three flags. refreshing and loadingMore block repeat callbacks
 * until the caller clears them, and pullLoad switches the footer on. onTouchEvent grows the header
 * with the finger's downward travel while the list is at its top. On release it either latches the
 * header at the threshold height and calls onRefresh, or collapses it. The list listens to its own
 * scrolling, so onScroll and a footer tap both go through startLoadMore, and callers must end
 * their work with stopRefresh and stopLoadMore.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;

/**
 * A ListView with a pull-down header row (position 0) that asks for a refresh, and a footer row
 * that asks for more rows, by a tap or on reaching the end, while loading more is enabled. The
 * listener is told once per pull or end until stopRefresh or stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private View header, headerContent, headerProgress, headerArrow, footer, footerContent, footerProgress;
	private TextView headerHint, footerHint;
	private boolean refreshing, pullLoad, loadingMore;
	/**
	 * -1 marks that no gesture is in progress; a move that arrives without a down then adds no
	 * height.
	 */
	private float lastY = -1;
	/**
	 * 60dp in pixels, for example 120 at density 2. A pull must reach this header height to
	 * refresh, and the header holds this height while refreshing.
	 */
	private final int threshold;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The header starts collapsed, and the footer content stays hidden until
		// setPullLoadEnable(true).
		setHeaderHeight(0);
		footerContent.setVisibility(View.GONE);
		// Added as a non-selectable row at position 0, so getFirstVisiblePosition() == 0 means the
		// header row is on screen.
		addHeaderView(header, null, false);
		// The list is its own scroll listener; a later setOnScrollListener call would replace it,
		// and reaching the end would no longer load more.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The count check keeps a second setAdapter call from adding the footer twice. It goes in
		// before super.setAdapter so the adapter is wrapped with it.
		if (getFooterViewsCount() == 0) {
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		// Leaves loadingMore alone, so a load still running keeps blocking startLoadMore until
		// stopLoadMore.
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
		footerProgress.setVisibility(View.GONE);
	}

	public void stopRefresh() {
		// Cleared before the collapse so setHeaderHeight shows the arrow and the normal hint
		// again.
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loadingMore = false;
		footerHint.setText(R.string.xlistview_footer_hint_normal);
		footerProgress.setVisibility(View.GONE);
	}

	private int headerHeight() {
		return headerContent.getLayoutParams().height;
	}

	/**
	 * Negative heights are clamped to 0, but the hint comes from the raw height: loading while
	 * refreshing, ready at or past the threshold, normal below it.
	 */
	private void setHeaderHeight(int height) {
		headerContent.getLayoutParams().height = Math.max(0, height);
		headerContent.requestLayout();
		headerHint.setText(refreshing ? R.string.xlistview_header_hint_loading
				: height >= threshold ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		headerProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		headerArrow.setVisibility(refreshing ? View.GONE : View.VISIBLE);
	}

	private void startLoadMore() {
		// Both flags gate the call, so the footer tap and repeated end-of-list scrolls report
		// onLoadMore only once until stopLoadMore clears loadingMore.
		if (pullLoad && !loadingMore) {
			loadingMore = true;
			footerHint.setText(R.string.xlistview_footer_hint_loading);
			footerProgress.setVisibility(View.VISIBLE);
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The finger's travel since the last event, positive when moving down.
			float dy = lastY < 0 ? 0 : event.getY() - lastY;
			lastY = event.getY();
			// Grows while pulling down at the top, and follows an upward move once the header is
			// open so it can be pushed shut again; ignored while refreshing.
			if (!refreshing && getFirstVisiblePosition() == 0 && (headerHeight() > 0 || dy > 0)) {
				// Travel is damped by 1.8 and truncated: 108px down adds 60px, so at density 1 a
				// drag of 108px reaches the 60px threshold.
				setHeaderHeight(headerHeight() + (int) (dy / 1.8f));
				// Consumed so the list itself does not scroll while the header changes height.
				return true;
			}
			break;
		// Up, cancel and any other action end the gesture.
		default:
			lastY = -1;
			if (!refreshing && headerHeight() > 0) {
				// At or past the threshold the header latches at exactly the threshold, refreshing
				// blocks further pulls, and the listener is asked once; shorter pulls snap shut.
				if (headerHeight() >= threshold) {
					refreshing = true;
					setHeaderHeight(threshold);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		// Needs the last row visible and more rows than header plus footer. With 10 rows plus 2,
		// first 5 and 7 visible gives 12 >= 12 and loads; an empty adapter (total 2) never loads.
		if (visible > 0 && first + visible >= total && total > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
	}
}
