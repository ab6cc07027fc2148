/*
 * Hosts UserFragmentV5 in fragment_container under a header, and closes with result USER_ACTIVITY
 * on the header back button or the Back key. When a child started with request code 1000 returns
 * 1000, LOGIN_OUT or MODIFY, the fragment is replaced by a new instance so its content is built
 * again.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.widget.header.Header;

public class UserActivityV5 extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Result code returned to the caller on both exits handled here, each with an empty Intent.
	 */
	public static final int USER_ACTIVITY = 6217;
	private Header header;
	private FragmentTransaction ft;
	private UserFragmentV5 uFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_v4);

		header = (Header) findViewById(R.id.header);
		header.setHeaderText("我的");
		header.setLeftClickListener(this);

		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		uFragment = new UserFragmentV5();
		ft.replace(R.id.fragment_container, uFragment, "user");
		// commitAllowingStateLoss commits even after the state has been saved, where commit would
		// throw; the change can then be lost if the activity is restored.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back){
			Intent intent = new Intent();
			setResult(USER_ACTIVITY, intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for every key, Back included, leaves the event to the default handling
		// as well.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			setResult(USER_ACTIVITY, intent);
			finish();
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result code keeps the current fragment as it is.
		if(requestCode == 1000 && (resultCode == 1000 || resultCode == AccountActivity.LOGIN_OUT || resultCode == AccountActivity.MODIFY)){
			uFragment = null;
			FragmentManager fm = getSupportFragmentManager();
			ft = fm.beginTransaction();
			uFragment = new UserFragmentV5();
			ft.replace(R.id.fragment_container, uFragment, "user");
			ft.commitAllowingStateLoss();
		}
	}
	
	

	 
}
