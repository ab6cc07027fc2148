/*
 * Runs a parking-fee checkout screen: it loads the car's parking record by plate number or
 * barcode, loads the available payment types, and lets the user pay either with money or with
 * member points. onCreate builds the ParkPay helper, finds the views (which also starts the
 * parking-record request), wires the click listeners and then requests the payment-type list. The
 * two responses fill the shared fields price, tip, memberState, totalScore, costScore,
 * paymentJsonArray and paymentTypeNumber. The submit handler reads those fields to choose a
 * payment call. A successful payment triggers an order-status refresh that opens the user's
 * payment list and closes this screen.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.ParkData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.pay.ParkPay;
import com.garravio.brinotra.pay.PayWayListView;
import com.garravio.brinotra.pay.PaymentListActivityV2;
import com.garravio.brinotra.pay.PaymentUtil;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.park.MyParkingPaymentListActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.BaiduPaymentWebView;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.switchbutton.SwitchButton;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingPaymentActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private Header mHeader;
    private SwitchButton mSwitchButton;
    private TextView msgText, submit,parkMyPark,parkMyParkName,approachTime,parkingTime,paymentTypeText;
    private PayWayListView payWayListView;
    private RichTextView richPrice,richReequiredToPay;
    private RelativeLayout wiperSwitchRel;
    private ParkPay mParkPayment;
    /**
     * paymentTypeNumber starts at -1 so that submit treats "no type chosen yet" as invalid,
     * because it only pays when the value is above zero. memberState defaults to 0, which the code
     * treats as non-member.
     */
    private int memberState,paymentTypeNumber = -1;
    /**
     * These are boxed Doubles that stay null until a record with "iv" equal to 1 has been parsed.
     * Code that compares them only runs on that member branch.
     */
    private Double costScore,totalScore;
    public LoadingView mLoadingView;
    /**
     * price stays empty until the record arrives, and submit returns early while it is empty. It
     * is later overwritten with the raw "fee" string, which is parsed with Float.parseFloat at
     * submit time.
     */
    private String parkNumber = "",price = "",barcode = "";
    private JSONArray paymentJsonArray;
    /**
     * This mirrors the points switch: true means submit takes the points path, false means the
     * money path.
     */
    private boolean checkState = false;
    /**
     * tip is filled only when the record carries a non-null "tip". When it is set, submit shows it
     * as a toast instead of paying.
     */
    private String tip = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.park_parking_payment);
        // Both extras may be absent. The parking-record request only sends the non-empty ones, and
        // submit uses barcode to choose between plate-based and barcode-based payment.
        parkNumber = getIntent().getStringExtra("parkNumber");
        barcode = getIntent().getStringExtra("barcode");
        // The listener ignores failed payments. Only a successful one leads to refreshStatus with
        // the returned order id.
        mParkPayment = new ParkPay(this, new PaymentV2.IPaymentResultListener() {
            @Override
            public void paymentResult(int payType, boolean isPayOk, String oid) {
                if (isPayOk){
                    refreshStatus(oid);
                }
            }
        });
        // This must run before setOnCilckListener, because the listeners attach to the views found
        // here. It also starts the first record fetch through getData.
        getViews();
        setOnCilckListener();
        getPayList();
    }

    /**
     * Posts the order id so the server can refresh the order state. When the server check returns
     * 1, it opens the parking payment list, sets result code 200 for the caller and finishes. On a
     * JSON or network error it only logs, so the user stays on this screen.
     */
    private void refreshStatus(String oid){
        Map<String, String> params = new HashMap<>();
        params.put("oid",oid);
        WebAPI.getInstance(this).requestPost(Constant.REFRESH_PARKORDER_STATUS, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (CheckCallback.checkHttpResult(ParkingPaymentActivity.this, jsonObject) == 1) {
                        Intent intent = new Intent(ParkingPaymentActivity.this,MyParkingPaymentListActivity.class);
                        startActivity(intent);
                        setResult(200);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    Common.println("error: " + error.getMessage());
                }
            }
        });
    }

    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText("停车缴费");
        mHeader.setLeftClickListener(this);
        wiperSwitchRel = (RelativeLayout) findViewById(R.id.wiper_switch_rel);
        mSwitchButton = (SwitchButton) findViewById(R.id.switch_button);
        // The switch starts off, matching checkState's default of false, so the first submit takes
        // the money path unless the user toggles it.
        mSwitchButton.setChecked(false);
        parkMyPark = (TextView) findViewById(R.id.park_my_park);
        parkMyParkName = (TextView) findViewById(R.id.park_my_park_name);
        approachTime = (TextView) findViewById(R.id.approach_time);
        parkingTime = (TextView) findViewById(R.id.parking_time);
        richPrice = (RichTextView) findViewById(R.id.rich_price);
        msgText = (TextView) findViewById(R.id.msg);
        paymentTypeText = (TextView) findViewById(R.id.payment_type);
        payWayListView = (PayWayListView) findViewById(R.id.my_sale_details_v2_pay_way_list_view);
        richReequiredToPay = (RichTextView) findViewById(R.id.rich_reequired_to_pay);
        submit = (TextView) findViewById(R.id.submit);
        // The points row is shown and the payment-type label is hidden. The label's click path to
        // the selection list is therefore only reachable if it is made visible elsewhere.
        wiperSwitchRel.setVisibility(View.VISIBLE);
        paymentTypeText.setVisibility(View.GONE);

        mLoadingView = (LoadingView) findViewById(R.id.loadingview);
        // Tapping the loading view's failure state repeats the same record request with the same
        // parkNumber and barcode.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        getData();
    }

    private void setOnCilckListener() {
        mSwitchButton.setOnCheckedChangeListener(this);
        wiperSwitchRel.setOnClickListener(this);
        paymentTypeText.setOnClickListener(this);
        submit.setOnClickListener(this);
        // The header's left and right clicks both go to onClick. Only the new_back id is handled
        // there as a close.
        mHeader.setRightClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.payment_type){
            // The selection list opens only after getPayList has stored the array, since it passes
            // the array as a string extra. Request code 2222 is sent, but onActivityResult matches
            // 2222 against the result code instead.
            if (paymentJsonArray!=null){
                Intent intent = new Intent(this,PaymentListActivityV2.class);
                intent.putExtra("data",paymentJsonArray.toString());
                startActivityForResult(intent,2222);
            }
        } else if (v.getId() == R.id.submit){
            // When the user is not logged in, the tap does nothing. The behaviour upload runs
            // before the empty-price check, so it is recorded even when no record has loaded.
            if (UserUtil.isLogin(this)){
                Common.println("checkState:"+checkState);
                Common.uploadBehavior(this.getApplicationContext(), UserActions.UserActionEnum.ParkPay,getLocalClassName());
                if (TextUtils.isEmpty(price)) return;
                if (!checkState){
                    // Money path: a positive price and a chosen type pay by plate number when
                    // there is no barcode, otherwise by barcode. For example, price "12.5" with
                    // type 3 and an empty barcode calls payment("12.5", parkNumber, 3).
                    if (Float.parseFloat(price)>0&&paymentTypeNumber>0)//现金支付
                    {
                        if (TextUtils.isEmpty(barcode))
                            mParkPayment.payment(price,parkNumber,paymentTypeNumber);
                        else
                            mParkPayment.barcodePayment(price,barcode,paymentTypeNumber);
                    } else {
                        // A server tip overrides the specific hints. With no tip, an unselected
                        // type (still -1) is reported first; only after that is a price such as
                        // "0" reported as not above zero.
                        if (!TextUtils.isEmpty(tip)) Toast.makeText(this, tip, Toast.LENGTH_LONG).show();
                        else  {
                            Common.println("paymentType = "+paymentTypeNumber);
                            if (paymentTypeNumber<=0){
                                Toast.makeText(this,"请选择一种支付方式",Toast.LENGTH_LONG).show();
                            } else if (Float.parseFloat(price)<=0){
                                Toast.makeText(this,"支付金额必须大于零",Toast.LENGTH_LONG).show();
                            }
                        }


                    }
                } else {//积分抵扣
                    // Points path: again the tip takes priority. Otherwise a positive price sends
                    // price, costScore and barcode to scorePayment; the plate number is not passed
                    // here.
                    if (!TextUtils.isEmpty(tip)) Toast.makeText(this, tip, Toast.LENGTH_LONG).show();
                    else if (Float.parseFloat(price)>0)
                        mParkPayment.scorePayment(""+price,""+costScore,barcode);
                    else  Toast.makeText(this,"支付金额必须大于零",Toast.LENGTH_LONG).show();

                }

            }
        } else if (v.getId() == R.id.wiper_switch_rel){
            Common.println(":::::::::::::::::::iv:"+memberState+":tb:"+totalScore+":b:"+costScore);
            // This row explains why points cannot be used. A member whose score is zero, or below
            // the cost, gets a dialog with both numbers. For example, costScore 200 with
            // totalScore 150 shows "200" and "150". A member with enough points gets no message,
            // and a non-member gets a toast.
            if (memberState==1){
                if (totalScore==0||costScore>totalScore)
                    new LoadingDialog().alertDialogCallback(ParkingPaymentActivity.this, "消息",
                            "很抱歉，本次缴费需花费" + costScore + "积分，您当前积分为" + totalScore + "。", "确定", new LoadingDialog.CallbackListener() {
                                @Override
                                public void callback(int type) {

                                }
                            });
            } else {
                Toast.makeText(this,"很抱歉，积分支付只适用于商场会员，您还未开通/绑定会员卡",Toast.LENGTH_LONG).show();
            }
        }
    }

    private void getPayList(){
        Map<String, String> params = new HashMap<>();
        // The list request sends sid "0" and pt "5" as fixed values.
        params.put("sid","0");
        params.put("pt","5");
        WebAPI.getInstance(this).requestPost(Constant.GET_PAYTYPE, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (CheckCallback.checkHttpResult(ParkingPaymentActivity.this, jsonObject) == 1) {
                        // The "d" array is kept for the separate selection screen and for
                        // PaymentUtil.getSelectPayment. The in-page list view reports the chosen
                        // type straight into paymentTypeNumber.
                        paymentJsonArray = jsonObject.optJSONArray("d");
                        Common.println("paymentJsonArray = "+paymentJsonArray);
                        payWayListView.initView(paymentJsonArray, new PayWayListView.PaymentTypeListener() {
                            @Override
                            public void onPaymentTypeListener(int paymentType) {
                                Common.println("paymentType = "+paymentType);
                                paymentTypeNumber = paymentType;
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    Common.println("error: " + error.getMessage());
                }
            }
        });
    }

    private void getData() {
        getDataByParkNumber();
    }

    private void getDataByParkNumber() {
        // The loading view is shown on each call, including retries. A successful response hides
        // it completely, while an error only turns its loading state off.
        mLoadingView.setShowLoading(true);
        Map<String, String> params = new HashMap<String, String>();
       // Each key is sent only when its value is non-empty, so the request may carry cph, barcode,
       // both or neither.
       if (!TextUtils.isEmpty(parkNumber))
        params.put("cph", parkNumber);
        if (!TextUtils.isEmpty(barcode))
            params.put("barcode", barcode);
        WebAPI.getInstance(this).requestPost(Constant.OARKING_PAYMENT, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println(response);
                mLoadingView.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = CheckCallback.checkHttpResult(ParkingPaymentActivity.this, jsonObject);
                    if (result == 1) {
                        // The plate number is saved only after the server returns 1, so a lookup
                        // that fails does not store it.
                        ParkData.setCarNumber(ParkingPaymentActivity.this,parkNumber);
                        JSONObject jo = jsonObject.optJSONObject("d");
                        parkMyPark.setText("我的停车信息       "+jo.optString("ftn")+":"+jo.optString("ftv"));
                        parkMyParkName.setText(jo.optString("n")+"停车场"+jo.optString("f")+" "+jo.optString("cwh"));
                        approachTime.setText("进场时间："+ Common.formatDateTime(jo.optString("it"),"yyyy-MM-dd  HH:mm"));
                        parkingTime.setText("停车时间："+ Common.minuteToHour(jo.optInt("pt")));
                        // The same "fee" string becomes the payable price and is shown both as the
                        // total and as the amount due. onCheckedChanged restores the amount-due
                        // line from price when points are switched off.
                        price = jo.optString("fee");
                        richPrice.setText(R.dimen.size_14, new String[] {
                                "总        价：", jo.optString("fee"), "元"
                        }, new int[] { R.color.text_333333, R.color.red_text, R.color.text_333333 });
                        richReequiredToPay.setText(R.dimen.size_14, new String[] {
                                "需支付：", jo.optString("fee"), "元"
                        }, new int[] { R.color.text_333333, R.color.red_text, R.color.text_333333 });
                        String msg = jo.optString("msg");
                        if (TextUtils.isEmpty(msg))
                            msgText.setVisibility(View.GONE);
                        else {
                            msgText.setVisibility(View.VISIBLE);
                            msgText.setText(msg);
                        }
                        wiperSwitchRel.setVisibility(View.VISIBLE);
                        memberState = jo.optInt("iv");
                        // The switch is enabled only for members with a non-zero balance that
                        // covers the cost. For example, tb 500 with b 200 enables it, while tb 100
                        // with b 200, or tb 0, disables it. Non-members always get a disabled
                        // switch.
                        if (memberState==1){
                            totalScore = jo.optDouble("tb");
                            costScore = jo.optDouble("b");
                            if (totalScore==0||costScore>totalScore)
                                mSwitchButton.setEnabled(false);
                            else mSwitchButton.setEnabled(true);
                        } else {
                            mSwitchButton.setEnabled(false);
                        }
                        Common.println(":::"+jsonObject.isNull(jsonObject.optString("tip")));
                        // tip is only assigned and never cleared, so a tip from an earlier
                        // response stays in effect after a retry.
                        if (!jo.isNull("tip"))
                            tip = jo.optString("tip");
                    } else {
                        // When the server check is not 1, the server's message is shown in the
                        // loading view, which stays visible.
                        mLoadingView.setMessage(CheckCallback.getMessage(ParkingPaymentActivity.this, jsonObject));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingView.setShowLoading(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 2222 means a selection was made in the list screen. The chosen entry is
        // looked up from the stored array, its "pn" becomes the label and its "pt" becomes the
        // payment type.
        if (resultCode == 2222){
            Common.println("onActivityResult:"+resultCode+":data:"+data);
            JSONObject payJsonObject = PaymentUtil.getSelectPayment(this,paymentJsonArray);
            paymentTypeText.setText(payJsonObject.optString("pn"));
            paymentTypeNumber = payJsonObject.optInt("pt");
        } else if (resultCode == BaiduPaymentWebView.BAI_DU_PAYMENT){
            if (data != null) {
                mParkPayment.baiduPayResult(data);
            }
        } else {
            if (data != null) {
                mParkPayment.unionPayResult(data);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checkState) {
        Common.println("checkState:"+checkState);
        this.checkState = checkState;
        if (checkState){
            richReequiredToPay.setText(R.dimen.size_14, new String[] {
                    "需抵扣：", ""+costScore, "积分"
            }, new int[] { R.color.text_333333, R.color.red_text, R.color.text_333333 });
        } else {
            richReequiredToPay.setText(R.dimen.size_14, new String[] {
                    "需支付：", price, "元"
            }, new int[] { R.color.text_333333, R.color.red_text, R.color.text_333333 });
        }
    }
}
