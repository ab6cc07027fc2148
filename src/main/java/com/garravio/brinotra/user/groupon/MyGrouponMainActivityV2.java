/*
 * Shows a two-tab order screen, unpaid and paid. Each tab is a MyGrouponOrderFragment created with
 * mode 1 or 2 the first time it is chosen, inside its own FrameLayout. onCreate and the TabHeader
 * listener both go through setFragment, which attaches the fragment once and then shows only its
 * container. onActivityResult sends results, chosen by result code, to the unpaid or paid
 * fragment, and does nothing for a fragment that has not been created yet.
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
import com.garravio.brinotra.widget.header.TabHeader;

public class MyGrouponMainActivityV2 extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "======== MyGrouponMainActivityV2 ========";

    private MyGrouponOrderFragment mPayedFragment = null;
    private MyGrouponOrderFragment mUnpayedFragment = null;

    private FrameLayout mPayedOrder;
    private FrameLayout mUnpayedOrder;
    private FragmentTransaction ft;
    private TabHeader mHeader;

    private String payed = "payed";
    private String unpayed = "unpayed";
    /**
     * Read from the "status" extra and false when absent; true opens the paid tab first.
     */
    private boolean status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_customers_main_v2);

        status = getIntent().getBooleanExtra("status", false);

        // getViews has to run before setFragment, which uses the containers and header it finds.
        getViews();
        setOnClickListener();
        if (status) {
            setFragment(payed);
            mHeader.setTabSelect(1);
        } else {
            setFragment(unpayed);
            mHeader.setTabSelect(0);
        }
    }

    public void getViews() {

        mHeader = (TabHeader) findViewById(R.id.header);
        // setOnClickListener sets the same listener again, which just replaces this one.
        mHeader.setLeftClickListener(this);

        String[] titleArray = {"未支付", "已支付"};
        mHeader.initTab(titleArray, new TabWidget.IOnItemClickListener() {

            @Override
            public void itemCilck(int index) {
                if (index == 0) {
                    setFragment(unpayed);
                } else if (index == 1) {
                    setFragment(payed);
                }
            }
        });

        // Paid orders use fra_already and unpaid orders use fra_last. setFragment and
        // setViewVisibility must keep to the same pairing.
        mPayedOrder = (FrameLayout) findViewById(R.id.fra_already);
        mUnpayedOrder = (FrameLayout) findViewById(R.id.fra_last);
    }

    private void setOnClickListener() {
        mHeader.setLeftClickListener(this);
    }

    public void setFragment(String tabId) {
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        if (tabId.equalsIgnoreCase(unpayed)) {
            if (mUnpayedFragment == null) {
                // The unpaid fragment is built with mode 1 and the paid fragment with mode 2.
                mUnpayedFragment = new MyGrouponOrderFragment(this, 1);
                ft.replace(R.id.fra_last, mUnpayedFragment, unpayed);
            }
        } else {
            if (tabId.equalsIgnoreCase(payed)) {
                if (mPayedFragment == null) {
                    mPayedFragment = new MyGrouponOrderFragment(this, 2);
                    ft.replace(R.id.fra_already, mPayedFragment, payed);
                }
            }
        }
        // Commits even when nothing was added, because repeat selections create no new fragment.
        ft.commitAllowingStateLoss();

        // A tag that is neither unpayed nor payed leaves visibility unchanged.
        if (tabId.equalsIgnoreCase(unpayed)) {
            setViewVisibility(unpayed);
        } else if (tabId.equalsIgnoreCase(payed)) {
            setViewVisibility(payed);
        }
    }

    private void setViewVisibility(String tabId) {
        Common.println("setViewVisibility:" + tabId);
        mPayedOrder.setVisibility(View.GONE);
        mUnpayedOrder.setVisibility(View.GONE);

        if (tabId.equalsIgnoreCase(payed)) {
            mPayedOrder.setVisibility(View.VISIBLE);
        } else {
            if (tabId.equalsIgnoreCase(unpayed)) {
                mUnpayedOrder.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tab_header_back) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 2222 and 111 go to the unpaid fragment and 1000 goes to the paid one. They are
        // checked before BAI_DU_PAYMENT, so these codes never reach the payment branches below.
        if (resultCode == 2222) {
            // 去支付
            Common.println(TAG + "去支付按钮选择支付方式后继续支付的回调 ");

            if (mUnpayedFragment != null) {
                mUnpayedFragment.payTypeResult();
            }

        } else if (resultCode == 111) {
            // 取消订单
            Common.println(TAG + "取消订单的回调 ");

            if (mUnpayedFragment != null) {
                mUnpayedFragment.cancleOrderResult(data);
            }

        } else if (resultCode == 1000) {
            Common.println(TAG + "申请退款后的回调 ");
            if (mPayedFragment != null) {
                mPayedFragment.refundResult(data);
            }

        } else {
            // BAI_DU_PAYMENT goes to the paid fragment here, whereas MyGrouponMainActivity sends
            // it to its waiting fragment. Any other code with non-null data is treated as a union
            // pay result for the unpaid fragment.
            if (resultCode == BaiduPaymentWebView.BAI_DU_PAYMENT) {
                if (data != null && mPayedFragment != null) {
                    mPayedFragment.baiduPayResult(data);
                }
            } else {
                Common.println(TAG + "银联支付成功后的回调 ");
                if (data != null) {
                    if (mUnpayedFragment != null) {
                        mUnpayedFragment.unionPayResult(data);
                    }
                }
            }
        }
    }
}
