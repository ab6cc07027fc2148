/*
 * Changes only the points type sent (2) and the tab label; the parent loads and lists.
 */
package com.garravio.brinotra.vipcard.shxsj;

/** The Shxsj points tab of the rebate points ("bt" 2), listed like the cumulative tab. */
public class MallVipXsjRebatePointsFragment extends MallVipXsjCumulativePointsFragment {

	@Override
	protected int bonusType() {
		return 2;
	}

	@Override
	protected String pointsName() {
		return "返利积分";
	}
}
