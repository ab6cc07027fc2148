/*
 * Fetches a user's member cards from the server by phone, by card ID or by both, and hands the
 * response's "d" array to a callback. The three public entry points all funnel into
 * getUserVipCardInfo, passing "" for the key they omit. A cancelable loading dialog is shown for
 * the duration of the request. It is dismissed on success, on error, or when the user cancels, and
 * cancelling also drops the pending request by its tag.
 */
package com.garravio.brinotra.user;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipCardUtil {

	private Activity mActivity;
	/**
	 * Replaced on every request; the cancel and response callbacks read this field rather than a
	 * local, so they act on the dialog of the latest call.
	 */
	private LoadingDialog dialog;

	public VipCardUtil(Activity activity) {
		mActivity = activity;
	}

	public void getUserVipCardInfoByPhone(String phone, SelectVipCardListener selectVipCardListener) {

		getUserVipCardInfo(phone, "", selectVipCardListener);
	}

	public void getUserVipCardInfoByCardID(String cardID, SelectVipCardListener selectVipCardListener) {

		getUserVipCardInfo("", cardID, selectVipCardListener);
	}

	public void getUserVipCardInfoByPhoneAndCardID(String phone,String cardID, SelectVipCardListener selectVipCardListener) {

		getUserVipCardInfo(phone, cardID, selectVipCardListener);
	}

	/**
	 * Empty keys are left out of the POST body, so looking up by phone alone sends only "b" and
	 * looking up by card ID alone sends only "c".
	 */
	private void getUserVipCardInfo(String phone, String cardId, final SelectVipCardListener listener) {
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(mActivity, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.progressDialogDismiss();
				// Cancels every in-flight request tagged GET_USER_CARD, not just this one.
				WebAPI.getInstance(mActivity).cancelAllByTag(Constant.GET_USER_CARD);
			}
		});
		Map<String, String> paramMap = new HashMap<String, String>();

		if (!TextUtils.isEmpty(phone))
			paramMap.put("b", phone);

		if (!TextUtils.isEmpty(cardId))
			paramMap.put("c", cardId);

		WebAPI.getInstance(mActivity).requestPost(Constant.GET_USER_CARD, 
				paramMap, new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						dialog.progressDialogDismiss();
						Common.println(arg0);
						try {
							JSONObject httpResultObject = new JSONObject(arg0);
							// The listener is called only when checkHttpResult returns 1; on any
							// other result, or unparsable JSON, the dialog is closed and the
							// caller hears nothing. The array passed on is null when the response
							// has no "d".
							if (CheckCallback.checkHttpResult(mActivity, httpResultObject) == 1) {
								// 获取成功
								JSONArray array = httpResultObject.optJSONArray("d");
								
								listener.onSelectVipCardListener(array);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On a network error the dialog is closed and the listener is not called.
						dialog.progressDialogDismiss();
					}
				});
	}

	/**
	 * Receives the card array from a successful lookup; it is called on the response thread Volley
	 * uses for delivery.
	 */
	public interface SelectVipCardListener {
		public void onSelectVipCardListener(JSONArray jsonArray);
	}

}
