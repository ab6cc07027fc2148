/*
 * Tells the user the card balance, read from MovieData, falls short of the order amount given in
 * the "payment" extra, and offers a recharge. The recharge button opens the recharge screen with
 * the sid and request code RECHARGE; when that screen finishes with the same result code, this one
 * hands the code and data on to its own caller and closes, so the paying screen receives the
 * recharge_oid.
 */
package com.garravio.brinotra.movie;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.MovieData;

public class VipPaymentInadequateActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout back;
    private TextView text;
    private TextView balanceText;
    private TextView paymentText;
    private TextView recharge;

    private String payment;
    private int sid = -1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_vip_payment_inadequate);
        payment = getIntent().getStringExtra("payment");
        // sid keeps -1 when the extra is absent.
        sid = getIntent().getIntExtra("sid", sid);
        getViews();
        setOnClickListener();
    }

    private void getViews(){
        back = (LinearLayout)findViewById(R.id.new_back);
        text = (TextView)findViewById(R.id.text);
        balanceText = (TextView)findViewById(R.id.balance);
        paymentText = (TextView)findViewById(R.id.payment);
        recharge = (TextView)findViewById(R.id.recharge);

        text.setText("会员卡支付 ");
        balanceText.setText("￥"+MovieData.getMovieCardBalance(this));
        paymentText.setText("￥"+payment);
    }

    private void setOnClickListener(){
        back.setOnClickListener(this);
        recharge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        }else if (v.getId() == R.id.recharge) {
            Intent intent = new Intent(this, VipPaymentRechargeActivity.class);
            intent.putExtra("sid", sid);
            startActivityForResult(intent, VipPaymentRechargeActivity.RECHARGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RECHARGE result is forwarded; leaving the recharge screen with back returns a
        // cancelled result and keeps this screen open.
        if (resultCode == VipPaymentRechargeActivity.RECHARGE) {
            setResult(VipPaymentRechargeActivity.RECHARGE, data);
            finish();
        }
    }

}
