/*
 * Shows the user's movie orders in two tabs, unpaid and paid, and keeps each tab in its own
 * FrameLayout. onCreate reads the intent extras, finds the views, wires the back buttons and
 * builds the tab bar. CydycUtil.isCydycByMid decides whether the Header plus TabWidget pair or the
 * TabHeader is used, and the same check picks which one gets the starting tab selection.
 * setFragment creates each fragment only the first time its tab is shown and afterwards only swaps
 * container visibility, so a created fragment stays in place while the other tab is showing. Back
 * from either header button or the hardware key finishes the activity and sets result 3333 unless
 * tag is 1.
 */
package com.garravio.brinotra.user.movie;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.app.CydycUtil;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.header.TabHeader;

/**
 * 电影 - 我的 - 电影订单列表
 */
public class MyMovieOrderListActivityV2 extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "MyMovieOrderListActivityV2-我的电影-订单列表\n";

    // 1 时返回直接关闭，否则返回前设置结果 3333
    private int tag;
    /**
     * Only tabHeader, or the header and tab pair, is made visible, chosen in getViews by
     * CydycUtil.isCydycByMid; the other views stay in the layout as GONE.
     */
    private TabHeader tabHeader;
    private Header header;
    private TabWidget tab;
    private FrameLayout waitFra;
    private FrameLayout alreadyFra;

    // 待付款
    private MyMovieOrderListWaitFragment waitFragment;
    /**
     * These strings are both the fragment tags and the tab ids that setFragment and
     * setViewVisibility compare case-insensitively.
     */
    private String wait = "wait";
    // 已付款
    private MyMovieOrderListAlreadyFragment alreadyFragment;
    private String already = "already";

    private String[] titleArray = {"待付款", "已付款"};

    private int sid = -1;
    /**
     * fid defaults to -1 when the intent has no "fid" and is handed only to the unpaid fragment
     * through its arguments.
     */
    private int fid = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_my_order_list_v2);

        // The default of 1 means a caller that passes no "tag" gets a plain finish with no result
        // code.
        tag = this.getIntent().getIntExtra("tag", 1);
        sid = this.getIntent().getIntExtra("sid", -1);
        fid = this.getIntent().getIntExtra("fid", -1);

        // getViews must run first because setOnClickListener and initTabHeader dereference the
        // view fields it fills.
        getViews();
        setOnClickListener();
        initTabHeader();

        // A missing "status" extra reads as false and opens the unpaid tab.
        boolean status = getIntent().getBooleanExtra("status", false);

        if (status) { // 已付款
            setFragment(already);
            if (CydycUtil.isCydycByMid(MyMovieOrderListActivityV2.this)) {
                // Index 1 is the second entry of titleArray, the paid tab, matching the fragment
                // just shown.
                tab.setTabSelect(1);
            } else {
                tabHeader.setTabSelect(1);
            }
        } else { // 待付款
            setFragment(wait);
            if (CydycUtil.isCydycByMid(MyMovieOrderListActivityV2.this)) {
                tab.setTabSelect(0);
            } else {
                tabHeader.setTabSelect(0);
            }
        }
    }

    private void getViews() {
        tabHeader = (TabHeader) findViewById(R.id.movie_my_order_list_v2_tab_header);
        header = (Header) findViewById(R.id.header);
        tab = (TabWidget) findViewById(R.id.tab);

        if (CydycUtil.isCydycByMid(MyMovieOrderListActivityV2.this)) {
            header.setVisibility(View.VISIBLE);
            tab.setVisibility(View.VISIBLE);
            tabHeader.setVisibility(View.GONE);
            header.setLineGone();
            header.setHeaderText("电影订单");
        } else {
            header.setVisibility(View.GONE);
            tab.setVisibility(View.GONE);
            tabHeader.setVisibility(View.VISIBLE);
        }

        waitFra = (FrameLayout) findViewById(R.id.movie_my_order_list_v2_fra_wait);
        alreadyFra = (FrameLayout) findViewById(R.id.movie_my_order_list_v2_fra_already);
    }

    private void setOnClickListener() {
        // Both back buttons are wired whichever bar is visible, and onClick accepts either of
        // their two ids.
        tabHeader.setLeftClickListener(this);
        header.setLeftClickListener(this);
    }

    private void initTabHeader() {
        if (CydycUtil.isCydycByMid(MyMovieOrderListActivityV2.this)) {
            // Both tab bars use the same mapping: index 0 shows the unpaid tab, index 1 the paid
            // tab, and any other index is ignored.
            tab.init(titleArray, new TabWidget.IOnItemClickListener() {

                @Override
                public void itemCilck(int index) {
                    if (index == 0) {
                        setFragment(wait);
                    } else if (index == 1) {
                        setFragment(already);
                    }
                }
            });
        } else {
            tabHeader.initTab(titleArray, new TabWidget.IOnItemClickListener() {

                @Override
                public void itemCilck(int index) {
                    if (index == 0) {
                        setFragment(wait);
                    } else if (index == 1) {
                        setFragment(already);
                    }
                }
            });
        }
    }

    /**
     * Builds a fragment only on the first visit to a tab; on later visits the transaction is empty
     * but is still committed before visibility is switched. commitAllowingStateLoss lets the
     * commit go through even after the activity state has been saved. An unknown tabId adds
     * nothing and ends with both containers hidden.
     */
    private void setFragment(String tabId) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        if (tabId.equalsIgnoreCase(wait)) {
            if (waitFragment == null) {
                waitFragment = new MyMovieOrderListWaitFragment(MyMovieOrderListActivityV2.this);

                Bundle bundle = new Bundle();
                bundle.putInt("fid", fid);
                waitFragment.setArguments(bundle);

                // Each fragment replaces into its own container, so showing one tab never removes
                // the other tab's fragment.
                ft.replace(R.id.movie_my_order_list_v2_fra_wait, waitFragment, wait);
            }
        } else if (tabId.equalsIgnoreCase(already)) {
            if (alreadyFragment == null) {
                alreadyFragment = new MyMovieOrderListAlreadyFragment(MyMovieOrderListActivityV2.this);
                ft.replace(R.id.movie_my_order_list_v2_fra_already, alreadyFragment, already);
            }
        }

        ft.commitAllowingStateLoss();
        setViewVisibility(tabId);
    }

    private void setViewVisibility(String tabId) {
        Common.println("setViewVisibility:" + tabId);
        // Both containers are hidden first so that, for a known id, exactly one ends up visible.
        waitFra.setVisibility(View.GONE);
        alreadyFra.setVisibility(View.GONE);

        if (tabId.equalsIgnoreCase(wait)) {
            waitFra.setVisibility(View.VISIBLE);
        } else if (tabId.equalsIgnoreCase(already)) {
            alreadyFra.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tab_header_back || v.getId() == R.id.new_back) {
            if (tag == 1) {
                MyMovieOrderListActivityV2.this.finish();
            } else {
                // setResult has to come before finish for the caller to receive 3333.
                MyMovieOrderListActivityV2.this.setResult(3333);
                MyMovieOrderListActivityV2.this.finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors onClick so hardware back and the header back button give the same result to the
        // caller.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (tag == 1) {
                MyMovieOrderListActivityV2.this.finish();
            } else {
                MyMovieOrderListActivityV2.this.setResult(3333);
                MyMovieOrderListActivityV2.this.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
