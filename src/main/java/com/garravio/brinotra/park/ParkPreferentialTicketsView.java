/*
 * Builds a panel listing preferential tickets from a JSONArray and delivers it through
 * IViewInitListener instead of returning it. While isMore is false only the first ticket row is
 * added. The "more" control flips isMore and calls getView again, which inflates a completely new
 * panel and sends it to the same listener, so the caller must put the new view in place of the old
 * one. In each panel the rows act as a single-choice radio group keyed by row index, and the first
 * row starts selected.
 */
package com.garravio.brinotra.park;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import org.json.JSONArray;

public class ParkPreferentialTicketsView {
	/**
	 * This object keeps the flag across rebuilds, so the next getView call uses the value set by
	 * the previous tap.
	 */
	private boolean isMore = false;
	private Context context;

	public ParkPreferentialTicketsView(Context context) {
		this.context = context;
	}

	public void getView(final JSONArray jsonArray,
			final IViewInitListener listener) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.park_preferential_tickets, null);
		final LinearLayout parkReferentialTicketsLin = (LinearLayout) view
				.findViewById(R.id.park_referential_tickets_lin);
		final TextView parkReferentialTicketsMore = (TextView) view
				.findViewById(R.id.park_referential_tickets_more);
		parkReferentialTicketsMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The icon is changed on this panel's text view, and then a fresh panel is built
				// with the new flag.
				isMore = !isMore;
				if (isMore) {
					Drawable drawable = context.getResources().getDrawable(
							R.drawable.ic_bottom_default);
					parkReferentialTicketsMore
							.setCompoundDrawablesWithIntrinsicBounds(null, null,
									drawable, null);

				} else {
					Drawable drawable = context.getResources().getDrawable(
							R.drawable.ic_top_default);
					parkReferentialTicketsMore
							.setCompoundDrawablesWithIntrinsicBounds(null, null,
									drawable, null);
				}
				getView(jsonArray, listener);
			}
		});
		// With a null or empty array no rows are added, but the listener still receives the panel.
		if (jsonArray != null && jsonArray.length() > 0) {

			for (int i = 0; i < jsonArray.length(); i++) {
				// collapsed: only the first ticket is shown
				if (!isMore && i > 0)
					break;

				View item = LayoutInflater.from(context).inflate(
						R.layout.park_preferential_tickets_item, null);
				ImageView radio = (ImageView) item.findViewById(R.id.radio);
				// The tag is the loop index. Rows are appended in order, so tag i matches child i
				// as long as the container starts with no children.
				radio.setTag(i);
				radio.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setRadioSelect(Integer.parseInt(v.getTag().toString()),
								parkReferentialTicketsLin);

					}
				});

				Common.println("wwwwwwwwwwwww");
				parkReferentialTicketsLin.addView(item);
				Common.println("I"+i);
			}

		}
		 
		// Selects the first row by default; with no rows the loop inside does nothing.
		setRadioSelect(0, parkReferentialTicketsLin);
		listener.initView(view);

	}

	/**
	 * Shows the selected image on the child at position tag and the unselected image on every
	 * other child; a tag outside the range leaves all of them unselected.
	 */
	private void setRadioSelect(int tag,
			LinearLayout parkReferentialTicketsLin) {
		for (int i = 0; i < parkReferentialTicketsLin.getChildCount(); i++) {
			View view = parkReferentialTicketsLin.getChildAt(i);
			ImageView radio = (ImageView) view.findViewById(R.id.radio);
			if (tag == i) {
				radio.setImageResource(R.drawable.btn_selected);
			} else {
				radio.setImageResource(R.drawable.btn_unselected);
			}

		}

	}

	public interface IViewInitListener {
		public void initView(View view);
	}

}
