package com.garravio.brinotra.vipcard;

/**
 * Points history of malls 68 and 83, which the card screen opens in place of the general one: the
 * same list and balance (MallVipPointsQureyListActivityV2).
 */
public class MallVipStAndStalPointsQureyListActivity extends MallVipPointsQureyListActivityV2 {
}
