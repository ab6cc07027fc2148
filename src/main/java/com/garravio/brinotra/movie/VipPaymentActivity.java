/*
 * Takes a movie order's id, price, cinema, sid and mb from the launching intent, loads the member
 * card's details from the server and pays the order from the card. getCardInfo stores the card
 * details in MovieData, and checkBalance reads them back to fill in the price lines, opening the
 * insufficient-balance screen when the card holds less than the price. A recharge comes back
 * through onActivityResult with its order id, and refreshCardInfo then asks the same endpoint
 * again until the balance covers the price. Submitting either pays through MoviePay or opens the
 * card web page, whose result leads to another submit or refresh.
 */
package com.garravio.brinotra.movie;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.MovieData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.pay.MoviePay;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.user.movie.MyMovieTicketsActivityV2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.VipPaymentWebViewActivity;
import com.garravio.brinotra.widget.LoadButton;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡支付
 */
public class VipPaymentActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout back;
    private TextView balance;
    private TextView payment;
    private TextView payment_balance;
    private LoadButton submit;
    private TextView text;
    private LoadButton test;

    private String oid;
    private String price;
    private int cinema_id;
    private int sid = -1;
    private String mb;

    private final int CARD_INFO = 0;
    private final int CARD_INFO_REFRESH = 2;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_vip_payment);
        // cinema_id and sid fall back to -1 when the extras are missing; price must be a numeric
        // string, since checkBalance and refreshCardInfo parse it with Float.parseFloat.
        cinema_id = getIntent().getIntExtra("cinema_id", -1);
        oid = getIntent().getStringExtra("oid");
        sid = getIntent().getIntExtra("sid", -1);
        price = getIntent().getStringExtra("price");
        mb = getIntent().getStringExtra("mb");

        // getViews must run first, because the click listeners and getCardInfo use the view fields
        // it fills, and getCardInfo uses mLoadingView at once.
        getViews();
        setOnClickListener();
        getCardInfo();
    }

    /**
     * Works from the balance stored in MovieData, not from a server reply, so callers store the
     * fresh balance before calling. Example: balance "80" and price "45.5" show ￥80.0, ￥45.5 and
     * (支付后余额:34.5); with balance "30" the insufficient-balance screen also opens.
     */
    private void checkBalance() {
        String b = MovieData.getMovieCardBalance(this);
        // Float.parseFloat throws on an empty or null balance, so the balance lines are only set
        // when a balance is stored.
        if (!TextUtils.isEmpty(b)) {
            balance.setText("￥"+Float.parseFloat(b));
        }
        payment.setText("￥"+price);
        if (!TextUtils.isEmpty(b)) {
            payment_balance.setText("(支付后余额:"+(Float.parseFloat(b) - Float.parseFloat(price))+")");
        }

        // The insufficient-balance screen is started with request code RECHARGE and hands back
        // that same result code after a recharge, which onActivityResult matches to start
        // refreshCardInfo.
        if (!TextUtils.isEmpty(b)
                &&Float.parseFloat(b) < Float.parseFloat(price)) {
            Intent intent = new Intent(this, VipPaymentInadequateActivity.class);
            intent.putExtra("balance", b);
            intent.putExtra("sid", sid);
            intent.putExtra("payment", ""+price);
            startActivityForResult(intent, VipPaymentRechargeActivity.RECHARGE);
        }
    }

    /**
     * Created anew by each refreshCardInfo call and closed in both its success and error
     * callbacks.
     */
    private LoadingDialog dialog;
    /**
     * Full-page loading view for getCardInfo; tapping it in its failed state calls getCardInfo
     * again.
     */
    private LoadingView mLoadingView;
    private void getViews(){
        back = (LinearLayout)findViewById(R.id.new_back);
        TextView leftText = (TextView) findViewById(R.id.left_text);
        leftText.setText("取消");
        leftText.setVisibility(View.VISIBLE);
        ImageView leftImg = (ImageView) findViewById(R.id.left_img);
        leftImg.setVisibility(View.GONE);
        balance = (TextView)findViewById(R.id.balance);
        payment = (TextView)findViewById(R.id.payment);
        payment_balance=(TextView)findViewById(R.id.payment_balance);
        submit = (LoadButton)findViewById(R.id.submit);
        text = (TextView)findViewById(R.id.text);
        test = (LoadButton)findViewById(R.id.test);
        text.setText("会员卡支付");
        // The test button appears only when Constant.getApi() is true; it opens the
        // insufficient-balance screen whatever the balance, with the same extras checkBalance
        // uses.
        if (Constant.getApi()) {
            test.setVisibility(View.VISIBLE);
        }else {
            test.setVisibility(View.GONE);
        }

        mLoadingView = (LoadingView)findViewById(R.id.loadingpage);
        mLoadingView.setShowLoading(true);
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getCardInfo();
            }
        });
    }

    private void setOnClickListener(){
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
        test.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        }else if (v.getId() == R.id.submit) {
            submit();
        }else if (v.getId() == R.id.test) {
            Intent intent = new Intent(this, VipPaymentInadequateActivity.class);
            intent.putExtra("balance", MovieData.getMovieCardBalance(this));
            intent.putExtra("sid", sid);
            intent.putExtra("payment", ""+price);
            startActivityForResult(intent, VipPaymentRechargeActivity.RECHARGE);
        }
    }

    /**
     * When checkMovieExpires returns true the order is paid from the card at once; otherwise the
     * card web page opens with request code 100, and a result from it that is not cancelled leads
     * back to submit or refreshCardInfo.
     */
    private void submit(){
        if (checkMovieExpires()) {
            vipCardCilema();
        }else {
            Intent intent = new Intent(this, VipPaymentWebViewActivity.class);
            intent.putExtra("cinema_id", cinema_id);
            intent.putExtra("sid", sid);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Returns true only when an expiry is stored and Common.checkTime gives a negative value for
     * it; no stored expiry, a zero or a positive result all give false.
     */
    private boolean checkMovieExpires(){
        boolean isExpires = false;

        if (!TextUtils.isEmpty(MovieData.getMovieExpires(this))) {
            int i = Common.checkTime(MovieData.getMovieExpires(this));
            if (i != 0) {
                if (i > 0) {
                    isExpires = false;
                }else {
                    isExpires = true;
                }
            }
        }
        return isExpires;
    }

    /**
     * Only a successful payment moves on: it opens the ticket list for the oid the callback
     * reports and closes this screen, while a failed one leaves the screen open.
     */
    private void vipCardCilema(){
        MoviePay moviePay = new MoviePay(this, new PaymentV2.IPaymentResultListener() {

            @Override
            public void paymentResult(int payType, boolean isPayOk, String oid) {
                if (isPayOk) {
                    Intent intent = new Intent(VipPaymentActivity.this, MyMovieTicketsActivityV2.class);
                    intent.putExtra("oid", oid);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // The ""+ concatenations turn a null extra into the text "null" instead of passing null.
        moviePay.vipPayment(""+oid, ""+price, ""+mb, MovieData.getMovieToken(this), 6);
    }

    /**
     * Posts sid and token to the card-info endpoint; the code from CheckCallback.checkHttpResult
     * picks the branch, and a code other than 1, -1 or -2 leaves the loading view as it is.
     */
    private void getCardInfo(){
        mLoadingView.setShowLoading(true);

        Map<String, String> map = new HashMap<String, String>();
        map.put("sid", ""+sid);
        map.put("t", MovieData.getMovieToken(this));

        WebAPI.getInstance(this).requestPost(Constant.CARD_INFO, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String str) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    int m = CheckCallback.checkHttpResult(VipPaymentActivity.this, jsonObject);
                    // The card values are saved before checkBalance because it reads the balance
                    // back from MovieData.
                    if (m == 1) {
                        mLoadingView.setVisibility(View.GONE);
                        MovieData.setMovieCardBalance(VipPaymentActivity.this, jsonObject.optString("b"));
                        MovieData.setMovieCardName(VipPaymentActivity.this, jsonObject.optString("c"));
                        MovieData.setMovieCardEvent(VipPaymentActivity.this, jsonObject.optString("p"));
                        checkBalance();
                    }else if (m == -1) {
                        // -1 puts the loading view in its failed state so the user can retry; -2
                        // shows the server's message on it.
                        mLoadingView.setShowLoading(false);
                    }else if (m == -2) {
                        mLoadingView.setMessage(CheckCallback.getMessage(VipPaymentActivity.this, jsonObject));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error is logged, and the loading view shows the retry option.
                Common.println("error:"+error.getMessage());
                mLoadingView.setShowLoading(false);
            }
        });
    }

    /**
     * Same card-info request as getCardInfo plus the recharge order id, with m read straight from
     * the reply instead of through CheckCallback. Example: price "45.5" and reply b "30" send the
     * request again, b "80" stores the card and reruns checkBalance; m 10110 opens the card web
     * page, whose result comes back here because isRefreshToken is set.
     */
    private void refreshCardInfo(){
        dialog = new LoadingDialog();
        dialog.progressDialogShow(this, "充值中...");
        Map<String, String> map = new HashMap<String, String>();
        map.put("sid", ""+sid);
        map.put("t", MovieData.getMovieToken(this));
        map.put("oid", recharge_oid);

        WebAPI.getInstance(this).requestPost(Constant.CARD_INFO, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String str) {
                try {
                    // Closed before parsing, so a reply that fails to parse still dismisses the
                    // dialog; each repeated call opens a new one.
                    dialog.progressDialogClose();
                    JSONObject jsonObject = new JSONObject(str);
                    // getInt throws JSONException when m is absent, which the catch below handles.
                    boolean isVerify = jsonObject.getInt("m") == 1 ? true : false;
                    if (isVerify) {
                        String b = jsonObject.optString("b");
                        // With m 1 but an empty balance nothing further happens.
                        if (!TextUtils.isEmpty(b)) {
                            if (Float.parseFloat(b) < Float.parseFloat(price)) {
                                // recharge not yet credited, query again
                                refreshCardInfo();
                            } else {
                                MovieData.setMovieCardBalance(VipPaymentActivity.this, jsonObject.optString("b"));
                                MovieData.setMovieCardName(VipPaymentActivity.this, jsonObject.optString("c"));
                                MovieData.setMovieCardEvent(VipPaymentActivity.this, jsonObject.optString("p"));
                                checkBalance();
                            }
                        }
                    }else {
                        if (jsonObject.getInt("m") == 10110) {
                            Intent intent = new Intent(VipPaymentActivity.this, VipPaymentWebViewActivity.class);
                            intent.putExtra("cinema_id", cinema_id);
                            intent.putExtra("sid", sid);
                            startActivityForResult(intent, 100);
                        }else {
                            mLoadingView.setShowLoading(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.progressDialogClose();
                Common.println("error:"+error.getMessage());
            }
        });
    }

    /**
     * The back key finishes the screen and is still passed on to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A RECHARGE result comes from the insufficient-balance screen, which passes on the recharge
     * screen's result with its recharge_oid. Setting isRefreshToken makes a later web page result
     * (request 100) refresh the card instead of submitting again.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        Common.println("data:"+data);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == VipPaymentRechargeActivity.RECHARGE) {
            if (data != null) {
                recharge_oid = data.getStringExtra("recharge_oid");
                Common.println("recharge_oid:"+recharge_oid);
                isRefreshToken = true;
                refreshCardInfo();
            }
        }else if (requestCode == 100 && resultCode != RESULT_CANCELED) {
            if (!isRefreshToken) {
                submit();
            }else {
                refreshCardInfo();
            }

        }
    }

    /**
     * recharge_oid is set only from a recharge result and is sent as oid by refreshCardInfo;
     * isRefreshToken is only ever set to true, so once a recharge returns it stays true for this
     * activity.
     */
    private String recharge_oid;
    private boolean isRefreshToken = false;

}
