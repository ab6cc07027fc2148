/*
 * Shows a menu of four ticket and coupon lists and opens the matching activity for the entry
 * tapped. getView binds the header and the four text entries and routes all their clicks to
 * onClick. onClick then chooses the target by view id, and the promotion entry picks between two
 * activities based on ReleaseConfig.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.user.groupon.MyGrouponTicketsMainActivity;
import com.garravio.brinotra.user.preferential.MyPreferentialActivityV2;
import com.garravio.brinotra.user.preferential.MyPreferentialActivityV3;
import com.garravio.brinotra.user.sale.MySaleTicketsListActivity;
import com.garravio.brinotra.widget.header.Header;

public class RedPacket extends BaseActivity implements View.OnClickListener {

    private Header header;
    private TextView redPacketGroup;
    private TextView redPacketPromotion;
    private TextView redPacketActivity;
    private TextView redPacketSale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red_packet);
        getView();
    }

    private void getView() {
        header = (Header) findViewById(R.id.header);
        redPacketGroup = (TextView) findViewById(R.id.red_packet_group);
        redPacketPromotion = (TextView) findViewById(R.id.red_packet_promotion);
        redPacketActivity = (TextView) findViewById(R.id.red_packet_activity);
        redPacketSale = (TextView) findViewById(R.id.red_packet_sale);
        header.setHeaderText("我的红包");
        redPacketGroup.setOnClickListener(this);
        redPacketPromotion.setOnClickListener(this);
        redPacketActivity.setOnClickListener(this);
        redPacketSale.setOnClickListener(this);
        // The header's left click also goes to onClick, which finishes the activity when the
        // clicked view's id is new_back.
        header.setLeftClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.red_packet_group) {
            Intent intent = new Intent(this, MyGrouponTicketsMainActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.red_packet_promotion) {
            Intent intent;
            // isOldPreferential selects MyPreferentialActivityV2 with no extras; otherwise
            // MyPreferentialActivityV3 opens with "ct" set to 2.
            if (ReleaseConfig.isOldPreferential(this)) {
                intent = new Intent(this, MyPreferentialActivityV2.class);
            } else {
                intent = new Intent(this, MyPreferentialActivityV3.class);
                intent.putExtra("ct", 2);
            }
            startActivity(intent);
        } else if (v.getId() == R.id.red_packet_activity) {
            Intent intent = new Intent(this, MyPreferentialActivityV3.class);
            // The activity entry opens the same V3 screen as the promotion entry but passes "ct"
            // as 1, so the extra alone tells the two apart.
            intent.putExtra("ct", 1);
            startActivity(intent);
        } else if (v.getId() == R.id.red_packet_sale) {
            Intent intent = new Intent(this, MySaleTicketsListActivity.class);
            startActivity(intent);
        }

    }
}
