/*
 * Reuses the whole register-or-bind flow of its parent and replaces only the two hooks: the bind
 * fragment and the open-card endpoint.
 */
package com.garravio.brinotra.vipcard;

import android.support.v4.app.Fragment;

import com.garravio.brinotra.util.Constant;

/**
 * The register-or-bind screen of the new log-in (ReleaseConfig.isOldLogin off): binding through
 * the mall's bind setting ("rfbl", MallVipBindFragmentV4) and opening through the V3 endpoint.
 */
public class MallVipRegisterOrBindActivityV2 extends MallVipRegisterOrBindActivity {

	@Override
	protected Fragment newBindFragment() {
		return new MallVipBindFragmentV4();
	}

	@Override
	protected String registerUrl() {
		return Constant.MALL_REGISTER_VIPCARD_V3;
	}
}
