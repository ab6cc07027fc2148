/*
 * One cell of template two, made of an inflated layout wrapped in this LinearLayout. The setters
 * forward to the HomeWidgetUtil singleton, so that the cells share its rules for pictures, text,
 * colors, sizes and clicks. The two line-visibility setters let the container turn each border
 * line on or off for each cell.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONObject;

/**
 * @描述:TemplateTwo的item: 图标, 名称, 右侧与底部分割线
 */
public class TemplateTwoItemWidget extends LinearLayout {

	private Context context;
	private View view;
	private NetworkImageView img;
	private TextView text;
	private View line;
	private View dividingLine;
	private ImageLoader mImageLoader;

	public TemplateTwoItemWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.item_template_two_item_widget, null);
		img = (NetworkImageView) view.findViewById(R.id.item_img);
		text = (TextView) view.findViewById(R.id.item_text);
		line = view.findViewById(R.id.line);
		dividingLine = view.findViewById(R.id.dividing_line);
		// The inflated layout fills this wrapper, so setViewSize on the wrapper sizes the whole
		// cell.
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The image loader comes from a new DownImage made for this cell, not from
		// DownImage.getInstance.
		mImageLoader = new DownImage(context).getImageLoader();
		addView(view);
	}

	public void setImage(String url, int width, int height) {
		HomeWidgetUtil.getInstance().setImage(context, mImageLoader, img, url, width, height);
	}

	/**
	 * Takes the same arguments as setImage, but routes them to HomeWidgetUtil.setBackground for
	 * the picture view.
	 */
	public void setImageBackground(String url, int width, int height) {
		HomeWidgetUtil.getInstance().setBackground(context, mImageLoader, img, url, width, height);
	}

	public void setText(String name) {
		HomeWidgetUtil.getInstance().setText(text, name);
	}

	public void setTextColor(String color) {
		HomeWidgetUtil.getInstance().setTextColor(text, color);
	}

	/**
	 * Colors only the right-hand line; the dividing line has no color setter here.
	 */
	public void setLineBackgroundColor(String color) {
		HomeWidgetUtil.getInstance().setBackgroundColor(line, color);
	}

	public void setViewSize(int width, int height) {
		HomeWidgetUtil.getInstance().setViewSize(this, width, height);
	}

	public void setDividingLineVisibility(int visibility) {
		dividingLine.setVisibility(visibility);
	}

	public void setLineVisibility(int visibility) {
		line.setVisibility(visibility);
	}

	/**
	 * The listener is attached to the inflated layout rather than to this wrapper, and it receives
	 * the cell's JSON object.
	 */
	public void setClickListener(HomeWidgetUtil.IClickListener itemClickListener, JSONObject jsonObject) {
		HomeWidgetUtil.getInstance().setClickListener(view, itemClickListener, jsonObject);
	}
}
