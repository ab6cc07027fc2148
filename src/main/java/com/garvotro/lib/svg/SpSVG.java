/*
 * Lazily created single instance of an SpBase subclass, built with the application context and the
 * store name in SVG_PR_KEY; the public constants are the key strings for interval entries of the
 * icon, building, map SVG and adsorb resources.
 */
package com.garvotro.lib.svg;

import android.content.Context;

import com.garvotro.lib.config.AppContext;
import com.garvotro.lib.util.sp.SpBase;

public class SpSVG extends SpBase {
	private static final String SVG_PR_KEY = "map_svg";
	private static SpSVG mSelf = null;

	public static final String KSpKeyIntervalCommenIcon = "interval_commen_icon";
	public static final String KSpKeyIntervalBuildingJson = "interval_building_json";
	public static final String KSpKeyIntervalMapSvg = "interval_map_svg";
	public static final String KSpKeyIntervalAdsorb = "interval_adsorb";

	private SpSVG(Context context, String perf_name) {
		super(context, perf_name);
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized SpSVG getInstance () {
		if (mSelf == null) {
			mSelf = new SpSVG(AppContext.getContext(), SVG_PR_KEY);
		}
		return mSelf;
	}
}
