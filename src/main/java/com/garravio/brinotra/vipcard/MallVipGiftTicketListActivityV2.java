/*
 * Hosts two coupon lists, redeemable and history, each in its own FrameLayout, and switches
 * between them by showing one frame and hiding the other. Mall type 27 uses the plain header with
 * a TabWidget, mid "61" uses a titled header with no tabs, and any other mall uses TabHeader tabs.
 * setFragment creates each fragment at most once, so its list keeps its loaded data when tabs
 * change. onCreate binds views first, then sets up the tabs, then shows the redeemable list.
 */
package com.garravio.brinotra.vipcard;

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

/**
 * 会员中心--我的券列表
 *
 */
public class MallVipGiftTicketListActivityV2 extends BaseFragmentActivity
        implements View.OnClickListener {
    private Header header;
    private TabHeader tabHeader;
    private TabWidget tab;

    private MallVipGiftTicketUnusedFragment unusedFragment;
    private MallVipGiftTicketUsedFragment usedFragment;
    private FrameLayout usedFra, unusedFra;
    /**
     * These tags are both the fragment tags and the keys that setFragment and setViewVisibility
     * compare against.
     */
    private String unused = "unused";
    private String used = "used";

    /**
     * Reassigned on each setFragment call; it only lives for that one transaction.
     */
    private FragmentTransaction ft;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_vip_gift_ticket_list);

        getView();
        initTabHeader();
        setFragment(unused);
    }

    private void getView() {
        tabHeader = (TabHeader) findViewById(R.id.tab_header);
        header = (Header) findViewById(R.id.header);
        tab = (TabWidget) findViewById(R.id.tab);
        // Mall 27 is checked before mid "61", so a mall matching both gets the TabWidget layout.
        if (Common.checkMall(this) == 27) {
            header.setVisibility(View.VISIBLE);
            tab.setVisibility(View.GONE);
            header.setLineGone();
            tabHeader.setVisibility(View.GONE);
        } else if (Common.getMid(this).equals("61")) {
            header.setVisibility(View.VISIBLE);
            header.setHeaderText("礼品券列表");
            tab.setVisibility(View.GONE);
            tabHeader.setVisibility(View.GONE);
        } else {
            header.setVisibility(View.GONE);
            tab.setVisibility(View.GONE);
            tabHeader.setVisibility(View.VISIBLE);
        }
        unusedFra = (FrameLayout) findViewById(R.id.unused_activity_fra);
        usedFra = (FrameLayout) findViewById(R.id.used_activity_fra);

        tabHeader.setLeftClickListener(this);
        header.setLeftClickListener(this);
    }

    // 显示Fragment
    private void setFragment(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        // Visibility is switched before the fragment is created, so the target frame is visible
        // when the new fragment attaches.
        setViewVisibility(tag);
        if (tag.equals(unused)) {
            // The fragment is created and added only on the first visit; later visits just toggle
            // frame visibility and commit an empty transaction.
            if (unusedFragment == null) {
                unusedFragment = new MallVipGiftTicketUnusedFragment();
                ft.replace(R.id.unused_activity_fra, unusedFragment, unused);
            }

        } else if (tag.equals(used)) {
            if (usedFragment == null) {
                usedFragment = new MallVipGiftTicketUsedFragment();
                ft.replace(R.id.used_activity_fra, usedFragment, used);
            }
        }
        // Commits even if the activity state has already been saved, so a late tab tap does not
        // throw; the change may be lost on restore.
        ft.commitAllowingStateLoss();
    }

    private void setViewVisibility(String tag) {
        // Both frames are hidden first so that an unknown tag leaves neither list visible.
        unusedFra.setVisibility(View.GONE);
        usedFra.setVisibility(View.GONE);
        if (tag.equalsIgnoreCase(unused)) {
            unusedFra.setVisibility(View.VISIBLE);
        } else if (tag.equalsIgnoreCase(used)) {
            usedFra.setVisibility(View.VISIBLE);
        }
    }

    private void initTabHeader() {
        // Index 0 maps to the redeemable list and index 1 to history in both tab widgets below.
        String[] titleArray = {"可提礼品", "历史"};
        if (Common.checkMall(this) == 27) {
            header.setHeaderText("礼品券列表");
            tab.setVisibility(View.VISIBLE);
            tab.init(titleArray,
                    new TabWidget.IOnItemClickListener() {
                        @Override
                        public void itemCilck(int index) {
                            if (index == 0) {
                                setFragment(unused);
                            } else if (index == 1) {
                                setFragment(used);
                            }
                        }
                    });
        } else if (!Common.getMid(this).equals("61")) {
            tabHeader.initTab(titleArray,
                    new TabWidget.IOnItemClickListener() {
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

    @Override
    public void onClick(View v) {
        // Either back button, the plain header's or the tab header's, closes the screen.
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.tab_header_back) {
            finish();
        }
    }
}
