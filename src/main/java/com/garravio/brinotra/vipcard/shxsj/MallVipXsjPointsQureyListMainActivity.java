/*
 * Hosts the points tabs in four stacked FrameLayouts, with one fragment per container. When
 * Common.getMid returns "100" there are two tabs, handled by setFragment2 (0 is the ready
 * fragment, 1 is upgrade). Otherwise there are four tabs, handled by setFragment1 (0 to 3 are
 * upgrade, cumulative, rebate and ready). Choosing a tab hides the containers and shows the one
 * for that tab. Each fragment is created and added only the first time its tab is picked, so
 * switching back only changes visibility.
 */
package com.garravio.brinotra.vipcard.shxsj;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.TabHeader;

/**
 * 积分查询主界面
 */
public class MallVipXsjPointsQureyListMainActivity extends BaseFragmentActivity {

	private FrameLayout readyFra, rebateFra, upgradeFra, cumulativeFra;
	private MallVipXsjReadyPointsFragment readyFragment;
	private MallVipXsjRebatePointsFragment rebateFragment;
	private MallVipXsjUpgradePointsFragment upgradeFragment;
	private MallVipXsjCumulativePointsFragment cumulativeFragment;
	private FragmentTransaction ft;
	private TabHeader header;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.mall_vip_xsj_points_qurey_list_main);
		readyFra = (FrameLayout) this.findViewById(R.id.ready);
		rebateFra = (FrameLayout) this.findViewById(R.id.rebate);
		upgradeFra = (FrameLayout) this.findViewById(R.id.upgrade);
		cumulativeFra = (FrameLayout) this.findViewById(R.id.cumulative);
		header = (TabHeader) findViewById(R.id.header);
		// "100" selects the two-tab layout; any other value gives the four tabs.
		if (Common.getMid(this).equals("100")) {
			cumulativeFra.setVisibility(View.GONE);
			header.initTab(new String[] { "现金积分", "成长值" }, new TabWidget.IOnItemClickListener() {
				@Override
				public void itemCilck(int index) {
					setFragment2(index);
				}
			});
			// Opens the first tab at once, so a fragment is shown before any tap.
			setFragment2(0);
		} else {
			header.initTab(new String[] { "升级金额", "累计金额", "返利积分", "现金积分" }, new TabWidget.IOnItemClickListener() {
				@Override
				public void itemCilck(int index) {
					setFragment1(index);
				}
			});
			// Same as the two-tab case: index 0, the upgrade tab, is shown at start.
			setFragment1(0);
		}
		header.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	public void setFragment1(int i) {
		FragmentManager fm = getSupportFragmentManager();
		// A new transaction is started on each tab change and committed even when no fragment was
		// added.
		ft = fm.beginTransaction();
		setViewVisibility1(i);
		if (i == 0) {
			// The null check means a fragment is created only on the first visit; later visits
			// only change container visibility.
			if (upgradeFragment == null) {
				upgradeFragment = new MallVipXsjUpgradePointsFragment();
				ft.replace(R.id.upgrade, upgradeFragment, "upgrade");
			}
		} else if (i == 1) {
			if (cumulativeFragment == null) {
				cumulativeFragment = new MallVipXsjCumulativePointsFragment();
				ft.replace(R.id.cumulative, cumulativeFragment, "cumulative");
			}
		} else if (i == 2) {
			if (rebateFragment == null) {
				rebateFragment = new MallVipXsjRebatePointsFragment();
				ft.replace(R.id.rebate, rebateFragment, "rebate");
			}
		} else if (i == 3) {
			if (readyFragment == null) {
				readyFragment = new MallVipXsjReadyPointsFragment();
				ft.replace(R.id.ready, readyFragment, "ready");
			}
		}
		// commitAllowingStateLoss does not throw if the activity state was already saved, but then
		// the change can be lost when the activity is restored.
		ft.commitAllowingStateLoss();
	}

	public void setFragment2(int i) {
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		setViewVisibility2(i);
		if (i == 0) {
			if (readyFragment == null) {
				readyFragment = new MallVipXsjReadyPointsFragment();
				ft.replace(R.id.ready, readyFragment, "ready");
			}
		} else if (i == 1) {
			if (upgradeFragment == null) {
				upgradeFragment = new MallVipXsjUpgradePointsFragment();
				ft.replace(R.id.upgrade, upgradeFragment, "upgrade");
			}
		}
		ft.commitAllowingStateLoss();
	}

	/**
	 * Hides all four containers, then shows the one for num; a num outside 0 to 3 leaves them all
	 * hidden.
	 */
	private void setViewVisibility1(int num) {
		readyFra.setVisibility(View.GONE);
		rebateFra.setVisibility(View.GONE);
		upgradeFra.setVisibility(View.GONE);
		cumulativeFra.setVisibility(View.GONE);

		if (num == 0) {
			upgradeFra.setVisibility(View.VISIBLE);
		} else if (num == 1) {
			cumulativeFra.setVisibility(View.VISIBLE);
		} else if (num == 2) {
			rebateFra.setVisibility(View.VISIBLE);
		} else if (num == 3) {
			readyFra.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Touches only the ready and upgrade containers, the only two used in two-tab mode.
	 */
	private void setViewVisibility2(int num) {
		readyFra.setVisibility(View.GONE);
		upgradeFra.setVisibility(View.GONE);
		if (num == 0) {
			readyFra.setVisibility(View.VISIBLE);
		} else if (num == 1) {
			upgradeFra.setVisibility(View.VISIBLE);
		}
	}
	
}
