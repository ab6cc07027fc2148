/*
 * Hosts ActivitiesMainFragmentV4 in the layout's R.id.fra container. onCreate sets the layout,
 * then setFragment creates the fragment with this activity and commits a replace tagged "main".
 */
package com.garravio.brinotra.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;

public class ActivitiesListActivityV4 extends BaseFragmentActivity{

	private FragmentTransaction ft;

	private ActivitiesMainFragmentV4 activitiesMainFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_list_v4);
		setFragment();
	}

	/**
	 * 绑定Fragment
	 */
	public void setFragment() {
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();

		// The field starts out null in each new activity instance, so every onCreate puts a fresh
		// fragment into the container.
		if (activitiesMainFragment == null) {
			activitiesMainFragment = new ActivitiesMainFragmentV4(this);
			ft.replace(R.id.fra, activitiesMainFragment, "main");
		}
		// commitAllowingStateLoss commits even after the activity's state has been saved; such a
		// commit can be lost if the activity is later restored.
		ft.commitAllowingStateLoss();
	}
}
