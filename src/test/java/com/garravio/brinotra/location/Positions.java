/*
 * Starts the map library's positioning and then feeds it a coordinate, so the location code under
 * test gets an indoor fix on demand. start must run before fix.
 */
package com.garravio.brinotra.location;

import android.content.Context;

import com.garvotro.lib.config.AppContext;
import com.garvotro.lib.map.MapLocationMgr;
import com.garvotro.loc.location.Coordinate;
import com.garvotro.loc.location.LocationService;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowLooper;

/** Gives the indoor positioning stand-in, as the map library holds it, a fix to report. */
public final class Positions {

	private Positions() {
	}

	/** What the main screen does first: binds the positioning service for the map library. */
	public static void start(Context context) {
		AppContext.init(context.getApplicationContext(), 10001, "test");
		ShadowLooper.idleMainLooper();
	}

	public static void fix(float x, float y, String floorId) throws Exception {
		// MapLocationMgr keeps its service in a private field, read here by reflection.
		Field held = MapLocationMgr.class.getDeclaredField("mService");
		held.setAccessible(true);
		LocationService service = (LocationService) held.get(MapLocationMgr.getInstance());
		// The x, y and floor id set here are what the fix reports. When the manager holds no
		// service, the one from AppContext receives it instead.
		Coordinate c = new Coordinate();
		c.setX(x);
		c.setY(y);
		c.setFloorId(floorId);
		(service != null ? service : AppContext.getService()).setLocation(c);
	}
}
