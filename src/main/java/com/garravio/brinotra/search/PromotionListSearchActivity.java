/*
 * Hosts the screen of promotion search results. onCreate puts one of two promotion fragments into
 * the promotion container under the tag "promotion", and ReleaseConfig.isOldPreferential picks
 * which one. onClick sends taps on the header's text or voice area back to SearchActivity in
 * promotion mode (type 5) and closes this screen.
 */
package com.garravio.brinotra.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.preferential.PreferentialFragment;
import com.garravio.brinotra.preferential.PreferentialMainFragmentV4;
import com.garravio.brinotra.util.SystemInfoUtil;

/**
 * 优惠搜索结果的界面
 */
public class PromotionListSearchActivity extends BaseFragmentActivity implements View.OnClickListener {

    public LinearLayout pop;
    public LinearLayout back;//返回键
    public LinearLayout filterLin;

    private PreferentialFragment preferentialFragment;
    private PreferentialMainFragmentV4 preferentialFragmentV4;

    private FragmentTransaction ft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_promotion);
        getIntent().getStringExtra("keywords");
        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the fragment manager has already restored the tagged fragment, so
        // returning here keeps a second copy out of the same container.
        if (savedInstanceState != null && fm.findFragmentByTag("promotion") != null) {
            return;
        }
        ft = fm.beginTransaction();
        if (ReleaseConfig.isOldPreferential(this)) {
            if (preferentialFragment == null) {
                // The callback given to the older fragment has an empty startFragment, so anything
                // that fragment triggers through it does nothing on this screen.
                preferentialFragment = new PreferentialFragment(new PreferentialFragment.Callback() {
                    @Override
                    public void startFragment() {
                    }
                });
                ft.add(R.id.promotion, preferentialFragment, "promotion");
            } else {
                ft.attach(preferentialFragment);
            }
        } else {
            if (preferentialFragmentV4 == null) {
                preferentialFragmentV4 = new PreferentialMainFragmentV4(this);
                ft.add(R.id.promotion, preferentialFragmentV4, "promotion");
            } else {
                ft.attach(preferentialFragmentV4);
            }
        }
        ft.commit();
    }


    @Override
    public void onClick(View v) {
        // The keyboard is hidden before every branch, back included. Neither search branch passes
        // the current text, so SearchActivity opens with an empty field that shows only the hint.
        SystemInfoUtil.closeBoard(this);
        if (v.getId() == R.id.new_text) {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("type", 5);
            intent.putExtra("hint", "输入商户名称、优惠信息搜索");
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.new_voice) {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("type", 5);
            intent.putExtra("speak", "open");
            intent.putExtra("hint", "输入商户名称、优惠信息搜索");
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.new_back) {
            finish();
        }
    }
}
