/*
 * Fetches the data of home template one with a POST that carries no parameters, then passes the
 * answer's "d" array and "s" value to the given listener. The listener is called only when the
 * server check returns 1. Parse errors and network errors are logged, and the listener never hears
 * about them.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;

import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the items of home template one ("d") and its column count ("s") from the server.
 */
public class TemplateOneUtil {

	public static void getTemplateData(final Context context, final IDataLoadCompletedLinstener linstener) {
		WebAPI.getInstance(context).requestPost(Constant.GET_TEMPALE_ONE_INFO, new HashMap<String, String>(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				HomeWidgetUtil.println("模板一数据" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (CheckCallback.checkHttpResult(context, jsonObject) == 1) {
						// Missing keys reach the listener as a null array and an "s" of 0, since
						// these are the opt defaults.
						linstener.onDataLoadCompleted(jsonObject.optJSONArray("d"), jsonObject.optInt("s"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				HomeWidgetUtil.println("模板一数据：error" + error);
			}
		});
	}

	/**
	 * The answer's items and its "s" value, which TemplateOneWidget uses as the number of cells in
	 * a row.
	 */
	public interface IDataLoadCompletedLinstener {
		void onDataLoadCompleted(JSONArray array, int s);
	}
}
