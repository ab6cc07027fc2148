/* Stand-in for the Baidu map SDK's search (the SDK can't be had here): there is no route service, so a driving search answers
 * its listener at once with the straight way from the start to the end, one route of one plan. */
package com.baidu.mapapi.search;

import com.baidu.mapapi.BMapManager;

public class MKSearch {

	/** Error code of a search that found its route. */
	private static final int FOUND = 0;

	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		// Answers before returning; the Baidu SDK answers later, once its server replies.
		listener.onGetDrivingRouteResult(new MKDrivingRouteResult(start, new MKRoutePlan(new MKRoute(start.pt, end.pt))), FOUND);
		return 0;
	}

	public void destory() {
		listener = null;
	}
}
