/*
 * Every state goes through show, which sets the retry flag, makes the view visible, toggles the
 * spinner and sets the text. One click handler, set in the constructor, acts only while retry is
 * true; it shows the spinner and calls the screen's retry listener. loadList registers a retry
 * listener that calls loadList again with the same arguments, so each retry repeats the whole
 * request.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.WebAPI;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Covers a screen's content while its data loads (layout common_loading). It shows a spinner
 * while loading, then either a failure message that retries on a tap, or a no-data message.
 * Each state makes the view visible again; screens hide it with setVisibility(GONE) once the
 * data is shown.
 */
public class LoadingView extends LinearLayout {
	private ProgressBar progress;
	private TextView text;
	private OnClickListener failListener;
	/**
	 * True only in failure states; taps while loading or while showing no data do nothing.
	 */
	private boolean retry;

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_loading, this, true);
		progress = (ProgressBar) findViewById(R.id.loading_view_progress);
		text = (TextView) findViewById(R.id.loading_view_text);
		// Taps must not reach the content underneath; in a failure state they retry.
		setClickable(true);
		// Callers pass the retry action to setOnLoadFailClickListener; calling setOnClickListener
		// would replace this handler.
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (retry && failListener != null) {
					// Switches back to the spinner first, which clears retry, so a second tap
					// during the reload is ignored.
					setShowLoading(true);
					failListener.onClick(v);
				}
			}
		});
	}

	/** true: the spinner; false: the load failed, a tap retries. */
	public void setShowLoading(boolean loading) {
		show(loading, getContext().getString(loading ? R.string.loading_view_loading : R.string.loading_view_fail), !loading);
	}

	/** A failure with the server's message; a tap retries. */
	public void setMessage(String message) {
		show(false, message, true);
	}

	public void setNoData() {
		setNoData(getContext().getString(R.string.loading_view_no_data));
	}

	public void setNoData(String message) {
		show(false, message, false);
	}

	public void setOnLoadFailClickListener(OnClickListener l) {
		failListener = l;
	}

	/** What a list screen does with the rows ("d") of its list's answer. */
	public interface OnListLoadedListener {
		void onListLoaded(JSONArray list);
	}

	/**
	 * Loads a list screen's list from the url: the spinner, then, on an answer that CheckCallback
	 * passes, hides itself and hands the rows on, or shows no data when there are none; a refused or
	 * failed request shows the failure, whose tap loads again.
	 */
	public void loadList(final Context context, final String url, final OnListLoadedListener listener) {
		setOnLoadFailClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadList(context, url, listener);
			}
		});
		setShowLoading(true);
		WebAPI.getInstance(context).requestPost(url, new HashMap<String, String>(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Any refused answer shows the generic failure text rather than the server's
					// message.
					if (CheckCallback.checkHttpResult(context, json) != 1) {
						setShowLoading(false);
						return;
					}
					// A missing "d", or one that is not an array, counts as no data, the same as
					// an empty array.
					JSONArray list = json.optJSONArray("d");
					if (list == null || list.length() == 0) {
						setNoData();
						return;
					}
					// The view hides itself only on success, and the listener only ever receives a
					// non-empty array.
					setVisibility(View.GONE);
					listener.onListLoaded(list);
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not JSON is shown as a failure.
					setShowLoading(false);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				setShowLoading(false);
			}
		});
	}

	private void show(boolean loading, String message, boolean retry) {
		this.retry = retry;
		setVisibility(View.VISIBLE);
		progress.setVisibility(loading ? View.VISIBLE : View.GONE);
		text.setText(message);
	}
}
