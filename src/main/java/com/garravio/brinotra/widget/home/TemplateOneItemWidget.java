/*
 * One tile of the first home template: an image, a title and an optional small caption, inflated
 * into this layout. Each setter delegates to the HomeWidgetUtil singleton and applies to the
 * inflated child view, not to this widget itself.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONObject;

/**
 * @描述:TemplateOne的item
 */
public class TemplateOneItemWidget extends LinearLayout {

	private NetworkImageView img;
	private TextView text;
	private TextView smallText;
	private Context context;
	private LinearLayout itemImgLin;
	private ImageLoader mImageLoader;
	
	private View view;

	public TemplateOneItemWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// The child is inflated without a parent and then added, so it is given match-parent
		// params explicitly below.
		view = LayoutInflater.from(context).inflate(R.layout.item_template_one_item_widget, null);
		text = (TextView) view.findViewById(R.id.item_text);
		smallText = (TextView) view.findViewById(R.id.item_small_text);
		img = (NetworkImageView) view.findViewById(R.id.item_img);
		itemImgLin = (LinearLayout) view.findViewById(R.id.item_img_lin);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lp);
		// Each tile builds its own loader from a new DownImage.
		mImageLoader = new DownImage(context).getImageLoader();
		addView(view);

	}

	@Override
	public void setId(int id) {
		// Does not call super.setId, so this widget's own id stays unchanged; the id is applied to
		// the inflated child instead.
		HomeWidgetUtil.getInstance().setId(view, id);
	}

	public void setText(String name) {
		HomeWidgetUtil.getInstance().setText(text, name);
	}
	
	public void setSmallText(String name) {
		// Forced visible on every call; nothing in this class hides it again.
		smallText.setVisibility(VISIBLE);
		HomeWidgetUtil.getInstance().setText(smallText, name);
	}

	public void setTextColor(String color) {
		HomeWidgetUtil.getInstance().setTextColor(text, color);
		
	}

	public void setBackgroundColor(String color) {
		HomeWidgetUtil.getInstance().setBackgroundColor(view, color);

	}
	
	public void setImage(String url,int width, int height){
		HomeWidgetUtil.getInstance().setImage(context, mImageLoader, img, url, width, height);
	}

	public void setImage(String url) {
		HomeWidgetUtil.getInstance().setImage(context, mImageLoader, img, url);
	}
	
	public void setViewSize(int width,int height){
		HomeWidgetUtil.getInstance().setViewSize(view, width, height);
		
	}
	
	public void setImageCenter() {
		// These RelativeLayout params take effect only if the image container's parent is a
		// RelativeLayout. Centering and bottom-right placement each replace the previous params
		// instead of adding rules.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		itemImgLin.setLayoutParams(params);
	}
	
	public void setImageRight() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		itemImgLin.setLayoutParams(params);
	}
	
	public void setClickListener(HomeWidgetUtil.IClickListener itemClickListener, JSONObject jsonObject) {
		// The handler is attached to the inflated child through HomeWidgetUtil, together with
		// jsonObject.
		HomeWidgetUtil.getInstance().setClickListener(view, itemClickListener, jsonObject);
	}
}
