/*
 * Shows coupons on two tabs, available and history, each backed by its own fragment in its own
 * container. The "ct" value from the starting intent goes into both fragments' arguments and, when
 * Common.checkMall returns 27, also picks the header title. That same check decides which tab bar
 * is shown. Both tab bars call setFragment, which makes only the chosen container visible and
 * builds its fragment the first time. Fragments are kept once added, so switching tabs only
 * toggles container visibility.
 */
package com.garravio.brinotra.user.preferential;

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

public class MyPreferentialActivityV3 extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * These strings serve both as the tab selector passed to setFragment and as the tag each
	 * fragment is added under.
	 */
	private String unused = "unused";
	private String used = "used";

	/**
	 * Coupon kind from the intent extra "ct", 0 when absent; on the 27 branch, 0 titles the page
	 * as coupons and any other value as activity coupons.
	 */
	private int ct = 0;

	/** 可用券容器 */
	private FrameLayout unusedFra;
	/** 历史券容器 */
	private FrameLayout usedFra;
	private TabHeader tabHeader;
	private Header header;
	private TabWidget tab;
	private String[] titleArray = { "可用", "历史" };
	private FragmentTransaction ft;
	private MyPreferentialUsedFragmentV3 usedFragment;
	private MyPreferentialUnusedFragmentV3 unusedFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_preferential_v3);
		ct = getIntent().getIntExtra("ct", 0);
		getViews();
		initTabHeader();
		setFragment(unused);
	}

	private void getViews() {
		unusedFra = (FrameLayout) findViewById(R.id.unused_fra);
		usedFra = (FrameLayout) findViewById(R.id.used_fra);
		tabHeader = (TabHeader) findViewById(R.id.tab_header);
		header = (Header) findViewById(R.id.header);
		tab = (TabWidget) findViewById(R.id.tab);

		// Result 27 uses the plain header plus TabWidget; every other result uses the combined
		// TabHeader instead.
		if (Common.checkMall(this) == 27) {
			if (ct == 0) {
				header.setHeaderText("我的优惠券");
			} else {
				header.setHeaderText("我的活动券");
			}
			header.setVisibility(View.VISIBLE);
			tab.setVisibility(View.VISIBLE);
			tabHeader.setVisibility(View.GONE);
			header.setLineGone();
		} else {
			header.setVisibility(View.GONE);
			tab.setVisibility(View.GONE);
			tabHeader.setVisibility(View.VISIBLE);
		}

		// Both back listeners are set on either branch, since onClick accepts either back id.
		tabHeader.setLeftClickListener(this);
		header.setLeftClickListener(this);
	}

	private void initTabHeader() {
		if (Common.checkMall(this) == 27) {
			Common.println("titleArray:" + titleArray);
			tab.init(titleArray, new TabWidget.IOnItemClickListener() {
				@Override
				public void itemCilck(int index) {
					if (index == 0) {
						setFragment(unused);
					} else if (index == 1) {
						setFragment(used);
					}
				}
			});
		} else {
			tabHeader.initTab(titleArray, new TabWidget.IOnItemClickListener() {
				@Override
				public void itemCilck(int index) {
					if (index == 0) {
						setFragment(unused);
					} else if (index == 1) {
						setFragment(used);
					}
				}
			});
		}
	}

	public void setFragment(String tag) {
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		setViewVisibility(tag);
		if (tag.equals(unused)) {
			// The fragment is created and added only on first use; later calls just show its
			// container, so the fragment's state is kept.
			if (unusedFragment == null) {
				unusedFragment = new MyPreferentialUnusedFragmentV3();
				Bundle args = new Bundle();
				args.putInt("ct", ct);
				unusedFragment.setArguments(args);
				// 把Fragment添加到FrameLayout容器中，并保存Fragment的字符串表示tag
				ft.replace(R.id.unused_fra, unusedFragment, unused);
			}
		} else if (tag.equals(used)) {
			if (usedFragment == null) {
				usedFragment = new MyPreferentialUsedFragmentV3();
				Bundle args = new Bundle();
				args.putInt("ct", ct);
				usedFragment.setArguments(args);
				// 把Fragment添加到FrameLayout容器中，并保存Fragment的字符串表示tag
				ft.replace(R.id.used_fra, usedFragment, used);
			}
		}
		// Committed even when nothing was added; allowing state loss keeps a tab tap after state
		// saving from throwing.
		ft.commitAllowingStateLoss();
	}

	private void setViewVisibility(String tag) {
		// Both containers are hidden first, so one is visible afterwards, or none for an unknown
		// tag.
		unusedFra.setVisibility(View.GONE);
		usedFra.setVisibility(View.GONE);
		if (tag.equalsIgnoreCase(unused)) {
			unusedFra.setVisibility(View.VISIBLE);
		} else if (tag.equalsIgnoreCase(used)) {
			usedFra.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tab_header_back || v.getId() == R.id.new_back) {
			finish();
		}
	}

}
