/*
 * Handles broadcast intents from the push service. A successful bind result is parsed, its app,
 * user and channel ids are stored through BaiduData, and addConfig posts them to the server. Plain
 * messages are shown as a toast, and notification clicks reopen MainActivity with the click's
 * extras. No instance state is kept, so each method works only from its arguments.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.data.BaiduData;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.android.common.logging.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPushUtil {
	
	/**
	 * Posts the stored user, channel and app ids under keys u, c and a to Constant.Push_AddConfig.
	 * Both the success and error responses are only printed.
	 */
	public void addConfig(final Context context){
		Map<String, String> map = new HashMap<String, String>();
		map.put("u", BaiduData.getBaiduUserId(context));
		map.put("c", BaiduData.getBaiduChannelId(context));
		map.put("a", BaiduData.getBaiduAppId(context));
		WebAPI api  = new WebAPI(context);
		api.requestPost(Constant.Push_AddConfig, map, false, new Response.Listener<String>() {

			@Override
			public void onResponse(String baidu_str) {
				Common.println("baidu_str:"+baidu_str);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Common.println("error:"+error.getMessage());
			}
		});
	}
	
	public void actionMessage(Intent intent,Context context){
		Bundle bundle = intent.getExtras();
		String message = bundle.getString("message_string");
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	
	public void actionReceiver(Intent intent,Context context){
		Common.println("actionReceiveractionReceiveractionReceiveractionReceiveractionReceiveractionReceiveractionReceiveractionReceiver");
		String method = intent.getStringExtra("method");
		// The code is read from the "error_msg" extra and defaults to 0, so an intent without it
		// takes the success branch.
		int errorCode = intent.getIntExtra("error_msg", 0);

		if ("method_bind".equals(method)) {
			if (errorCode == 0) {
				// Decodes the bytes with the platform default charset.
				String content = new String(intent.getByteArrayExtra("content"));

				String appid = "";
				String userid = "";
				String channelid = "";
				// If parsing fails, the ids stay empty strings and are still stored and posted,
				// because the steps after the catch always run.
				try {
					JSONObject jsonContent = new JSONObject(content);
					JSONObject params = jsonContent.getJSONObject("response_params");
					appid = params.getString("appid");
					channelid = params.getString("channel_id");
					userid = params.getString("user_id");
				} catch (JSONException e) {
					Log.e("123", "Parse bind json infos error: " + e);
				}
				BaiduData.setBaiduUserId(context, userid);
				BaiduData.setBaiduChannelId(context, channelid);
				BaiduData.setBaiduAppId(context, appid);
				addConfig(context);
			} else {
				// On a bind failure nothing is stored or sent, and only the one listed code is
				// logged.
				String errorStr = "Bind Fail, Error Code: " + errorCode;
				if (errorCode == 30607) {
					Log.d("Bind Fail", "update channel token-----!");
				}
			}
		}
		
		// Decoded only when the content extra is present, for bind and non-bind methods alike.
		if (intent.getByteArrayExtra("content") != null) {
			new String(intent.getByteArrayExtra("content"));
		}
	}
	
	public void actionReceiverNotificationClick(Intent intent,Context context){
		Bundle bd = intent.getExtras();
		Intent aintent = new Intent(context, MainActivity.class);
		// NEW_TASK allows starting the activity from a non-activity context such as a receiver.
		// CLEAR_TOP drops any activities above an existing MainActivity.
		aintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Forwards every extra from the clicked notification to MainActivity.
		aintent.putExtras(bd);
		context.startActivity(aintent);
	}
}
