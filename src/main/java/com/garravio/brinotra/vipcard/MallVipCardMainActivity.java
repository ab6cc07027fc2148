/*
 * Hosts MallVipCardFragmentV2 for the id passed in the "mid" extra and reacts to results from
 * screens started from here. Results under code 500 or CARD_BIND refresh the card through the
 * fragment and pass the four returned share fields to share. Code 6217 closes the activity when no
 * user token is stored.
 */
package com.garravio.brinotra.vipcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.sns.SNSFragmentActivity;

public class MallVipCardMainActivity extends SNSFragmentActivity {

    /**
     * Stays -1 when the launching intent has no "mid" extra and is passed to the fragment as-is.
     */
    private int mid = -1;

    private MallVipCardFragmentV2 mVipCardFra;

    private FragmentTransaction ft;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_vip_card_main);
        mid = getIntent().getIntExtra("mid", -1);
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        mVipCardFra = new MallVipCardFragmentV2(true,mid);
        ft.replace(R.id.fragment_container, mVipCardFra, "vip");
        // commitAllowingStateLoss lets the transaction run even after state has been saved,
        // accepting that it may not be restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void getResult(Message msg) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
        // Cases are matched on resultCode, not requestCode, so any started screen that returns 500
        // triggers the refresh and share.
        case 500:
            mVipCardFra.getMyVipCard();
            if (null != data) {
                String sr = data.getStringExtra("sr");
                String wr = data.getStringExtra("wr");
                String shareUrl = data.getStringExtra("wu");
                String QQUrl = data.getStringExtra("au");
                share(sr, wr, shareUrl, QQUrl);
            }
            break;
        // Handled like 500; MallVipBindFragmentV4 puts sr, wr, wu and au into the Intent it
        // returns.
        case MallVipBindFragmentV4.CARD_BIND:
            // 绑定会员卡
            mVipCardFra.getMyVipCard();
            if (null != data) {
                String sr = data.getStringExtra("sr");
                String wr = data.getStringExtra("wr");
                String shareUrl = data.getStringExtra("wu");
                String QQUrl = data.getStringExtra("au");
                share(sr, wr, shareUrl, QQUrl);
            }
            break;

        case 6217:
            // 仍未登录则关闭页面
            String strToken = UserData.getUserToken(MallVipCardMainActivity.this);
            // A token that is null, empty or the literal text "null" counts as logged out.
            if (strToken == null || "".equals(strToken)
                    || "null".equals(strToken)) {
                finish();
            }
            break;
        }
        // super is called after the switch for every result code.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
