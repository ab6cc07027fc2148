/*
 * Lays out a vertical LinearLayout of header, refreshable view and footer, with the scrolling view
 * weighted to take the space the labels leave. onInterceptTouchEvent records each down and, on
 * moves, asks startPull whether a pull has begun; from then on it takes the gesture from the
 * child. onTouchEvent turns the distance moved into a label state through show, and on release
 * either refreshes or resets. state and pulling are shared by all of these methods, and during
 * REFRESHING both touch methods let every event through until onRefreshComplete is called.
 * Subclasses supply the scrolling view and the two readiness tests.
 */
package com.garravio.brinotra.widget.pull;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garravio.brinotra.R;

/**
 * A scrolling view (the refreshable view) with a label above and below it. Pulling down at the
 * top (mode pullDownFromTop), or up at the bottom (pullUpFromBottom), shows the label: "pull"
 * until the pull is long enough, then "release"; releasing there starts a refresh, shows the
 * refreshing label and calls OnRefreshListener.onRefresh. onRefreshComplete hides the label
 * again. Attributes: PullToRefresh_mode, _headerBackground, _headerTextColor,
 * _adapterViewBackground.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * These are bit flags: MODE_BOTH is the other two combined, and startPull tests each bit with
	 * &.
	 */
	public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	public static final int MODE_PULL_UP_TO_REFRESH = 0x2;
	public static final int MODE_BOTH = 0x3;

	/**
	 * The states of the visible label; onRefreshComplete returns the state to PULL_TO_REFRESH.
	 */
	static final int PULL_TO_REFRESH = 0;
	static final int RELEASE_TO_REFRESH = 1;
	static final int REFRESHING = 2;

	protected T refreshableView;
	private View header, footer;
	private int mode = MODE_PULL_DOWN_TO_REFRESH;
	/** The end being pulled or refreshed: MODE_PULL_DOWN_TO_REFRESH or MODE_PULL_UP_TO_REFRESH. */
	private int currentMode;
	private int state = PULL_TO_REFRESH;
	private String pullLabel, releaseLabel, refreshingLabel;
	private OnRefreshListener onRefreshListener;
	/**
	 * The y of the last down event, from which every pull distance is measured.
	 */
	private float startY;
	/**
	 * True once the current gesture has started a pull; it is reset on each down event and when
	 * the gesture ends.
	 */
	private boolean pulling;
	/**
	 * touchSlop is the platform's smallest move that counts as a drag. threshold is the pull
	 * distance that arms a refresh, 60 dp in pixels, which is 120 pixels at a density of 2.
	 */
	private final int touchSlop, threshold;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
		releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		// Without the attribute, only pulling down refreshes.
		mode = a.getInteger(R.styleable.PullToRefresh_mode, MODE_PULL_DOWN_TO_REFRESH);
		refreshableView = createRefreshableView(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		// The header and the footer come from the same layout, so both carry the same label, arrow
		// and progress ids.
		footer = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		for (View v : new View[] { header, footer }) {
			if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
				v.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_headerBackground));
			}
			if (a.hasValue(R.styleable.PullToRefresh_headerTextColor)) {
				// The 0xFF666666 default is not used, since the color is read only when the
				// attribute exists.
				label(v).setTextColor(a.getColor(R.styleable.PullToRefresh_headerTextColor, 0xFF666666));
			}
			// Both labels start hidden, and show makes one of them visible.
			v.setVisibility(View.GONE);
		}
		if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)) {
			refreshableView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground));
		}
		a.recycle();
		addView(header);
		// A zero height with weight 1 lets the scrolling view take all the space that a visible
		// label does not use.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer);
	}

	/** Makes the view that scrolls inside; attrs are this widget's XML attributes. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view is scrolled to its top. */
	protected abstract boolean isReadyForPullDown();

	/** Whether the refreshable view is scrolled to its end. */
	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setPullLabel(String label) {
		pullLabel = label;
	}

	public void setReleaseLabel(String label) {
		releaseLabel = label;
	}

	public void setRefreshingLabel(String label) {
		refreshingLabel = label;
	}

	public final boolean isRefreshing() {
		return state == REFRESHING;
	}

	/** Ends a refresh (or a pull) and hides the label. */
	public void onRefreshComplete() {
		// This also clears pulling, so the next gesture must start a new pull.
		state = PULL_TO_REFRESH;
		pulling = false;
		header.setVisibility(View.GONE);
		footer.setVisibility(View.GONE);
	}

	private static TextView label(View v) {
		return (TextView) v.findViewById(R.id.pull_to_refresh_text);
	}

	private void show(int newState, int distance) {
		state = newState;
		// The label shown is the one at the end being pulled: the footer for a pull up, the header
		// otherwise.
		View v = currentMode == MODE_PULL_UP_TO_REFRESH ? footer : header;
		v.setVisibility(View.VISIBLE);
		// The bottom padding is half the pull distance, capped at half the threshold. For example,
		// with a threshold of 120, a 90-pixel pull pads 45 and any pull past 120 pads 60. While
		// refreshing, the padding is zero.
		v.setPadding(0, 0, 0, newState == REFRESHING ? 0 : Math.min(distance, threshold) / 2);
		label(v).setText(newState == REFRESHING ? refreshingLabel
				: newState == RELEASE_TO_REFRESH ? releaseLabel : pullLabel);
		((ProgressBar) v.findViewById(R.id.pull_to_refresh_progress))
				.setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
		// The arrow and the progress bar swap places: the arrow shows during a pull and the
		// spinner shows while refreshing.
		v.findViewById(R.id.pull_to_refresh_image).setVisibility(newState == REFRESHING ? View.GONE : View.VISIBLE);
	}

	/** Starts a pull when the view is moved far enough from its end towards the label. */
	private boolean startPull(float dy) {
		// dy is the move since the down, positive downwards. The pull-down test runs first, so a
		// downward move never starts a pull up, even in MODE_BOTH.
		if (dy > touchSlop && (mode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isReadyForPullDown()) {
			currentMode = MODE_PULL_DOWN_TO_REFRESH;
			pulling = true;
		} else if (-dy > touchSlop && (mode & MODE_PULL_UP_TO_REFRESH) != 0 && isReadyForPullUp()) {
			currentMode = MODE_PULL_UP_TO_REFRESH;
			pulling = true;
		}
		return pulling;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// During a refresh, every touch goes to the child view.
		if (state == REFRESHING) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startY = event.getY();
			pulling = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !pulling) {
			startPull(event.getY() - startY);
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (state == REFRESHING) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Touches that the list leaves (for example on an empty list) may still pull.
			startY = event.getY();
			pulling = false;
			return true;
		}
		// Events before a pull starts are ignored unless this move starts one; a pull can begin
		// here when the child did not take the down event.
		if (!pulling && !(event.getAction() == MotionEvent.ACTION_MOVE && startPull(event.getY() - startY))) {
			return false;
		}
		// distance is positive towards the label, which means down for a header pull and up for a
		// footer pull.
		float distance = (event.getY() - startY) * (currentMode == MODE_PULL_DOWN_TO_REFRESH ? 1 : -1);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// A pull moved back past its start is treated as zero, so the padding never goes
			// negative.
			show(distance >= threshold ? RELEASE_TO_REFRESH : PULL_TO_REFRESH, (int) Math.max(distance, 0));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			// Only a release with the label armed starts a refresh. A cancel, or a release short
			// of the threshold, hides the label.
			if (state == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
				show(REFRESHING, 0);
				if (onRefreshListener != null) {
					// The label stays in REFRESHING, which blocks touches, until something calls
					// onRefreshComplete.
					onRefreshListener.onRefresh();
				}
			} else {
				onRefreshComplete();
			}
			break;
		}
		return true;
	}
}
