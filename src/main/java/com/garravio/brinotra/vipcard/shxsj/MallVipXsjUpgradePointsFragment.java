/*
 * Changes only the points type sent (3) and the tab's label; the parent fragment loads and lists.
 */
package com.garravio.brinotra.vipcard.shxsj;

/** The Shxsj points tab of the amount that counts toward the next card grade ("bt" 3), listed like the cumulative tab. */
public class MallVipXsjUpgradePointsFragment extends MallVipXsjCumulativePointsFragment {

	@Override
	protected int bonusType() {
		return 3;
	}

	@Override
	protected String pointsName() {
		return "升级金额";
	}
}
