/*
 * Builds home template two. initTemplateTwo inflates the TemplateTwoWidget, returns it at once and
 * asks TemplateTwoUtil for the data. When a non-null array arrives, the widget is filled and then
 * the caller's completion listener is told.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garravio.brinotra.R;

import org.json.JSONArray;

/**
 * @描述:模板二 (首页小图标)
 */
public class TemplateTwo {

	private Context context;
	private TemplateTwoWidget templateTwo;

	public TemplateTwo(Context context) {
		this.context = context;
	}

	public View initTemplateTwo(final HomeWidgetUtil.IClickListener itemClickListener, final IDataLoadCompletedLinstener compleatedListener) {
		// The root of this layout must be a TemplateTwoWidget, or the cast fails.
		templateTwo = (TemplateTwoWidget) LayoutInflater.from(context).inflate(R.layout.item_template_two, null);
		TemplateTwoUtil.getTemplateTwoData(context, new TemplateTwoUtil.IDataLoadCompletedLinstener() {
			@Override
			public void onDataLoadCompleted(JSONArray jsonArray, int idl, int ill, String mbgc) {
				// A null array leaves the widget empty, and the completion listener is not called.
				if (jsonArray != null) {
					templateTwo.init(jsonArray, idl, ill, mbgc, itemClickListener);
					compleatedListener.onDataLoadCompleted();
				}
			}
		});
		return templateTwo;
	}

	public interface IDataLoadCompletedLinstener {
		void onDataLoadCompleted();
	}
}
