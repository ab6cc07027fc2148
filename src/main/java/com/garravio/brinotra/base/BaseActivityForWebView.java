/*
 * Base activity for web-view screens that reports analytics pause and resume and an app-start
 * event after a return from the background. It sends no forward or go-back events. Subclasses fill
 * mUrlList and preActivityName; onDestroy takes the last URL, passes the list to Common.deleteUrl
 * and reports the return from web to app.
 */
package com.garravio.brinotra.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BaseActivityForWebView extends Activity {
	private boolean isOnForground = true;
	/**
	 * Filled by subclasses with visited URLs; only the last entry is reported.
	 */
	protected ArrayList<String> mUrlList = new ArrayList<String>();
	protected String pmrkUrl = "";
	protected String preActivityName = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		isOnForground = Common.isAppOnForeground(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(!isOnForground){
			isOnForground = true;
			Common.buryPrintln("AppStart");
			Common.uploadBehavior(this,
					UserActions.UserActionEnum.AppStart,
					this.getLocalClassName());
		}
	}
	
	@Override
	protected void onDestroy() {
		// With an empty list, pmrkUrl keeps its current value, which is "" unless a subclass set
		// it.
		if(mUrlList.size() > 0){
			pmrkUrl = mUrlList.get(mUrlList.size() - 1);
			Common.deleteUrl(mUrlList);
		}
		// An empty previous name always reports. A name containing "NewWebView" or "OtherWebView"
		// reports nothing, so a chain of web screens does not report a return to the app.
		if(!TextUtils.isEmpty(preActivityName)){
			if(!preActivityName.contains("NewWebView")&&!preActivityName.contains("OtherWebView")){
				Common.uploadWebGoBackToApp(this, pmrkUrl);
			}
		}else{
			Common.uploadWebGoBackToApp(this, pmrkUrl);
		}
		super.onDestroy();
	}
}
