/*
 * Keeps the whole load, fill and save flow of ModifyVipCardInfoActivityV3 and swaps only its two
 * endpoint hooks.
 */
package com.garravio.brinotra.vipcard;

import com.garravio.brinotra.util.Constant;

/** The card information screen of the old log-in (ReleaseConfig.isOldLogin): the V2 endpoints. */
public class ModifyVipCardInfoActivityV2 extends ModifyVipCardInfoActivityV3 {

	@Override
	protected String infoUrl() {
		return Constant.GET_VIPCARD_INFO;
	}

	@Override
	protected String updateUrl() {
		return Constant.UPDATE_CARDINFO;
	}
}
