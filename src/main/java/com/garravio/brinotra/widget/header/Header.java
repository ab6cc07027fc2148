/*
 * Wraps the inflated title layout in setters so screens configure it in code; each setter reaches
 * one child view found once in the constructor. On the right, the image and the main text replace
 * each other, and setting either also shows the right button. The left side offers several ways to
 * set the image and to style a second text. Listeners set here replace earlier ones, including the
 * default back action.
 */
package com.garravio.brinotra.widget.header;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

/**
 * Title bar of a screen (layout new_title): the back button on the left (id new_back, finishes
 * the activity until the screen sets its own listener), the title in the middle and a right
 * button (id new_share) showing an image or a text. Clicks reach the listeners with the ids
 * new_back, new_share, right_text and right_text1.
 */
public class Header extends LinearLayout {
	private LinearLayout back, right;
	private ImageView leftImg, rightImg;
	private TextView leftText2, title, rightText, rightText1;
	private View line;

	public Header(Context context) {
		this(context, null);
	}

	public Header(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.new_title, this, true);
		back = (LinearLayout) findViewById(R.id.new_back);
		leftImg = (ImageView) findViewById(R.id.left_img);
		leftText2 = (TextView) findViewById(R.id.left_text2);
		title = (TextView) findViewById(R.id.text);
		right = (LinearLayout) findViewById(R.id.new_share);
		rightImg = (ImageView) findViewById(R.id.right_img);
		rightText = (TextView) findViewById(R.id.right_text);
		rightText1 = (TextView) findViewById(R.id.right_text1);
		line = findViewById(R.id.header_line);
		// Finishes only when the context is itself an Activity; setLeftClickListener replaces this
		// action.
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
	}

	public void setHeaderText(String text) {
		title.setText(text);
	}

	/** Title in the given colour with an image to its right (for example an arrow to pick). */
	public void setHeaderText(Context context, String text, int colorId, int drawableId) {
		title.setText(text);
		title.setTextColor(context.getResources().getColor(colorId));
		// Position 2 puts the image to the right of the title.
		setHeaderTextCompoundDrawables(context, drawableId, 2);
	}

	/** Puts an image beside the title: position 0 left, 1 top, 2 right, 3 bottom. */
	public void setHeaderTextCompoundDrawables(Context context, int drawableId, int position) {
		// All four slots start null, so this clears any image on the other sides; a position
		// outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		Drawable[] d = new Drawable[4];
		d[position] = context.getResources().getDrawable(drawableId);
		title.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], d[2], d[3]);
	}

	public void setHeaderTextClickListener(OnClickListener l) {
		title.setOnClickListener(l);
	}

	public void setHeaderBackground(int resId) {
		// Child 0 is the root of new_title, added first by the inflate call in the constructor.
		getChildAt(0).setBackgroundResource(resId);
	}

	public void setLineGone() {
		line.setVisibility(View.GONE);
	}

	public void setLeftClickListener(OnClickListener l) {
		back.setOnClickListener(l);
	}

	public void setLeftVisibility(int visibility) {
		back.setVisibility(visibility);
	}

	public void setLeftEnabled(boolean enabled) {
		back.setEnabled(enabled);
		back.setClickable(enabled);
	}

	public void setLeftDrawable(Drawable drawable) {
		leftImg.setImageDrawable(drawable);
	}

	public void setLeftImg(int resId) {
		leftImg.setImageResource(resId);
	}

	public void setLeftImg(int resId, int width, int height) {
		leftImg.setImageResource(resId);
		setSize(leftImg, width, height);
	}

	public void setLeftImg(Bitmap bitmap, int width, int height) {
		leftImg.setImageBitmap(bitmap);
		setSize(leftImg, width, height);
	}

	private void setSize(View v, int width, int height) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// Sizes are in pixels, as LayoutParams take them; setLayoutParams applies the change.
		lp.width = width;
		lp.height = height;
		v.setLayoutParams(lp);
	}

	/** A second text beside the back image, such as the mall's name. */
	public void setLeftText2(Context context, String text) {
		leftText2.setText(text);
		leftText2.setVisibility(View.VISIBLE);
	}

	/** The id is a colour for the text or a drawable shown to its right, by its resource type. */
	public void setLeftText2(Context context, String text, int resId) {
		setLeftText2(context, text);
		// The resource type decides: a colour resource colours the text, and anything else is
		// loaded as a drawable on its right, which also clears the drawables on the other sides.
		if ("color".equals(context.getResources().getResourceTypeName(resId))) {
			setLeftText2Color(context, resId);
		} else {
			leftText2.setCompoundDrawablesWithIntrinsicBounds(null, null,
					context.getResources().getDrawable(resId), null);
		}
	}

	public void setLeftText2(Context context, String text, int colorId, int drawableId) {
		// Two passes through the typed setter: the first sets the text colour and the second the
		// right drawable, so colorId must be a colour resource and drawableId a drawable.
		setLeftText2(context, text, colorId);
		setLeftText2(context, text, drawableId);
	}

	public void setLeftText2Color(Context context, int colorId) {
		leftText2.setTextColor(context.getResources().getColor(colorId));
	}

	public void setRightClickListener(OnClickListener l) {
		right.setOnClickListener(l);
	}

	public void setRightVisibility(int visibility) {
		right.setVisibility(visibility);
	}

	/** Shows the right (share) button. */
	public void setShareVisibity() {
		right.setVisibility(View.VISIBLE);
	}

	public void setRightImg(int resId) {
		rightImg.setImageResource(resId);
		rightImg.setVisibility(View.VISIBLE);
		// right_text1 keeps its state; only the main right text is hidden.
		rightText.setVisibility(View.GONE);
		right.setVisibility(View.VISIBLE);
	}

	public void setRightText(String text) {
		rightText.setText(text);
		rightText.setVisibility(View.VISIBLE);
		// Hides the right image so the text takes its place.
		rightImg.setVisibility(View.GONE);
		right.setVisibility(View.VISIBLE);
	}

	/** Two right texts: text1 in the slot right_text1, text in right_text. */
	public void setRightText(String text1, String text) {
		// text1 is set first, then setRightText hides the image and shows the button.
		setRightText1(text1);
		setRightText(text);
	}

	public void setRightText1(String text) {
		rightText1.setText(text);
		rightText1.setVisibility(View.VISIBLE);
	}

	public void setRightTextColor(int color) {
		// Takes a colour value, not a resource id as setLeftText2Color does; both right texts get
		// it.
		rightText.setTextColor(color);
		rightText1.setTextColor(color);
	}

	public void setRightTextClickListener(OnClickListener l) {
		// A listener on the right text itself, separate from setRightClickListener's listener on
		// the whole right button.
		rightText.setOnClickListener(l);
	}

	public void setRightTextClickListener(OnClickListener l1, OnClickListener l) {
		rightText1.setOnClickListener(l1);
		rightText.setOnClickListener(l);
	}

	public void setRightText1ClickListener(OnClickListener l) {
		rightText1.setOnClickListener(l);
	}
}
