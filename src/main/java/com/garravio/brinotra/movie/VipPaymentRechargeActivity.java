/*
 * Lets the user pick a recharge amount of 100, 300 or 500 for the member card and pay it with a
 * pay way listed by PayListFragment. Picking an amount highlights its tile and asks the fragment
 * for pay ways at that price; the fragment's callback keeps the recharge order id and hands the
 * order to PaymentV2.unionPay or aliPay. A UnionPay result arrives in onActivityResult, and a
 * successful one closes the screen with result code RECHARGE and the recharge_oid. getResult
 * handles a RECHARGE_CARD message by starting an MCUnionpay payment from the signed order it
 * carries.
 */
package com.garravio.brinotra.movie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.MovieData;
import com.garravio.brinotra.fragment.PayListFragment;
import com.garravio.brinotra.handler.HandlerFragmentActivity;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.brinotra.unionpay.MCUnionpay;
import com.brinotra.unionpay.info.OrderInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class VipPaymentRechargeActivity extends HandlerFragmentActivity implements View.OnClickListener{

    private LinearLayout back;
    private TextView text;
    private TextView balanceText;
    private TextView rechargeText;
    private TextView oneHundredText;
    private LinearLayout oneHundredLin;
    private LinearLayout threeHundredLin;
    private TextView threeHundredText;
    private LinearLayout fiveHundredLin;
    private TextView fiveHundredText;

    private LinearLayout payListLin;
    // 支付
    private PayListFragment payListFragment;

    private String recharge_oid;

    // 充值
    private final int RECHARGE_CARD = 0;

    /**
     * Read in onCreate before getView; setBackground paints unselected tiles GREY and the chosen
     * one RED.
     */
    int GREY;
    int RED;

    private int sid = -1;

    /**
     * Used by all three card screens as both request code and result code: this screen returns it
     * after a successful recharge and the insufficient-balance screen passes it on.
     */
    public static int RECHARGE = 300;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_vip_recharge);
        sid = getIntent().getIntExtra("sid", -1);
        GREY = getResources().getColor(R.color.grey_66_bg);
        RED = getResources().getColor(R.color.red_bg);
        getView();
        setOnClickListener();
        getPayListFragment();
    }

    private void getView(){
        balanceText = (TextView)findViewById(R.id.balance);
        rechargeText = (TextView)findViewById(R.id.recharge);
        oneHundredText = (TextView)findViewById(R.id.one_hundred);
        threeHundredText = (TextView)findViewById(R.id.three_hundred);
        fiveHundredText = (TextView)findViewById(R.id.five_hundred);
        oneHundredLin = (LinearLayout)findViewById(R.id.one_hundred_lin);
        threeHundredLin = (LinearLayout)findViewById(R.id.three_hundred_lin);
        fiveHundredLin = (LinearLayout)findViewById(R.id.five_hundred_lin);

        payListLin = (LinearLayout)findViewById(R.id.pay_list);
        back = (LinearLayout)findViewById(R.id.new_back);
        text = (TextView)findViewById(R.id.text);

        text.setText("会员卡充值");
        balanceText.setText(MovieData.getMovieCardBalance(this));
    }

    private void setOnClickListener(){
        back.setOnClickListener(this);
        oneHundredLin.setOnClickListener(this);
        threeHundredLin.setOnClickListener(this);
        fiveHundredLin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        }else if (v.getId() == R.id.one_hundred_lin) {
            setBackground(R.id.one_hundred_lin);
        }else if (v.getId() == R.id.three_hundred_lin) {
            setBackground(R.id.three_hundred_lin);
        }else if (v.getId() == R.id.five_hundred_lin) {
            setBackground(R.id.five_hundred_lin);
        }
    }

    /**
     * Resets all three tiles to GREY first so only one stays highlighted. Example: tapping
     * three_hundred_lin paints it RED, copies its label into rechargeText and requests pay ways
     * for "300"; an unknown id leaves every tile grey and requests nothing.
     */
    private void setBackground(int id){
        oneHundredLin.setBackgroundColor(GREY);
        oneHundredText.setTextColor(GREY);
        threeHundredLin.setBackgroundColor(GREY);
        threeHundredText.setTextColor(GREY);
        fiveHundredLin.setBackgroundColor(GREY);
        fiveHundredText.setTextColor(GREY);
        if (id == R.id.one_hundred_lin) {
            oneHundredLin.setBackgroundColor(RED);
            oneHundredText.setTextColor(RED);
            rechargeText.setText(oneHundredText.getText());
            getPayList("100");
        }else if (id == R.id.three_hundred_lin) {
            threeHundredLin.setBackgroundColor(RED);
            threeHundredText.setTextColor(RED);
            rechargeText.setText(threeHundredText.getText());
            getPayList("300");
        }else if (id == R.id.five_hundred_lin) {
            fiveHundredLin.setBackgroundColor(RED);
            fiveHundredText.setTextColor(RED);
            rechargeText.setText(fiveHundredText.getText());
            getPayList("500");
        }
    }

    /**
     * The fragment is created only once; on that first creation the "300" pay list is requested
     * from it before the transaction places it in the pay_list container under the tag "pay".
     */
    public void getPayListFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (payListFragment == null) {
            payListFragment = new PayListFragment();
            getPayList("300");
        }
        ft.replace(R.id.pay_list, payListFragment, "pay");
        ft.commit();
    }

    private void getPayList(String price){
        // sid is sent as text; the price and the other arguments go to PayListFragment.getPayList
        // as given.
        payListFragment.getPayList(""+sid,
                price, 1, 2, false,"-1", new PayListFragment.IPayTypeCallBackListener() {

                    @Override
                    public void payTypeCallBack(JSONObject jsonObject) {
                        // Runs when a pay way is chosen: pt 5 goes to unionPay, pt 2 to aliPay
                        // with a listener that does nothing here, and any other pt starts no
                        // payment.
                        PaymentV2 pay = new PaymentV2(VipPaymentRechargeActivity.this);
                        // Overwritten on each choice, so the id returned after payment is that of
                        // the last order picked.
                        recharge_oid = jsonObject.optString("oid");
                        int pt = jsonObject.optInt("pt");
                        if (pt == 5) {
                            pay.unionPay(jsonObject);
                        }else if (pt == 2){
                            pay.aliPay(new PaymentV2.IPaymentResultListener() {

                                @Override
                                public void paymentResult(int payType,
                                                          boolean isPayOk, String oid) {
                                }
                            }, jsonObject);
                        }
                    }
                });
    }


    @Override
    public void getResult(Message msg) {
        switch (msg.what) {
            case RECHARGE_CARD:
                try {
                    // The reply body travels in the message's "str" string.
                    JSONObject jsonObject = new JSONObject(msg.getData().getString("str"));
                    // With m 1 the signed order is paid; any other code is shown as a toast
                    // through CheckCallback.
                    boolean isVerify = jsonObject.getInt("m") == 1 ? true : false;
                    if (isVerify) {
                        String strSign = jsonObject.getString("sn");
                        String id = jsonObject.getString("no");
                        // recharge_oid is the recharge order the chosen pay way was handed
                        // (payTypeCallBack).
                        Common.println("recharge_oid:" + recharge_oid);
                        // ct is reformatted to yyyyMMddHHmmss for the merchant order time; no
                        // becomes the merchant order id and sn the signature handed to pay.
                        String time = Common.formatDateTime(jsonObject.getString("ct"), "yyyyMMddHHmmss");
                        MCUnionpay mcPay = new MCUnionpay();
                        OrderInfo orderModel = new OrderInfo();
                        orderModel.setMerchantOrderId(id);
                        orderModel.setMerchantOrderTime(time);
                        mcPay.pay(this, orderModel, strSign);
                    }else {
                        CheckCallback.Toast(this, jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // getByteArrayExtra keeps results without an xml array out of this branch; the same array
        // is then read through getExtras.
        if (data != null && data.getByteArrayExtra("xml") != null) {
            String errMsg = "";
            // The result extras hold a "xml" byte array here; a result without one is not
            // handled as a UnionPay callback.
            byte[] xml = data.getExtras().getByteArray("xml");
            try {
                // The bytes are decoded as UTF-8; this String constructor declares
                // UnsupportedEncodingException, which is only printed.
                String Sxml = new String(xml, "utf-8");
                MCUnionpay unionPay = new MCUnionpay();
                boolean payState = unionPay.payCallBackHelper(Sxml, errMsg);
                // Only a successful state sets the result and closes the screen; otherwise it
                // stays open for another try.
                if (payState) {
                    Intent intent = new Intent();
                    intent.putExtra("recharge_oid", recharge_oid);
                    setResult(RECHARGE, intent);
                    finish();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // super still runs afterwards so FragmentActivity can route results of requests started
        // from fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
