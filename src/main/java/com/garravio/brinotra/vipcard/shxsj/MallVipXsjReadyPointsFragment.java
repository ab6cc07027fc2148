/*
 * Changes only the points type sent (0) and the tab's label; the parent fragment loads and lists.
 */
package com.garravio.brinotra.vipcard.shxsj;

/** The Shxsj points tab of the cash points the member can spend ("bt" 0), listed like the cumulative tab. */
public class MallVipXsjReadyPointsFragment extends MallVipXsjCumulativePointsFragment {

	@Override
	protected int bonusType() {
		return 0;
	}

	@Override
	protected String pointsName() {
		return "现金积分";
	}
}
