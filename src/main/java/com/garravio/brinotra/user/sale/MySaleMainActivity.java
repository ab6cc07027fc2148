/*
 * Hosts three order tabs, each in its own stacked FrameLayout. A tab tap calls setFragment, which
 * creates that tab's fragment on its first visit and then shows only that tab's container, so
 * fragments created earlier stay alive with their loaded lists. If Common.checkMall returns 27,
 * the plain Header and TabWidget are used; otherwise the TabHeader is used. A "status" extra of
 * true opens the second tab instead of the first.
 */
package com.garravio.brinotra.user.sale;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.header.TabHeader;

public class MySaleMainActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private FrameLayout waitFra;
	private FrameLayout alreadyFra;
	private FrameLayout lastFra;
	private MySaleWaitFragment waitFragment;
	private MySaleAlreadyFragment alreadyFragment;
	private MySaleLastFragment lastFragment;
	private FragmentTransaction ft;
	private TabHeader tabHeader;
	private Header header;
	private TabWidget tab;
	/**
	 * Tab positions map as follows: 0 to wait, 1 to already, and any other position to last.
	 */
	private String[] titleArray = { "待付款", "已付款", "历史" };
	/**
	 * These tags name the fragments and are compared case-insensitively in setFragment and
	 * setViewVisibility.
	 */
	private String wait = "wait", already = "already", last = "last";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_sale_main);

		getViews();
		setOnClickListener();
		initTabHeader();

		boolean status = this.getIntent().getBooleanExtra("status", false);
		if (status) {
			setFragment(already);
			// The fragment is shown before the tab highlight is set, and the highlight goes to
			// whichever tab widget getViews made visible.
			if (Common.checkMall(this) == 27) {
				tab.setTabSelect(1);
			} else {
				tabHeader.setTabSelect(1);
			}
		} else {
			setFragment(wait);
			if (Common.checkMall(this) == 27) {
				tab.setTabSelect(0);
			} else {
				tabHeader.setTabSelect(0);
			}
		}
	}

	public void getViews() {
		waitFra = (FrameLayout) findViewById(R.id.fra_wait);
		alreadyFra = (FrameLayout) findViewById(R.id.fra_already);
		lastFra = (FrameLayout) findViewById(R.id.fra_last);
		tabHeader = (TabHeader) findViewById(R.id.tab_header);
		header = (Header) findViewById(R.id.header);
		tab = (TabWidget) findViewById(R.id.tab);

		// getViews, initTabHeader and onCreate each repeat the checkMall test, so all three pick
		// the same widget set.
		if (Common.checkMall(this) == 27) {
			header.setHeaderText("特卖订单");
			header.setVisibility(View.VISIBLE);
			tab.setVisibility(View.VISIBLE);
			tabHeader.setVisibility(View.GONE);
			header.setLineGone();
		} else {
			header.setVisibility(View.GONE);
			tab.setVisibility(View.GONE);
			tabHeader.setVisibility(View.VISIBLE);
		}
	}

	private void initTabHeader() {
		if (Common.checkMall(this) == 27) {
			Common.println("titleArray:" + titleArray);
			tab.init(titleArray, new TabWidget.IOnItemClickListener() {

				@Override
				public void itemCilck(int position) {
					if (position == 0) {
						setFragment(wait);
					} else if (position == 1) {
						setFragment(already);
					} else {
						setFragment(last);
					}
				}
			});
		} else {
			tabHeader.initTab(titleArray, new TabWidget.IOnItemClickListener() {

				@Override
				public void itemCilck(int position) {
					if (position == 0) {
						setFragment(wait);
					} else if (position == 1) {
						setFragment(already);
					} else {
						setFragment(last);
					}
				}
			});
		}
	}

	private void setOnClickListener() {
		tabHeader.setLeftClickListener(this);
		header.setLeftClickListener(this);
	}

	/**
	 * A fragment is added only on its first visit. Later visits commit an empty transaction and
	 * just switch container visibility. commitAllowingStateLoss lets the commit go through even
	 * after the activity's state has been saved.
	 */
	public void setFragment(String tabid) {
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		if (tabid.equalsIgnoreCase(wait)) {
			if (waitFragment == null) {
				waitFragment = new MySaleWaitFragment();
				ft.replace(R.id.fra_wait, waitFragment, wait);
			}
		} else if (tabid.equalsIgnoreCase(already)) {
			if (alreadyFragment == null) {
				alreadyFragment = new MySaleAlreadyFragment();
				ft.replace(R.id.fra_already, alreadyFragment, already);
			}
		} else if (tabid.equalsIgnoreCase(last)) {
			if (lastFragment == null) {
				lastFragment = new MySaleLastFragment();
				ft.replace(R.id.fra_last, lastFragment, last);
			}
		}
		ft.commitAllowingStateLoss();
		setViewVisibility(tabid);
	}

	/**
	 * Hides all three containers and then shows the matching one; an unknown tab id leaves them
	 * all hidden.
	 */
	private void setViewVisibility(String viewTabID) {
		Common.println("setViewVisibility:" + viewTabID);
		waitFra.setVisibility(View.GONE);
		alreadyFra.setVisibility(View.GONE);
		lastFra.setVisibility(View.GONE);
		if (viewTabID.equalsIgnoreCase(wait)) {
			waitFra.setVisibility(View.VISIBLE);
		} else if (viewTabID.equalsIgnoreCase(already)) {
			alreadyFra.setVisibility(View.VISIBLE);
		} else if (viewTabID.equalsIgnoreCase(last)) {
			lastFra.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View arg0) {
		// Accepts both back ids, because either header may be the visible one.
		if (arg0.getId() == R.id.new_back || arg0.getId() == R.id.tab_header_back) {
			finish();
		}
	}
}
