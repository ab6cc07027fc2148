/*
 * A container view for home template one. The constructor inflates a layout that holds a vertical
 * list. init turns a JSON array into rows of s equal-width cells, each a TemplateOneItemWidget
 * filled from its item's keys. init may be called again, because it clears the old rows first.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述:模板一, 每行 s 个格子
 */
public class TemplateOneWidget extends LinearLayout {

	private Context context;
	private LinearLayout lin;

	public TemplateOneWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.item_template_one_widget, null);
		lin = (LinearLayout) view.findViewById(R.id.lin);
		addView(view);
	}

	/**
	 * Lays the items out in rows of s cells; with more than two cells a row the image sits in the
	 * middle of its cell, otherwise at its bottom right.
	 */
	public void init(JSONArray jsonArray, int s, HomeWidgetUtil.IClickListener itemClickListener) {
		lin.removeAllViews();
		LinearLayout row = null;
		// Each cell is the width from Common.getWidth divided by s, and its picture is a third of
		// that. For example, a width of 1080 with s of 3 gives 360-pixel cells and 120-by-120
		// pictures.
		int width = Common.getWidth(context) / s;
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			// A new row starts at every multiple of s, so items 0 to s-1 fill the first row. Index
			// 0 always starts a row, so row is set before the first addView. The last row may hold
			// fewer than s cells.
			if (i % s == 0) {
				row = new LinearLayout(context);
				row.setOrientation(HORIZONTAL);
				lin.addView(row);
			}
			TemplateOneItemWidget item = new TemplateOneItemWidget(context, null);
			item.setText(jsonObject.optString("n"));
			// The small text is set only when its key is present. The other keys are passed even
			// when they are missing, carrying optString's default.
			if (jsonObject.has("st")) {
				item.setSmallText(jsonObject.optString("st"));
			}
			item.setTextColor(jsonObject.optString("tc"));
			item.setBackgroundColor(jsonObject.optString("bgc"));
			item.setImage(jsonObject.optString("url"), width / 3, width / 3);
			if (s > 2) {
				item.setImageCenter();
			} else {
				item.setImageRight();
			}
			item.setClickListener(itemClickListener, jsonObject);
			// Zero width with weight 1 splits a row equally among its cells, so the cells of a
			// short last row are wider than those above, while their pictures keep the same size.
			item.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			row.addView(item);
		}
	}
}
