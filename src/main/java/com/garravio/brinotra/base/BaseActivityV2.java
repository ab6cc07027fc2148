/*
 * Works like BaseActivity, sending analytics pause and resume, a forward event on create and a
 * go-back or app-start event on restart. The difference is that onRestart calls super.onRestart
 * only after deciding which event to report. onStop stores whether the app stayed in front, and
 * onRestart reads that flag.
 */
package com.garravio.brinotra.base;

import android.app.Activity;
import android.os.Bundle;

import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class BaseActivityV2 extends Activity {
	private boolean isOnForground = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate; subclasses can override upload.
		upload();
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
	
	public void upload(){
		Common.uploadGoForward(this, getLocalClassName());
	}
	
	@Override
	protected void onRestart() {
		// 判断进入activity的时候是从web还是客户端进入的
		if (isOnForground) {
			int length = Common.getPreActivityList().size();
			// The early return must call super.onRestart itself, because Android throws
			// SuperNotCalledException when an Activity's onRestart skips it.
			if (length < 1) {
				super.onRestart();
				return;
			}
			String str = Common.getPreActivityList().get(length - 1);
			if (str.contains("http://") || str.contains("/")
					|| str.contains(".com")) {

			} else {
				Common.buryPrintln("onRestart()");
				Common.uploadGoBack(this, getLocalClassName());
			}
		}else{
			// Returning from the background sends app-start and resets the flag for the next
			// restart.
			isOnForground = true;
			Common.buryPrintln("AppStart");
			Common.uploadBehavior(this,
					UserActions.UserActionEnum.AppStart,
					this.getLocalClassName());
		}	
		// Called on every path except the early return, which already made its own call.
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		isOnForground = Common.isAppOnForeground(this);

	}

	@Override
	protected void onDestroy() {
		Common.checkAppGoBackToWeb(this);
		Common.popUpClass(getLocalClassName());
		super.onDestroy();
	}
}
