/*
 * Sets up a points detail screen: onCreate inflates its layout, and getViews looks up the header,
 * the notice and query date texts, the query button and a container, then sets the header title.
 */
package com.garravio.brinotra.vipcard.wfj;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.widget.header.Header;

public class WfjbhPointsDetailActivity extends BaseActivity{
    private Header header;
    private TextView noticeText,qureyDateText,qureyBtn;
    private LinearLayout lin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wfjbh_points_detail);
        getViews();
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout.
     */
    private void getViews(){
        header    = (Header)findViewById(R.id.wfjbh_points_detail_header);
        noticeText= (TextView)findViewById(R.id.wfjbh_points_detail_notice_text);
        qureyDateText = (TextView)findViewById(R.id.wfjbh_points_detail_qurey_date_text);
        qureyBtn  = (TextView)findViewById(R.id.wfjbh_points_detail_qurey_btn);
        lin = (LinearLayout)findViewById(R.id.wfjbh_points_detail_lin);

        header.setHeaderText("积分明细");
    }
}
