/*
 * Runs three registration requests from a host Activity: plain registration, registration with
 * card opening, and registration with card binding. Each one shows a cancellable loading dialog
 * and posts a form map. On a successful result it stores the returned uid and token together with
 * the phone and password, then calls userLoginSuccess. After that, the stored mall setting decides
 * whether the card info screen is opened. Each flow has its own dialog field so that its callbacks
 * dismiss the right dialog.
 */
package com.garravio.brinotra.user.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.util.BaiduPushUtil;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.UmengPushUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.XtjUtil;
import com.garravio.brinotra.vipcard.ModifyVipCardInfoActivityV3;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUtil {

	/**
	 * Used as the context by every callback, and finished once registration succeeds.
	 */
	private Activity mActivity = null;

	private LoadingDialog registerDialog, registerOpenCardDialog, bindDialog;

	public RegisterUtil(Activity activity) {

		mActivity = activity;

	}

	/**
	 * 会员注册
	 * 
	 * @param phone
	 * @param pass
	 */
	public void userRegister(final String phone, final String pass) {

		registerDialog = new LoadingDialog();
		// The cancel action only hides the dialog; the request keeps running and its callbacks
		// still fire.
		registerDialog.progressDialogShowIsCancelable(mActivity, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				registerDialog.progressDialogDismiss();
			}
		});

		Map<String, String> map = new HashMap<String, String>();

		// Null or empty arguments are left out of the map rather than sent as empty fields.
		if (!TextUtils.isEmpty(pass)) {
			map.put("pwd", pass);
		}

		if (!TextUtils.isEmpty(phone)) {
			map.put("b", phone);
		}

		WebAPI.getInstance(mActivity).requestPost(Constant.USER_REGISTER_V3, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				Common.println("userRegister:" + response);
				// The dialog is dismissed before parsing, so it closes even when the body is not
				// valid JSON.
				registerDialog.progressDialogDismiss();

				try {
					JSONObject jsonObject = new JSONObject(response);

					// Only a result of 1 continues; any other code stops here, with its handling
					// left to CheckCallback.
					int result = CheckCallback.checkHttpResult(mActivity, jsonObject);

					if (result == 1) {
						jsonObject = jsonObject.optJSONObject("d");
						// getString throws JSONException if "u" or "t2" is missing; the catch then
						// skips storing the user data and userLoginSuccess.
						String u = jsonObject.getString("u");
						String t2 = jsonObject.getString("t2");

						UserData.setUserUID(mActivity, u);
						UserData.setUserToken(mActivity, t2);
						UserData.setUserPwd(mActivity, pass);
						UserData.setUserAccount(mActivity, phone);

						// This runs before the card screen is started, so the Activity has already
						// been asked to finish when startActivity is called.
						userLoginSuccess();

						JSONObject jo = new MallSettingDB(mActivity).getMallSetting();

						if (jo == null) {
							Toast.makeText(mActivity, "会员卡配置信息为空", Toast.LENGTH_LONG).show();

						} else {

							// An "iuc" value of 1 opens the card info screen; a missing key reads
							// as 0 and opens nothing.
							int iuc = jo.optInt("iuc");

							if (iuc == 1) {
								Intent intent = new Intent(mActivity, ModifyVipCardInfoActivityV3.class);
								mActivity.startActivity(intent);
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				registerDialog.progressDialogDismiss();
			}
		});
	}

	/**
	 * 会员注册并开卡
	 * 
	 * @param phone
	 * @param pass
	 * @param data
	 */
	public void userRegisterAndOpenCard(final String phone, final String pass, final String data) {

		registerOpenCardDialog = new LoadingDialog();
		registerOpenCardDialog.progressDialogShowIsCancelable(mActivity, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				registerOpenCardDialog.progressDialogDismiss();
			}
		});

		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(pass)) {
			map.put("pwd", pass);
		}

		// Unlike userRegister, this request does not send the phone; the phone is only stored
		// locally after success.
		if (!TextUtils.isEmpty(data)) {
			map.put("mcSetting", data);
		}

		WebAPI.getInstance(mActivity).requestPost(Constant.USER_REGISTER_OPENCARD_V3, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						Common.println("userRegister:" + response);
						registerOpenCardDialog.progressDialogDismiss();

						try {
							JSONObject jsonObject = new JSONObject(response);

							int result = CheckCallback.checkHttpResult(mActivity, jsonObject);

							if (result == 1) {
								jsonObject = jsonObject.optJSONObject("d");
								String u = jsonObject.getString("u");
								String t2 = jsonObject.getString("t2");

								UserData.setUserUID(mActivity, u);
								UserData.setUserToken(mActivity, t2);
								UserData.setUserPwd(mActivity, pass);
								UserData.setUserAccount(mActivity, phone);

								userLoginSuccess();

								// Shows a success alert only for one app type, and the alert's
								// callback does nothing.
								if (XtjUtil.isXtjByAppType(mActivity)) {

									new LoadingDialog()
											.alertDialogCallback(mActivity, "注册成功！", "恭喜您已成为天街会员，现在开始，玩转天街吧！",
													"确定", new LoadingDialog.CallbackListener() {

														@Override
														public void callback(int type) {

														}
													});

								}

								JSONObject jo = new MallSettingDB(mActivity).getMallSetting();

								if (jo == null) {
									Toast.makeText(mActivity, "会员卡配置信息为空", Toast.LENGTH_LONG).show();

								} else {
									if (jo.optInt("iuc") == 1) {
										Intent intent = new Intent(mActivity, ModifyVipCardInfoActivityV3.class);
										mActivity.startActivity(intent);
									}
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						registerOpenCardDialog.progressDialogDismiss();

					}
				});
	}

	/**
	 * 注册绑定会员卡
	 * 
	 * @param phone
	 * @param pass
	 * @param data
	 */
	public void userRegisterBindVipCard(final String phone, final String pass, final String data) {

		bindDialog = new LoadingDialog();
		bindDialog.progressDialogShowIsCancelable(mActivity, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				bindDialog.progressDialogDismiss();
			}
		});

		Map<String, String> map = new HashMap<String, String>();

		// The raw data string is collapsed by getData before sending. Here pwd is put even when it
		// is null or empty.
		JSONObject jsonObject = getData(data);

		map.put("pwd", pass);
		map.put("mcSetting", jsonObject.toString());

		WebAPI.getInstance(mActivity).requestPost(Constant.USER_REGISTER_BIND_VIP_CARD_V3, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						Common.println(response);
						bindDialog.progressDialogDismiss();

						try {
							JSONObject jsonObject = new JSONObject(response);

							// Same success path as the other two flows: store credentials, finish
							// through userLoginSuccess, then check "iuc".
							if (CheckCallback.checkHttpResult(mActivity, jsonObject) == 1) {
								jsonObject = jsonObject.optJSONObject("d");
								String u = jsonObject.getString("u");
								String t2 = jsonObject.getString("t2");

								UserData.setUserUID(mActivity, u);
								UserData.setUserToken(mActivity, t2);
								UserData.setUserPwd(mActivity, pass);
								UserData.setUserAccount(mActivity, phone);

								userLoginSuccess();

								if (XtjUtil.isXtjByAppType(mActivity)) {

									new LoadingDialog()
											.alertDialogCallback(mActivity, "注册成功！", "恭喜您已成为天街会员，现在开始，玩转天街吧！",
													"确定", new LoadingDialog.CallbackListener() {

														@Override
														public void callback(int type) {

														}
													});

								}

								JSONObject jo = new MallSettingDB(mActivity).getMallSetting();

								if (jo == null) {
									Toast.makeText(mActivity, "会员卡配置信息为空", Toast.LENGTH_LONG).show();

								} else {
									if (jo.optInt("iuc") == 1) {
										Intent intent = new Intent(mActivity, ModifyVipCardInfoActivityV3.class);
										mActivity.startActivity(intent);
									}
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						bindDialog.progressDialogDismiss();
					}
				});
	}

	// Collapses an array of {"n": name, "v": value} items into one name/value object
	private JSONObject getData(String data) {
		// Example: [{"n":"a","v":"1"},{"n":"b","v":"2"}] becomes {"a":"1","b":"2"}. A later entry
		// with the same "n" overwrites an earlier one. If the data is not valid JSON, the entries
		// read before the exception are kept, which is an empty object when the string cannot be
		// parsed at all.
		JSONArray itemJsonArray = new JSONArray();

		JSONObject itemJsonObject = new JSONObject();

		try {
			JSONArray jsonArray = new JSONArray(data);

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject = jsonArray.optJSONObject(i);

				itemJsonObject.put(jsonObject.optString("n"), jsonObject.optString("v"));

				itemJsonArray.put(itemJsonObject);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return itemJsonObject;
	}

	private void userLoginSuccess() {

		// After credentials are stored, this refreshes user info, registers the two push
		// configurations and sends a broadcast, in that order.
		WebAPI.getInstance(mActivity).getUserInfo();

		new BaiduPushUtil().addConfig(mActivity);

		new UmengPushUtil().addConfig(mActivity);

		new Receiver().sendBroadcastReceiver(mActivity);

		// Result code 1000 is set before finish so that the calling Activity receives it.
		mActivity.setResult(1000);

		mActivity.finish();

	}

}
