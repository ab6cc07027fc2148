/*
 * Hosts MoreFragment full-screen: onCreate replaces fragment_container with a MoreFragment built
 * with true and tagged "more", committing with state loss allowed so the commit does not throw if
 * state was already saved.
 */
package com.garravio.brinotra.more;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;

public class MoreActivity extends BaseFragmentActivity {

    private FragmentTransaction ft;
    private MoreFragment mVipCardFra;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_more_v2);

        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        mVipCardFra = new MoreFragment(true);
        ft.replace(R.id.fragment_container,mVipCardFra,"more");
        ft.commitAllowingStateLoss();
    }

}
