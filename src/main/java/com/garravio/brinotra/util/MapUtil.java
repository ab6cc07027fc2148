/*
 * Prepares the indoor map's location manager at start-up.
 */
package com.garravio.brinotra.util;

import android.content.Context;

import com.garvotro.lib.map.MapLocationMgr;

/**
 * Readies the indoor map library at start (after AppContext.init): the location manager takes the
 * bound location service and starts reporting the service's state.
 */
public class MapUtil {

	public static void mapInits(Context context) {
		// Simulated positions are turned off before the status listener is registered.
		MapLocationMgr.getInstance().setUseSimulatorState(false);
		MapLocationMgr.getInstance().registerStatusListener();
	}
}
