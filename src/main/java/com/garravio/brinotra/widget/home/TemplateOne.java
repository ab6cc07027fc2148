/*
 * Creates the first home template view and fills it asynchronously. initTemplateOne returns the
 * inflated widget at once, still empty, and TemplateOneUtil's callback later passes the array and
 * count to the widget's init.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garravio.brinotra.R;

import org.json.JSONArray;

/**
 * @描述:第一版方式一
 */
public class TemplateOne {

	private Context context;
	private TemplateOneWidget templateOne;

	public TemplateOne(Context context) {
		this.context = context;
	}
	
	public View initTemplateOne(HomeWidgetUtil.IClickListener itemClickListener, IDataLoadCompletedLinstener compleatedListener){
		templateOne = (TemplateOneWidget) LayoutInflater.from(context).inflate(R.layout.item_template_one, null);
		getData(context, itemClickListener, compleatedListener);
		
		return templateOne;
	}
	
	private void getData(final Context context, final HomeWidgetUtil.IClickListener itemClickListener, final IDataLoadCompletedLinstener compleatedListener){
		TemplateOneUtil.getTemplateData(context, new TemplateOneUtil.IDataLoadCompletedLinstener() {
			
			@Override
			public void onDataLoadCompleted(JSONArray array, int s) {
				HomeWidgetUtil.println("getTemplateOneData:" + array + ":s:" + s);
				// A null array or a count of zero or less leaves the widget empty and skips the
				// completion callback.
				if (array != null && s > 0) {
					templateOne.init(array, s, itemClickListener);
					compleatedListener.onDataLoadCompleted();
				}
			}
		});
	}
	
	public interface IDataLoadCompletedLinstener {  
        void onDataLoadCompleted();  
    } 

}
