/*
 * Fixed to type 2, so it lists paid orders; no context is passed.
 */
package com.garravio.brinotra.user.groupon;

/** 已付款: the paid groupon orders whose vouchers are still to use. */
public class MyGrouponAlreadyFragment extends MyGrouponOrderFragment {

	public MyGrouponAlreadyFragment() {
		super(null, 2);
	}
}
