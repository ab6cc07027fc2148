/*
 * Builds the promotions banner widget and fills it twice: first from locally stored data, then
 * again when PromotionsUtil delivers a fresh result. Both paths follow the same rules. The result
 * must pass CheckCallback with 1 and hold a non-empty "d" array. The banner height comes from a
 * mall-dependent ratio, and the choice listener is wired only when "hc" is 1.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;

import org.json.JSONArray;
import org.json.JSONObject;

public class Promotions {

	private Context context;
	/**
	 * Height-to-width ratio of the banner. setScale may raise it, and it keeps the last value set.
	 */
	private double scale = 0.45;
	private PromotionsWidget promotionsWidget;
	
	public Promotions(Context context) {
		this.context = context;
	}

	public View initPromotions(HomeWidgetUtil.IClickListener promotionsItemClickListener,PromotionsWidget.IChoiceClickListener choiceClickListener,PromotionsWidget.ITouchClickListener touchListener){
		// The widget is created before either load so that both can init it. The caller gets it
		// back at once, before network data arrives.
		promotionsWidget = (PromotionsWidget) LayoutInflater.from(context).inflate(R.layout.item_promotions, null);
		getLocalData(promotionsItemClickListener,choiceClickListener,touchListener);
		getPromotionsData(promotionsItemClickListener,choiceClickListener,touchListener);
		return promotionsWidget;
	}

	private void getLocalData(final HomeWidgetUtil.IClickListener promotionsItemClickListener,final PromotionsWidget.IChoiceClickListener choiceClickListener,final PromotionsWidget.ITouchClickListener touchListener) {
		JSONObject jsonObject = PromotionsUtil.getLocalData(context);
		if(jsonObject != null){
			int m = CheckCallback.checkHttpResult(context, jsonObject);
			setScale();
			if (m == 1) {
				// Assumes "d" is present whenever the check returns 1.
				JSONArray jsonArray = jsonObject.optJSONArray("d");
				if(jsonArray.length() > 0){
					if(jsonObject.optInt("hc") == 1){
						setPromotionsData(jsonArray, scale, promotionsItemClickListener,choiceClickListener,touchListener);
					}else{
						// Passing null selects the init overload that takes no choice listener.
						setPromotionsData(jsonArray, scale, promotionsItemClickListener,null,touchListener);
					}
				}
			}
		}
	}

	private void getPromotionsData(final HomeWidgetUtil.IClickListener promotionsItemClickListener,final PromotionsWidget.IChoiceClickListener choiceClickListener,final PromotionsWidget.ITouchClickListener touchListener) {
		new PromotionsUtil().getPromotionsData(context,promotionsWidget, new PromotionsUtil.IDataLoadCompletedLinstener() {
			@Override
			public void onDataLoadCompleted(JSONObject jsonObject) {
				int m = CheckCallback.checkHttpResult(context, jsonObject);
				setScale();
				if (m == 1) {
					JSONArray jsonArray = jsonObject.optJSONArray("d");
					if(jsonArray.length() > 0){
						if(jsonObject.optInt("hc") == 1){
							setPromotionsData(jsonArray, scale, promotionsItemClickListener,choiceClickListener,touchListener);
						}else{
							setPromotionsData(jsonArray, scale, promotionsItemClickListener,null,touchListener);
						}
					}
					// Only a network result that passes the check hides the loading indicator; the
					// local path leaves it as it is.
					promotionsWidget.setLoadingVisibility(View.GONE);
				}
			}
		});
	}

	private void setPromotionsData(JSONArray jsonArray,double proportion,HomeWidgetUtil.IClickListener promotionsItemClickListener,PromotionsWidget.IChoiceClickListener choiceClickListener,PromotionsWidget.ITouchClickListener touchListener) {
		int width =Common.getWidth(context);
		// The height is truncated to an int: 1080 wide at 0.45 gives 486, and at 0.80 gives 864.
		int height = (int) (width*proportion);
		if(choiceClickListener != null){
			promotionsWidget.init(context, jsonArray, width, height, promotionsItemClickListener,choiceClickListener,touchListener);
		}else{
			promotionsWidget.init(context, jsonArray, width, height, promotionsItemClickListener,touchListener);
		}
	}

	// some malls use a taller banner ratio, chosen by mall id
	private void setScale(){
		// Mall ids are compared as strings. Any other id keeps the current ratio, which is 0.45 by
		// default.
		if(Common.getMid(context).equals("62") || Common.getMid(context).equals("42") ){
			scale = 0.80;
			Common.println("示例商场一");
		}else if(Common.getMid(context).equals("68")){
			scale = 0.78;
			Common.println("示例商场二");
		}else if(Common.getMid(context).equals("83")){
			scale = 0.78;
			Common.println("示例商场三");
		}else if(Common.getMid(context).equals("103")){
			scale = 0.78;
			Common.println("示例商场四");
		}
	}
}
