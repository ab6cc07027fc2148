/*
 * Fetches the scrolling-banner data with Volley and caches it in PromotionsData as a JSON array of
 * entries tagged with the integer from Common.getMid. getPromotionsData posts to
 * Constant.SCROLL_PICS_v2, stores an accepted response through savePromotionsData, then hands it
 * to the listener. getLocalData later reads the cached entry back. On a network error, a retry is
 * installed on the widget's failed-load view instead.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.text.TextUtils;

import com.garravio.brinotra.data.PromotionsData;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述: 滚屏数据的处理工具
 */
public class PromotionsUtil {

	/**
	 * 获取滚屏数据
	 * @param context
	 * @param promotionsWidget
	 * @param linstener
	 */
	public void getPromotionsData(final Context context, final PromotionsWidget promotionsWidget, final IDataLoadCompletedLinstener linstener) {
		WebAPI.getInstance(context).requestPost(Constant.SCROLL_PICS_v2, new HashMap(), new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				HomeWidgetUtil.println("滚屏数据:" + result);
				JSONObject jo;
				try {
					jo = new JSONObject(result);
					// Only a result of 1 saves and forwards the data; any other result, or text
					// that is not a JSON object, ends here without calling the listener.
					if(CheckCallback.checkHttpResult(context, jo) == 1){
						savePromotionsData(context,jo);
						linstener.onDataLoadCompleted(jo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				HomeWidgetUtil.println("滚屏数据:error");
				// A tap on the widget's failed-load view repeats the whole request with the same
				// context, widget and listener.
				promotionsWidget.setOnLoadFail(new PromotionsWidget.ILoadFail() {

					@Override
					public void onLoadFail() {
						getPromotionsData(context, promotionsWidget, linstener);
					}
				});
				promotionsWidget.setShowLoading(false);
			}
		});
	}
	
	/**
	 * Whichever branch runs, the stored value becomes a one-element array holding jo with a "mid"
	 * field added; for example, mid 7 stores [{...,"mid":7}]. jo itself is modified, so the
	 * listener in getPromotionsData receives it with "mid" already set.
	 */
	private static void savePromotionsData(Context context,JSONObject jo){
		int mid = Integer.parseInt(Common.getMid(context));
		try {
			if(TextUtils.isEmpty(PromotionsData.getPromotionsData(context))){
				HomeWidgetUtil.println("滚屏数据为空");
				JSONArray ja = new JSONArray();
				jo.put("mid", mid);
				ja.put(jo);
				PromotionsData.setPromotionsData(context, ja.toString());
			}else{
				
				boolean isTemplate = false;
				JSONArray ja = new JSONArray(PromotionsData.getPromotionsData(context));
				for (int i = 0; i < ja.length(); i++) {
					if(mid == ja.optJSONObject(i).optInt("mid")){
						JSONArray ja2 = new JSONArray();
						jo.put("mid", mid);
						ja2.put(jo);
						PromotionsData.setPromotionsData(context, ja2.toString());
						HomeWidgetUtil.println("有相同滚屏数据");
						isTemplate = true;
						break;
					}
				}
				if(!isTemplate){
					HomeWidgetUtil.println("没有滚屏数据");
					JSONArray ja2 = new JSONArray();
					jo.put("mid", mid);
					ja2.put(jo);
					PromotionsData.setPromotionsData(context, ja2.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取本地存的滚屏数据
	 * @param context
	 * @return
	 */
	public static JSONObject getLocalData(Context context){
		// Returns the first stored entry whose "mid" equals this value, or null when none matches
		// or the stored text does not parse as a JSON array.
		int mid = Integer.parseInt(Common.getMid(context));
		JSONObject jo = null;
		try {
			JSONArray ja = new JSONArray(PromotionsData.getPromotionsData(context));
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo2 = ja.optJSONObject(i);
				if(mid == jo2.optInt("mid")){
					jo = jo2;
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
	
	public interface IDataLoadCompletedLinstener {  
		void onDataLoadCompleted(JSONObject jo);  
    } 
}
