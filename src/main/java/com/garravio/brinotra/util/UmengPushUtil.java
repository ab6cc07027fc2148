/*
 * Registers the device for Umeng push and reports its device token to the server. startPushServer
 * must run first: it stores the context and enables the PushAgent with mRegisterCallback. On
 * registration, the callback posts updateStatus to the handler. updateStatus saves the agent's
 * registration id through UmengData, then calls addConfig on a new instance, which reads the saved
 * token back and posts it as d to ADD_UMENG_PUSH_CONFIG.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.garravio.brinotra.data.UmengData;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengPushUtil {
	
	/**
	 * 友盟
	 */
	private PushAgent mPushAgent;
	/**
	 * Set by startPushServer, which enables the push agent; updateStatus reads it on registration.
	 */
	private Context context;
	
	public void startPushServer(Context context) {
		this.context = context;
		mPushAgent = PushAgent.getInstance(context);
		mPushAgent.enable(mRegisterCallback);
	}

	
	/**
	 * new Handler() binds to the Looper of the thread that builds this object, so updateStatus
	 * posted from onRegistered runs on that thread.
	 */
	public Handler handler = new Handler();
	
	/**
	 * 友盟在程序启动的时候获取Devicetoken的时候实现的一个接口IUmengRegisterCallback
	 */
    public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

        @Override
        public void onRegistered(String registrationId) {
        	System.out.println("onRegistered");
            handler.post(new Runnable() {
                @Override
                public void run() {
                	Common.println("mRegisterCallback");
                    updateStatus();
                }
            });
        }
    };
    
    /**
     * 保存设备的 deviceToken 并提交到服务器
     */
	private void updateStatus() {
		Common.println("updateStatus");
		String pkgName = context.getApplicationContext().getPackageName();
		String info = String.format("enabled:%s  isRegistered:%s  DeviceToken:%s",
				mPushAgent.isEnabled(), mPushAgent.isRegistered(),
				mPushAgent.getRegistrationId());

		// The id is stored before addConfig runs, so addConfig reads back the value just saved.
		String deviceToken = mPushAgent.getRegistrationId();
		Common.println("deviceToken:" + deviceToken);
		UmengData.setDeviceToken(context, deviceToken);

		// addConfig uses only its context parameter and no fields, so a new instance can run it.
		UmengPushUtil upu = new UmengPushUtil();
		upu.addConfig(context);
	}
	
	public void addConfig(Context context) {
		System.out.println("addConfig");
		String deviceToken = UmengData.getDeviceToken(context);
		Common.println("deviceToken:" + deviceToken);
		
		Map<String, String> map = new HashMap<String, String>();

		// A token that is empty or the literal text null is not sent; this check comes before the
		// request, so no call goes out without a token.
		if (TextUtils.isEmpty(deviceToken) || "null".equals(deviceToken)) {
			return;
		}
		map.put("d", deviceToken);

		// The server reply and any error are only logged, and nothing is retried.
		new WebAPI(context).requestPost(Constant.ADD_UMENG_PUSH_CONFIG, map,
				false, new Response.Listener<String>() {
					@Override
					public void onResponse(String youmeng_str) {
						Common.println("youmeng_str:" + youmeng_str);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
					}
				});
	}
	

}
