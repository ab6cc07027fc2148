/*
 * Hosts ActivitiesFragment in the activities_list_v4 layout's container.
 */
package com.garravio.brinotra.activity;

import android.os.Bundle;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;

/**
 * The mall's activities as a screen of its own (the old activity module): hosts ActivitiesFragment
 * with its back button.
 */
public class ActivitiesList extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_list_v4);
		// Uses commitAllowingStateLoss so the transaction still goes through if the activity state
		// has already been saved. The tag "main" lets the fragment be found later.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fra, new ActivitiesFragment(), "main").commitAllowingStateLoss();
	}
}
