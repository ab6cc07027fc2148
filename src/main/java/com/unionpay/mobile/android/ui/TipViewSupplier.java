/*
 * Supplies the content view for TipPopup's window: a full-width RelativeLayout with a close icon
 * on the right and scrollable text on the left. It reads the owner's context and iconSize and
 * writes the owner's textView, so TipPopup.show can fill in the text afterwards.
 */
package com.unionpay.mobile.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.unionpay.mobile.android.global.GlobalConstants;
import com.unionpay.mobile.android.resource.ImageResourceManager;
import android.graphics.drawable.Drawable;

final class TipViewSupplier implements PopupWindowHolder.ViewFactory {
	final TipPopup owner;
	final int viewId								= 1000;

	TipViewSupplier(TipPopup owner) {
		this.owner	= owner;
	}
	
	@Override
	public final View getView() {
		RelativeLayout viewParent 		= new RelativeLayout(owner.context);
		viewParent.setBackgroundColor(-503584328);
		ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
														ViewGroup.LayoutParams.WRAP_CONTENT);
		viewParent.setLayoutParams(layoutParams);
		
		// Looks up a drawable by viewId from ImageResourceManager; when none is returned, the
		// platform's ic_delete drawable is used instead.
		Drawable draw								= ImageResourceManager.getInstance(owner.context).getDrawable(viewId);
		
		int padding 								= GlobalConstants.PADDING;
		ImageView imageView							= new ImageView(owner.context);
		// Gives the icon an id so the text's LEFT_OF rule below can refer to it.
		imageView.setId(imageView.hashCode());
		if (null != draw) {
			imageView.setBackgroundDrawable(draw);
		}
		else {
			imageView.setBackgroundResource(android.R.drawable.ic_delete);
		}
		// Clicks on the icon go to CloseClickListener, which receives the owning popup.
		imageView.setOnClickListener(new CloseClickListener(owner));
		RelativeLayout.LayoutParams vLayoutParams	= new RelativeLayout.LayoutParams(owner.iconSize, owner.iconSize);
		vLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		vLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		viewParent.addView(imageView, vLayoutParams);
				
		// Each call creates a new TextView and replaces the owner's reference, so show sets text
		// on the most recently built view.
		owner.textView							= owner.createTextView();
		ScrollView scrollView						= new ScrollView(owner.context);
		scrollView.addView(owner.textView);
		RelativeLayout.LayoutParams tvLayoutParams	= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		tvLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		tvLayoutParams.addRule(RelativeLayout.LEFT_OF, imageView.getId());
		tvLayoutParams.leftMargin = padding;
		// LEFT_OF keeps the scroll view from overlapping the icon, and leftMargin adds
		// GlobalConstants.PADDING on its left side.
		viewParent.addView(scrollView, tvLayoutParams);

		return viewParent;
	}

}
