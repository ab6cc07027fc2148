/* Stand-in for the Baidu map SDK's search (the SDK can't be had here): there is no route service, so a driving search answers
 * its listener with no result and an error code. */
package com.baidu.mapapi.search;

import com.baidu.mapapi.BMapManager;

public class MKSearch {

	/** Error code of a search that found nothing. */
	private static final int NO_RESULT = 100;

	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		listener.onGetDrivingRouteResult(null, NO_RESULT);
		return 0;
	}
}
