/*
 * Hosts PreferentialMainFragmentV4 in the layout's fra container. It passes itself in, so the tab
 * fragments are committed through this activity's fragment manager.
 */
package com.garravio.brinotra.preferential;

import android.os.Bundle;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;

/**
 * The mall's coupons as a screen of their own: hosts PreferentialMainFragmentV4 with its back
 * button, as ActivitiesListActivityV4 does for activities.
 */
public class PreferentialListActivityV4 extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_list_v4);
		// commitAllowingStateLoss lets the replace go through even after state has been saved.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fra, new PreferentialMainFragmentV4(this), "main").commitAllowingStateLoss();
	}
}
