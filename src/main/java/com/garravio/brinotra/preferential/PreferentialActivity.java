/*
 * Hosts PreferentialFragment in the layout's fra container. It uses the no-argument constructor,
 * so the back button is shown and no callback is set.
 */
package com.garravio.brinotra.preferential;

import android.os.Bundle;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;

/**
 * The mall's coupons as a screen of their own (the old coupon module): hosts PreferentialFragment
 * with its back button.
 */
public class PreferentialActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_list_v4);
		// commitAllowingStateLoss lets the replace go through even after the activity's state has
		// been saved.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fra, new PreferentialFragment(), "main").commitAllowingStateLoss();
	}
}
