/*
 * Builds the web-page template view and forwards back, forward and refresh requests to it.
 * initTemplateFour inflates item_template_four, whose root must be a TemplateFourWidget, and hands
 * it the URL and listeners. The navigation methods do nothing until initTemplateFour has run.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garravio.brinotra.R;

/**
 * @描述:第四版方式一
 */
public class TemplateFour {

	private Context context;
	private TemplateFourWidget templateFour;

	public TemplateFour(Context context) {
		this.context = context;

	}
	
	public View initTemplateFour(String url, boolean isFromHome, HomeWidgetUtil.IClickListener itemClickListener, IDataLoadCompletedLinstener compleatedListener,
			ITitleChangedLinstener titleChangedListener){
		// Each call inflates a new widget and replaces the one the navigation methods act on.
		templateFour = (TemplateFourWidget) LayoutInflater.from(context).inflate(R.layout.item_template_four, null);
		templateFour.init(url, isFromHome, itemClickListener, compleatedListener, titleChangedListener);
		
		return templateFour;
	}
	
	public void reload() {
		if (templateFour != null) {
		}

	}
	
	/**
	 * 网页返回
	 */
	public void goBack() {
		if (templateFour != null) {
			templateFour.goBack();
		}
	}
	
	/**
	 * 网页前进
	 */
	public void goForward() {
		if (templateFour != null) {
			templateFour.goForward();
		}
	}

	/**
	 * 刷新网页
	 */
	public void refreshWebview() {
		if (templateFour != null) {
			templateFour.refreshWebview();
		}
	}

	public interface IDataLoadCompletedLinstener {
		void onDataLoadCompleted(int interval);
	}
	
	public interface ITitleChangedLinstener {
		void onTitleChanged(String title);
	}
	
}
