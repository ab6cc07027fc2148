/*
 * Base activity that reports lifecycle and navigation events: analytics pause and resume through
 * MobclickAgent and StatService, a forward event through Common when created, and either a go-back
 * or an app-start event when restarted. onStop records through Common.isAppOnForeground whether
 * the app stayed in front, and onRestart reads that flag to tell returning within the app apart
 * from returning from the background.
 */
package com.garravio.brinotra.base;

import android.app.Activity;
import android.os.Bundle;

import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
	private boolean isOnForground = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The forward event is reported before super.onCreate, so it is sent before any of the
		// subclass's own setup; subclasses can override upload to change it.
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
		super.onRestart();
		if(isOnForground){
			int length = Common.getPreActivityList().size();
			if (length >= 1) {
				String str = Common.getPreActivityList().get(length - 1);
				if (str.contains("http://") || str.contains("/")
						|| str.contains(".com")) {

				} else {
					Common.buryPrintln("onRestart()");
					Common.uploadGoBack(this, getLocalClassName());
				}
			}
		}else{
			// Resets the flag so the next restart counts as in-app unless onStop finds the app in
			// the background again.
			isOnForground = true;
			Common.buryPrintln("AppStart");
			Common.uploadBehavior(this,
					UserActions.UserActionEnum.AppStart,
					this.getLocalClassName());
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		isOnForground = Common.isAppOnForeground(this);
	}

	@Override
	protected void onDestroy() {
		// These Common calls run before super.onDestroy.
		Common.checkAppGoBackToWeb(this);
		Common.popUpClass(getLocalClassName());
		super.onDestroy();
	}	
}
