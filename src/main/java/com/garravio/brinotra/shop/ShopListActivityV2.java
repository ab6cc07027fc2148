/*
 * Hosts a ShopListFragment in the fragment_shop_list container and lets that fragment handle the
 * back key first.
 */
package com.garravio.brinotra.shop;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;

public class ShopListActivityV2 extends BaseFragmentActivity {
	
	public String searchStr;
	
	private ShopListFragment mShopList;
	private FragmentTransaction ft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_list_v2);
		
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		// The fragment is built with true and this activity, which passes those values straight to
		// its constructor.
		mShopList = new ShopListFragment(true,this);
		ft.replace(R.id.fragment_shop_list, mShopList, "shoplost");
		ft.commitAllowingStateLoss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is consumed only when the fragment's onKeyDown returns true. Otherwise the key goes
		// to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			if(mShopList != null && mShopList.onKeyDown())
				return true;
		
		return super.onKeyDown(keyCode, event);
	}
}
