/*
 * FragmentActivity version of BaseActivity. It reports analytics pause and resume, a forward event
 * on create, and either a go-back or an app-start event on restart, using the foreground flag that
 * onStop stores. On destroy it runs Common's checks before super.onDestroy.
 */
package com.garravio.brinotra.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity {
	private boolean isOnForground = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reported before super.onCreate; subclasses can override upload.
		upload();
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
			// A return from the background sends app-start instead and resets the flag.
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
		// The flag written here is read by the next onRestart.
		isOnForground = Common.isAppOnForeground(this);
	}

	@Override
	protected void onDestroy() {
		Common.checkAppGoBackToWeb(this);
		Common.popUpClass(getLocalClassName());
		super.onDestroy();
	}	
}
