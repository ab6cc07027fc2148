/*
 * Logs a user in by password or by SMS code for a given Activity and closes that Activity when
 * login succeeds. Both public methods pass through login, which builds the request, shows a
 * cancelable loading dialog and handles the reply. On success it stores the uid and token, sets up
 * push, fetches user info, sends a broadcast and finishes with LOGIN_OK. On -99 it opens the phone
 * login screen instead.
 */
package com.garravio.brinotra.user.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.user.LoginResetPassActivity;
import com.garravio.brinotra.user.wfj.LoginPhoneActivity;
import com.garravio.brinotra.util.BaiduPushUtil;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.UmengPushUtil;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册/登录--工具类
 * 
 */
public class LoginUtil {

	/**
	 * Used both as the result code set on success and as the request code for the phone login
	 * screen.
	 */
	public static final int LOGIN_OK = 1000;// 登录页面登录成功状态码

	private Activity mActivity;

	private LoadingDialog dialog;

	public LoginUtil(Activity activity) {
		this.mActivity = activity;
	}

	/** 登录 */
	public void loginByPwd(String name, String pwd) {
		// The empty string for the unused credential decides which login type is sent.
		login(name, pwd, "");
	}

	/** 登录 */
	public void loginByCode(String name, String code) {
		login(name, "", code);
	}

	private void login(final String name, String pwd,
			String code) {
		dialog = new LoadingDialog();
		// Cancelling the loading dialog finishes the calling Activity.
		dialog.progressDialogShowIsCancelable(mActivity, "登录中...",
				new View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						dialog.progressDialogDismiss();
						mActivity.finish();
					}
				});
		Map<String, String> map = new HashMap<String, String>();
		map.put("b", name);

		/** 短信验证码登录 lt：登录类型（1-密码，2-验证码） */
		if (!TextUtils.isEmpty(code)) {
			map.put("v", code);
			map.put("lt", "2");
		}
		/** 密码登录 */
		if (!TextUtils.isEmpty(pwd)) {
			map.put("pwd", pwd);
			map.put("lt", "1");
		}

		WebAPI.getInstance(mActivity).requestPost(Constant.USER_LOGIN_V3, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dialog.progressDialogDismiss();
						try {
							JSONObject obj = new JSONObject(response);
							int m = CheckCallback.checkHttpResult(mActivity,
									obj);

							if (m == 1) {
								// The "d" payload carries the rp flag, the uid under "u" and the
								// token under "t2".
								obj = obj.optJSONObject("d");

								// rp == 1 opens the reset password screen with the phone number,
								// but the code below still runs and finishes the calling Activity.
								if (obj.optInt("rp") == 1) {
									Intent intent = new Intent(mActivity,
											LoginResetPassActivity.class);
									intent.putExtra("phone", name);// 手机号
									mActivity.startActivity(intent);
								}

								// 保存Token值跟用户uid值
								UserData.setUserUID(mActivity, obj.optString("u"));
								UserData.setUserToken(mActivity, obj.optString("t2"));

								// 初始化百度推送设置
								BaiduPushUtil baidu = new BaiduPushUtil();
								baidu.addConfig(mActivity);

								// 初始化友盟推送设置
								UmengPushUtil umeng = new UmengPushUtil();
								umeng.addConfig(mActivity);

								// 获取当前用户的信息
								WebAPI.getInstance(mActivity).getUserInfo();

								// 发送广播
								new Receiver()
										.sendBroadcastReceiver(mActivity);

								// 返回1000，通知登录页面Activity关闭
								Intent intent = new Intent();
								// The caller receives LOGIN_OK along with the local class name of
								// the Activity that finished.
								intent.putExtra("preActivity",
										mActivity.getLocalClassName());
								mActivity.setResult(LOGIN_OK, intent);
								mActivity.finish();

							} else if (m == -99) {
								Intent intent = new Intent(mActivity,
                                        LoginPhoneActivity.class);
								mActivity.startActivityForResult(intent, LOGIN_OK);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// Network errors only close the dialog; the Activity stays open.
						dialog.progressDialogDismiss();
					}
				});
	}

}
