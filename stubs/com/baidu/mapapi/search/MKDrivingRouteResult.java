/* Stand-in for the Baidu map SDK's driving route result (the SDK can't be had here): the stand-in search never gives one. */
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKDrivingRouteResult {

	private MKPlanNode start;
	private final List<MKRoutePlan> plans = new ArrayList<MKRoutePlan>();

	public MKPlanNode getStart() {
		return start;
	}

	public MKRoutePlan getPlan(int index) {
		return plans.get(index);
	}
}
