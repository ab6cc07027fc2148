/*
 * FragmentActivity version of BaseActivityV2. onRestart picks between a go-back and an app-start
 * event before calling super.onRestart. It uses the foreground flag that onStop stores, and the
 * last entry of Common's previous-activity list.
 */
package com.garravio.brinotra.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivityV2 extends FragmentActivity {
	private boolean isOnForground = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The forward event is sent before super.onCreate; subclasses can override upload.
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
		// 判断进入activity的时候是从web还是客户端进入的
		if (isOnForground) {
			int length = Common.getPreActivityList().size();
			// With an empty list, super.onRestart must still be called here, because Android
			// throws SuperNotCalledException otherwise.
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
			// A return from the background sends app-start and resets the flag.
			isOnForground = true;
			Common.buryPrintln("AppStart");
			Common.uploadBehavior(this,
					UserActions.UserActionEnum.AppStart,
					this.getLocalClassName());
		}	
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
