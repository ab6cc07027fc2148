/*
 * Builds a segmented tab bar from an array of labels. init stores the labels and the listener,
 * initTab rebuilds the row, and setTabSelect clears every item and then fills one. The first item
 * is left-rounded, the last is right-rounded, and the rest are plain centre items. Each item's
 * view id is its index, so a click reports that index to the listener and then selects the same
 * item. init must run before setTabSelect, which reads the stored labels.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.tab.CenterRectangleWidget;
import com.garravio.brinotra.widget.tab.LeftRoundedRectangleWidget;
import com.garravio.brinotra.widget.tab.RightRoundedRectangleWidget;

public class TabWidget extends LinearLayout {
	private Context context;
	private LinearLayout tab;
	private AttributeSet attrs;
	private int margin = 1;
	private String textStr[];
	/**
	 * Every item's click handler calls this without a null check, so set it through init before
	 * any item can be clicked.
	 */
	public IOnItemClickListener onItemClickListenerCallBack = null;

	public TabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		View view = LayoutInflater.from(context).inflate(
				R.layout.tab_widget_v3, null);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		tab = (LinearLayout) view.findViewById(R.id.tab_lin);

		addView(view);
	}

	public void init(int marginLeft, int marginRight, String[] tabStr,
			IOnItemClickListener iOnItemClickListener) {
		this.onItemClickListenerCallBack = iOnItemClickListener;
		margin = marginLeft + marginRight;
		this.textStr = tabStr;

		initTab();

		// tabStr needs at least one entry, because setTabSelect(0) casts and uses child 0.
		setTabSelect(0);
	}

	public void init(String[] tabStr, IOnItemClickListener iOnItemClickListener) {
		this.onItemClickListenerCallBack = iOnItemClickListener;
		this.textStr = tabStr;

		initTab();

		setTabSelect(0);
	}

	private void initTab() {
		// Clears the earlier items so that calling init again replaces the row instead of
		// appending to it.
		tab.removeAllViews();
		Common.println("tabStrLength" + textStr.length);
		for (int i = 0; i < textStr.length; i++) {

			// A single label takes the i == 0 branch and becomes only a left item. Two labels give
			// a left and a right item with no centre.
			if (i == 0) {
				LeftRoundedRectangleWidget item1 = (LeftRoundedRectangleWidget) getLeftView(i);
				item1.setTag("left");
				item1.setText(textStr[i]);
				tab.addView(item1);

			} else if (i == textStr.length - 1) {
				RightRoundedRectangleWidget item2 = (RightRoundedRectangleWidget) getRightView(i);
				item2.setTag("right");
				item2.setText(textStr[i]);
				tab.addView(item2);
			} else {
				CenterRectangleWidget item3 = (CenterRectangleWidget) getCenterView(i);
				item3.setTag("center");
				item3.setText(textStr[i]);
				item3.setViewFill(false);
				tab.addView(item3);
			}
		}
	}

	public void setTabSelect(int section) {
		setTabUnSelect();
		Common.println("setTabSelect:" + section);
		// Section 0 is checked first, so with one tab the left item is filled even though it is
		// also the last index. Any other index that is not the last must be a centre item, or the
		// cast fails.
		if (section == 0) {
			LeftRoundedRectangleWidget item1 = (LeftRoundedRectangleWidget) tab
					.getChildAt(0);
			item1.setViewFill(true);
		} else if (section == textStr.length - 1) {
			RightRoundedRectangleWidget item2 = (RightRoundedRectangleWidget) tab
					.getChildAt(tab.getChildCount() - 1);
			item2.setViewFill(true);

		} else {
			CenterRectangleWidget item3 = (CenterRectangleWidget) tab
					.getChildAt(section);
			item3.setViewFill(true);
		}
	}

	public void setTabUnSelect() {
		Common.println("setTabUnSelect:");
		for (int i = 0; i < tab.getChildCount(); i++) {
			// The tags set when the items were built decide which class each child is cast to
			// before its fill is cleared.
			String tagString = tab.getChildAt(i).getTag().toString();
			if (tagString.equals("left")) {
				LeftRoundedRectangleWidget item1 = (LeftRoundedRectangleWidget) tab
						.getChildAt(i);
				item1.setViewFill(false);

			} else if (tagString.equals("right")) {
				RightRoundedRectangleWidget item2 = (RightRoundedRectangleWidget) tab
						.getChildAt(i);
				item2.setViewFill(false);

			} else if (tagString.equals("center")) {
				CenterRectangleWidget item3 = (CenterRectangleWidget) tab
						.getChildAt(i);
				item3.setViewFill(false);
			}
		}
	}

	private View getLeftView(final int i) {
		LeftRoundedRectangleWidget item = new LeftRoundedRectangleWidget(
				context, attrs);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1.0f);
		item.setLayoutParams(params);
		// The index is stored as the view id, and onClick reads it back as the position.
		item.setId(i);
		item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Common.println("index" + v.getId());
				// The listener runs before the highlight moves to the clicked item.
				onItemClickListenerCallBack.itemCilck(v.getId());
				setTabSelect(v.getId());
			}
		});
		item.setTag("left");
		return item;

	}

	private View getRightView(final int i) {
		RightRoundedRectangleWidget item = new RightRoundedRectangleWidget(
				context, attrs);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1.0f);
		item.setLayoutParams(params);
		item.setId(i);
		item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Common.println("index" + v.getId());
				onItemClickListenerCallBack.itemCilck(v.getId());
				setTabSelect(v.getId());
			}
		});
		item.setTag("right");
		return item;

	}

	private View getCenterView(final int i) {

		CenterRectangleWidget item = new CenterRectangleWidget(context, attrs);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1.0f);
		item.setLayoutParams(params);
		item.setId(i);
		item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Common.println("index" + v.getId());
				onItemClickListenerCallBack.itemCilck(v.getId());
				setTabSelect(v.getId());
			}
		});
		// The centre item just before the right item, at index length - 2, gets no right divider,
		// while earlier centre items do. With four labels, centre item 1 has a line and centre
		// item 2 does not.
		if (i == textStr.length - 2) {
			item.setIsRightLine(false);
		} else {
			item.setIsRightLine(true);

		}
		item.setTag("center");
		return item;

	}

	public interface IOnItemClickListener {
		public void itemCilck(int position);
	}

}
