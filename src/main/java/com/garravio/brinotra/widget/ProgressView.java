/*
 * A horizontal bar whose inner item is sized to stock/total of a given pixel width. Each of the
 * three init overloads colours the outer bar and the item, sizes the bar to width by height, and
 * sizes the item by the same rule. They differ in how colours are given, as a colour string or as
 * resource ids, and in whether a text label can be shown.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

public class ProgressView extends LinearLayout {

	private static final String TAG = "ProgressView";
	
	private Context context;
	
	private View view;
	private LinearLayout progress,progressItem;
	private TextView progressText;
	
	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.progress_view, null);
		progress = (LinearLayout) view.findViewById(R.id.progress);
		progressItem = (LinearLayout) view.findViewById(R.id.progress_item);
		progressText = (TextView) view.findViewById(R.id.progress_text_view);
		addView(view);
	}
	
	/**
	 * Both the bar and the item use the colour parsed from itemColor, so only the item's width
	 * sets it apart; Color.parseColor throws IllegalArgumentException on a string it cannot parse.
	 */
	public void init(String itemColor,float stock,float total,int width,int height){
		progress.setBackgroundColor(Color.parseColor(itemColor));
		progressItem.setBackgroundColor(Color.parseColor(itemColor));
		LinearLayout.LayoutParams lpProgress = new LinearLayout.LayoutParams(width, height);
		progress.setLayoutParams(lpProgress);
		// A stock of 0 makes the item fill the full width rather than none.
		if(stock == 0){
			FrameLayout.LayoutParams lpItem = new FrameLayout.LayoutParams(width, height);
			progressItem.setLayoutParams(lpItem);
		}else{
			// Example: stock 30, total 120, width 200 gives 50 px; the cast drops any fraction.
			float w = stock/total*width;
			FrameLayout.LayoutParams lpItem = new FrameLayout.LayoutParams((int)w, height);
			progressItem.setLayoutParams(lpItem);
		}
		progressText.setVisibility(View.GONE);
	}

	public void init(int bgColor,int itemColor,float stock,float total,int width,int height,String text){
		progress.setBackgroundColor(context.getResources().getColor(bgColor));
		progressItem.setBackgroundColor(context.getResources().getColor(itemColor));
		LinearLayout.LayoutParams lpProgress = new LinearLayout.LayoutParams(width, height);
		progress.setLayoutParams(lpProgress);
		if(stock == 0){
			FrameLayout.LayoutParams lpItem = new FrameLayout.LayoutParams(width, height);
			progressItem.setLayoutParams(lpItem);
		}else{
			float w = stock/total*width;
			FrameLayout.LayoutParams lpItem = new FrameLayout.LayoutParams((int)w, height);
			progressItem.setLayoutParams(lpItem);
		}
		// The label is shown only for non-null, non-empty text and hidden otherwise.
		if(text != null && !text.equals("")){
			progressText.setText(text);
			progressText.setVisibility(View.VISIBLE);
		}else{
			progressText.setVisibility(View.GONE);
		}
	}
	/**
	 * The same as the overload above, but the label is always hidden.
	 */
	public void init(int bgColor,int itemColor,float stock,float total,int width,int height){
		progress.setBackgroundColor(context.getResources().getColor(bgColor));
		progressItem.setBackgroundColor(context.getResources().getColor(itemColor));
		LinearLayout.LayoutParams lpProgress = new LinearLayout.LayoutParams(width, height);
		progress.setLayoutParams(lpProgress);
		if(stock == 0){
			FrameLayout.LayoutParams lpItem = new FrameLayout.LayoutParams(width, height);
			progressItem.setLayoutParams(lpItem);
		}else{
			float w = stock/total*width;
			FrameLayout.LayoutParams lpItem = new FrameLayout.LayoutParams((int)w, height);
			progressItem.setLayoutParams(lpItem);
		}
		progressText.setVisibility(View.GONE);
	}
}
