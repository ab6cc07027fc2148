/*
 * Entries come only from init's network request; the constructor just finds the empty row that
 * will hold them. The response handler decides whether to display, builds the entries through
 * show, and then reports. Any failure reports false and leaves the row as it was. Each entry is a
 * TextView whose click highlights it through select and passes on its category object.
 */
package com.garravio.brinotra.widget.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gift category bar under the points exchange header (layout cydyc_promotion_filter): it
 * loads the mall's gift categories ("d": id, n) and, when there are any, shows "全部" (id 0, every
 * gift, selected first) and one entry per category. A tap selects the entry and hands it to the
 * listener; the display listener hears whether the bar has entries to show.
 */
public class CydycPromotionFilter extends LinearLayout {

	public interface IOnItemClickListener {
		void onItemClick(JSONObject jsonObject);
	}

	public interface IOnDisplayListener {
		void onDisplay(boolean display);
	}

	private LinearLayout lin;

	public CydycPromotionFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.cydyc_promotion_filter, this, true);
		lin = (LinearLayout) findViewById(R.id.filter_lin);
	}

	/**
	 * Both listeners are called without a null check, so both are required. Each call sends a new
	 * request, and Volley delivers the reply on the main thread.
	 */
	public void init(final IOnItemClickListener itemListener, final IOnDisplayListener displayListener) {
		WebAPI.getInstance(getContext()).requestPost(Constant.GET_GIFT_CATEGORY_LIST, new HashMap<String, String>(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject answer = new JSONObject(response);
							JSONArray d = answer.optJSONArray("d");
							// Shown only when the check returns 1 and "d" holds at least one
							// category.
							boolean display = CheckCallback.checkHttpResult(getContext(), answer) == 1 && d != null
									&& d.length() > 0;
							if (display) {
								show(d, itemListener);
							}
							// Called after show, so the listener can make the bar visible with its
							// entries already in place.
							displayListener.onDisplay(display);
						} catch (JSONException e) {
							// A malformed reply counts as nothing to show.
							displayListener.onDisplay(false);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						displayListener.onDisplay(false);
					}
				});
	}

	private void show(JSONArray categories, final IOnItemClickListener itemListener) throws JSONException {
		// Removes entries from an earlier call so that repeated init calls do not pile them up.
		lin.removeAllViews();
		// "全部" goes first with id 0, so it becomes child 0, the entry selected at the end.
		JSONArray items = new JSONArray().put(new JSONObject().put("id", 0).put("n", "全部"));
		for (int i = 0; i < categories.length(); i++) {
			items.put(categories.getJSONObject(i));
		}
		for (int i = 0; i < items.length(); i++) {
			final JSONObject item = items.getJSONObject(i);
			TextView text = new TextView(getContext());
			text.setText(item.optString("n"));
			text.setGravity(Gravity.CENTER);
			text.setTextSize(14);
			// 10dp in pixels, for example 20 at density 2: that much on each side and half of it
			// above and below.
			int p = (int) (10 * getResources().getDisplayMetrics().density);
			text.setPadding(p, p / 2, p, p / 2);
			text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select(v);
					itemListener.onItemClick(item);
				}
			});
			lin.addView(text);
		}
		// Highlights "全部" without calling the item listener.
		select(lin.getChildAt(0));
	}

	private void select(View selected) {
		// Casts every child to TextView, which holds because show adds nothing else.
		for (int i = 0; i < lin.getChildCount(); i++) {
			TextView text = (TextView) lin.getChildAt(i);
			boolean on = text == selected;
			text.setBackgroundColor(getResources().getColor(on ? R.color.tab_select_bg : R.color.tab_unselect_bg));
			text.setTextColor(getResources().getColor(on ? R.color.tab_select_text : R.color.tab_unselect_text));
		}
	}
}
