/*
 * FragmentActivity base for web-view screens. It reports analytics pause and resume and an
 * app-start event after a return from the background. onDestroy takes the last URL that subclasses
 * stored, passes the list to Common.deleteUrl, and reports the return to the app unless the
 * previous screen was another web view.
 */
package com.garravio.brinotra.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BaseFragmentActivityForWebView extends FragmentActivity {
	/**
	 * Subclasses add visited URLs here and set preActivityName; both are read only in onDestroy.
	 */
	protected ArrayList<String> mUrlList = new ArrayList<String>();
	protected String pmrkUrl = "";
	protected String preActivityName = "";
	private boolean isOnForground = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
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
		// Only a return from the background sends an event; an in-app return sends none.
		if (!isOnForground) {
			isOnForground = true;
			Common.buryPrintln("AppStart");
			Common.uploadBehavior(
					this,
					UserActions.UserActionEnum.AppStart,
					this.getLocalClassName());
		}
	}

	@Override
	protected void onDestroy() {
		// With no stored URLs, pmrkUrl keeps its value, "" by default.
		if (mUrlList.size() > 0) {
			pmrkUrl = mUrlList.get(mUrlList.size() - 1);
			Common.deleteUrl(mUrlList);
		}
		// An empty name always reports. "NewWebView" or "OtherWebView" in the name skips the
		// report, so moving between web screens is not counted as a return to the app.
		if (!TextUtils.isEmpty(preActivityName)) {
			if (!preActivityName.contains("NewWebView")
					&& !preActivityName.contains("OtherWebView")) {
				Common.uploadWebGoBackToApp(this, pmrkUrl);
			}
		} else {
			Common.uploadWebGoBackToApp(this, pmrkUrl);
		}

		super.onDestroy();
	}

}
