/*
 * Hosts three order tabs (awaiting payment, paid and history). Each tab is a fragment created the
 * first time it is chosen and placed in its own FrameLayout, and tabs are switched by changing
 * which container is visible. When Common.checkMall returns 27 the screen uses Header with a
 * TabWidget; otherwise it uses TabHeader. Every tab-selection call checks the same value, so the
 * selection goes to whichever bar is visible. Payment results from onActivityResult are forwarded
 * to the waiting fragment, which can call back to move the screen to the paid tab.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.webview.BaiduPaymentWebView;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.header.TabHeader;

public class MyGrouponMainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private MyGrouponWaitFragment waitFragment;
    private MyGrouponAlreadyFragment alreadyFragment;
    private MyGrouponLastFragment lastFragment;
    private FrameLayout waitFra;
    private FrameLayout alreadyFra;
    private FrameLayout lastFra;
    /**
     * Each setFragment call begins and commits its own transaction, so this field only ever holds
     * the latest one.
     */
    private FragmentTransaction ft;

    private TabHeader tabHeader;
    private Header header;

    /**
     * Tab titles in index order. In both tab listeners, index 0, 1 and 2 map to the wait, already
     * and last tags.
     */
    private String[] titleArray = { "待付款", "已付款", "历史" };
    /**
     * These tags are compared case-insensitively in setFragment and setViewVisibility, and are
     * also used as fragment tags.
     */
    private String wait = "wait";
    private String already = "already";
    private String last = "last";

    private TabWidget tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_customers_main);

        // The "status" extra is false when absent; true opens the paid tab instead of the waiting
        // tab.
        boolean status = getIntent().getBooleanExtra("status", false);

        // getViews has to run first, because initTabHeader, setOnClickListener and the tab
        // selection below all use the views it finds.
        getViews();
        initTabHeader();
        setOnClickListener();
        if (status) {
            setFragment(already);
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
        // A checkMall value of 27 shows Header and TabWidget; any other value shows TabHeader.
        // Both branches hide the bar that is not used.
        if (Common.checkMall(this) == 27) {
            header.setLineGone();
            header.setHeaderText("团购订单");
            header.setVisibility(View.VISIBLE);
            tab.setVisibility(View.VISIBLE);
            tabHeader.setVisibility(View.GONE);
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
                public void itemCilck(int index) {
                    // Any index other than 0 or 1 falls through to the history tab.
                    if (index == 0) {
                        setFragment(wait);
                    } else {
                        if (index == 1) {
                            setFragment(already);
                        } else {
                            setFragment(last);
                        }
                    }
                }
            });
        } else {
            tabHeader.initTab(titleArray, new TabWidget.IOnItemClickListener() {

                @Override
                public void itemCilck(int index) {
                    if (index == 0) {
                        setFragment(wait);
                    } else {
                        if (index == 1) {
                            setFragment(already);
                        } else {
                            setFragment(last);
                        }
                    }
                }
            });
        }
    }

    private void setOnClickListener() {
        // Both back buttons get this listener, though only one bar is visible, and onClick matches
        // either button's id.
        tabHeader.setLeftClickListener(this);
        header.setLeftClickListener(this);
    }

    public void setFragment(String tabId) {
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        if (tabId.equalsIgnoreCase(wait)) {
            // Each fragment is created and attached only once. Later selections of the same tab
            // commit an empty transaction and change visibility, so the fragment keeps what it
            // already loaded.
            if (waitFragment == null) {
                waitFragment = new MyGrouponWaitFragment();
                waitFragment.setRefeschStatus(new MyGrouponWaitFragment.refreshStatusCallBackListener() {

                    @Override
                    public void refreshStatusCallBack(boolean status) {
                        Common.println("refreshStatusCallBack:" + status);
                        // Only true switches tabs; false leaves the screen on the waiting tab.
                        if (status) {
                            // Selects the paid tab on whichever bar is visible for this mall.
                            if (Common.checkMall(MyGrouponMainActivity.this) == 27) {
                                tab.setTabSelect(1);
                            } else {
                                tabHeader.setTabSelect(1);
                            }
                            setFragment(already);
                        }
                    }
                });
                ft.replace(R.id.fra_wait, waitFragment, wait);
            }
        } else {
            if (tabId.equalsIgnoreCase(already)) {
                if (alreadyFragment == null) {
                    alreadyFragment = new MyGrouponAlreadyFragment();
                    ft.replace(R.id.fra_already, alreadyFragment, already);
                }
            } else {
                if (tabId.equalsIgnoreCase(last)) {
                    if (lastFragment == null) {
                        lastFragment = new MyGrouponLastFragment();
                        ft.replace(R.id.fra_last, lastFragment, last);
                    }
                }
            }
        }
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved, in which case the change may be lost on restore.
        ft.commitAllowingStateLoss();
        setViewVisibility(tabId);
    }

    private void setViewVisibility(String tabId) {
        Common.println("setViewVisibility:" + tabId);
        // All three containers are hidden first, so at most one is visible afterwards; a tag that
        // matches none of them leaves all three hidden.
        waitFra.setVisibility(View.GONE);
        alreadyFra.setVisibility(View.GONE);
        lastFra.setVisibility(View.GONE);

        if (tabId.equalsIgnoreCase(wait)) {
            waitFra.setVisibility(View.VISIBLE);
        } else {
            if (tabId.equalsIgnoreCase(already)) {
                alreadyFra.setVisibility(View.VISIBLE);
            } else {
                if (tabId.equalsIgnoreCase(last)) {
                    lastFra.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back || v.getId() == R.id.tab_header_back) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The BAI_DU_PAYMENT result code goes to baiduPayResult. Any other code with non-null data
        // goes to unionPayResult. Both go only to the waiting fragment and are dropped if that
        // fragment was never created.
        if (resultCode == BaiduPaymentWebView.BAI_DU_PAYMENT) {
            if (data != null && waitFragment != null) {
                waitFragment.baiduPayResult(data);
            }
        } else {
            if (data != null) {
                if (waitFragment != null) {
                    waitFragment.unionPayResult(data);
                }
            }
        }
    }
}
