/*
 * Hosts the message list full-screen: onCreate swaps a MessageFragment built with its back arrow
 * shown into the message container, and pressing back finishes with result code MESSAGE_REFRESH,
 * the same code the fragment's own back arrow sets.
 */
package com.garravio.brinotra.message;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.util.Common;

public class MessageActivity extends BaseFragmentActivity {
    /**
     * Result code returned to the caller on exit; MessageFragment sets it too when its back arrow
     * is tapped.
     */
    public static int MESSAGE_REFRESH = 100;
	private FragmentTransaction ft;
	private MessageFragment message;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		message = new MessageFragment(true);
		ft.replace(R.id.message,message,"vip");

        Common.println("onCreate");
		ft.commitAllowingStateLoss();
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){//按下返回键
            setResult(MESSAGE_REFRESH);
            finish();
        }
        // Returns false for every key, including back after finishing.
        return false;
    }
}
