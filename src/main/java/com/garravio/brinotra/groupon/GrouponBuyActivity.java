/*
 * Runs the screen for buying a group-deal item or paying for an existing group-deal order.
 * onCreate creates the GrouponPay helper, binds the views, reads the launch extras in initData and
 * then asks the server for payment methods. With type 1 the values come from the intent, and
 * submit validates the buyer, posts a new order and opens its details screen. With type 2 the
 * order is loaded by oid through getConfirmpay and can be cancelled from the header. The Volley
 * callbacks run on the main thread and rewrite the shared fields price, number, oid, gid,
 * paymnetType and payJsonArray, and a successful payment leads through grouponRefreshStatus to the
 * order list.
 */
package com.garravio.brinotra.groupon;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.GrouponData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.pay.GrouponPay;
import com.garravio.brinotra.pay.PaymentUtil;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.groupon.MyGrouponDetailsActivityV2;
import com.garravio.brinotra.user.groupon.MyGrouponMainActivityV2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.BaiduPaymentWebView;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.PlusMinusBox;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrouponBuyActivity extends BaseActivity implements View.OnClickListener {
    private TextView nameText;
    private TextView priceText;
    private PlusMinusBox numberText;
    private RichTextView totlePriceText;
    private EditText phoneText;
    private EditText buyerText;
    private TextView submitText;
    private Header mHeader;
    private ImageButton add;
    private ImageButton remove;
    /**
     * Stays -1 until getPayList or onActivityResult picks a method and stores its "pt" value here.
     */
    private int paymnetType = -1;
    private GrouponPay grouponPay;
    /**
     * Stays 0 until initData reads the "sid" extra; getPayList runs after initData, so it posts
     * the launched value.
     */
    private int sid = 0;
    /**
     * 1 means a new purchase built from the intent and 2 means an existing order loaded by oid;
     * any other value skips both branches in initData.
     */
    private int type = 1;
    /**
     * Quantity used in the total price; the plus/minus callbacks update it, and getConfirmpay sets
     * it from the order's "bc".
     */
    private int number = 1;
    /**
     * Stays -1 for new purchases, so cancelOrder does nothing until type 2 or a getConfirmpay
     * response sets a positive id.
     */
    private int oid = -1;
    /**
     * Unit price; every total shown is this times number.
     */
    private double price;
    private LoadingView loadingpage;
    private int gid = -1;
    /**
     * Upper limit handed to the quantity box together with the starting value 1.
     */
    private int remainingQuantity;
    private String name;
    /**
     * Kept after getPayList so onActivityResult can pick a method again from the same list.
     */
    private JSONArray payJsonArray;
    LoadingDialog cancelDialog;
    private LoadingDialog submitDialog;
    /**
     * Result code returned to the caller after a cancel the server accepts.
     */
    public static int CENCELORDER = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.groupon_buy);
        /** 初始化支付 */
        grouponPay = new GrouponPay(this, new PaymentV2.IPaymentResultListener() {
            @Override
            public void paymentResult(int payType, boolean isPayOk, String oid) {
                Common.println("isPayOk:" + isPayOk + ":oid:" + oid);
                if (isPayOk) {
                    grouponRefreshStatus(oid);
                }
            }
        });
        // getView must run first because the listeners and initData use the views it binds;
        // getPayList comes after initData so the request carries the launched sid.
        getView();
        this.setOnClickListener();
        initData();
        getPayList();
    }

    private void getView() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText("支付订单");
        nameText = (TextView) findViewById(R.id.groupon_buy_name);
        priceText = (TextView) findViewById(R.id.groupon_buy_price);
        numberText = (PlusMinusBox) findViewById(R.id.groupon_buy_number);
        totlePriceText = (RichTextView) findViewById(R.id.groupon_buy_totle_price);
        phoneText = (EditText) findViewById(R.id.groupon_buy_phone_input);
        buyerText = (EditText) findViewById(R.id.groupon_buy_name_input);
        submitText = (TextView) findViewById(R.id.groupon_buy_submit);
        // The add and remove buttons sit inside the PlusMinusBox, so they are found in that view
        // and not in the activity layout.
        add = (ImageButton) numberText.findViewById(R.id.add);
        remove = (ImageButton) numberText.findViewById(R.id.remove);
        loadingpage = (LoadingView) findViewById(R.id.loadingpage);
        // Tapping the failed loading page sends the order request again.
        loadingpage.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getConfirmpay();
            }
        });
    }

    private void setOnClickListener() {
        mHeader.setLeftClickListener(this);
        add.setOnClickListener(this);
        remove.setOnClickListener(this);
        submitText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The header's left control is wired to this listener, so this id ends the screen without
        // any request.
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.remove) {
            // The box reports its new value, and the total is recomputed from it, for example a
            // price of 12.5 and a value of 3 show "37.5" followed by 元.
            numberText.remove(new PlusMinusBox.IPlusMinusBoxInfoListener() {

                @Override
                public void PlusMinusBoxInfo(int value) {
                    number = value;
                    double p = price * number;
                    totlePriceText.setText(R.dimen.size_14, new String[]{
                            "" + p, "元"
                    }, new int[]{
                            R.color.text_df380f, R.color.text_666666
                    });
                }
            });
        } else if (v.getId() == R.id.add) {
            // Same recalculation as for remove, run after the box raises its value.
            numberText.add(new PlusMinusBox.IPlusMinusBoxInfoListener() {

                @Override
                public void PlusMinusBoxInfo(int value) {
                    number = value;
                    double p = price * number;
                    totlePriceText.setText(R.dimen.size_14, new String[]{
                            "" + p, "元"
                    }, new int[]{
                            R.color.text_df380f, R.color.text_666666
                    });
                }
            });
        } else if (v.getId() == R.id.groupon_buy_submit) {
            // The action is logged before submit, so it is logged even when validation stops the
            // order.
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.GrouponOrderAdd,
                    getLocalClassName());
            submit();
        } else if (v.getId() == R.id.new_share) {
            // 取消订单
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.GrouponOrderCancel,
                    getLocalClassName());
            cancelOrder();
        }

    }

    private void submit() {
        // Checks run in a fixed order: phone, then name, then quantity, and the first failure
        // focuses its field or shows a toast and returns without a request.
        String buyerName = buyerText.getText().toString();
        String buyerPhone = phoneText.getText().toString();
        if (buyerPhone == null || buyerPhone.isEmpty()
                || (!new CheckParams(GrouponBuyActivity.this).isPhoneNumber(buyerPhone))) {
            phoneText.requestFocus();
            phoneText.setError("请输入手机号");
            return;
        }

        if (buyerName == null || buyerName.isEmpty()) {
            buyerText.requestFocus();
            buyerText.setError("请输入提货人姓名");
            return;
        }
        // A quantity of zero can only come from the plus/minus callbacks, since initData starts
        // the box at 1.
        if (number == 0) {
            Toast.makeText(GrouponBuyActivity.this, "请选择数量", Toast.LENGTH_LONG).show();
            return;
        }

        // Name and phone are saved before the request, so initData fills them in on the next visit
        // even if the order fails.
        GrouponData.setUserName(this, buyerName);
        GrouponData.setUserPhone(this, buyerPhone);
        // 开启dialog

        submitDialog = new LoadingDialog();
        // Cancelling the dialog only hides it; the request keeps running and its callbacks still
        // fire.
        submitDialog.progressDialogShow(GrouponBuyActivity.this, "处理中...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                submitDialog.progressDialogDismiss();
            }
        });

        Map<String, String> map = new HashMap<String, String>();
        map.put("gid", "" + gid);
        // The quantity is taken from the box text and not from the number field, so the two must
        // agree.
        map.put("c", numberText.getEditTextValue());
        map.put("un", buyerText.getText().toString());
        map.put("mb", phoneText.getText().toString());

        // On success with an order id, the details screen opens with firstpay set to true. This
        // screen stays open beneath it.
        WebAPI.getInstance(GrouponBuyActivity.this).requestPost(Constant.GROUPON_ORDER_SUBMIT, map,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        submitDialog.progressDialogDismiss();
                        Common.println("create order: " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int httpResult = CheckCallback.checkHttpResult(GrouponBuyActivity.this, jsonObject);
                            if (httpResult == 1) {
                                // This local oid hides the field, so the field keeps its old value
                                // after an order is created.
                                int oid = jsonObject.optInt("oid", -1);
                                if (oid != -1) {
                                    Intent intent = new Intent(GrouponBuyActivity.this, MyGrouponDetailsActivityV2.class);
                                    intent.putExtra("oid", oid);
                                    intent.putExtra("sid", sid);
                                    intent.putExtra("firstpay", true);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        submitDialog.progressDialogDismiss();
                    }
                });
    }

    /**
     * Posts the order id and only logs the response; nothing on the screen changes.
     */
    private void requestOrderInfo(int oid) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", "" + oid);
        WebAPI.getInstance(GrouponBuyActivity.this).requestPost(Constant.GET_GROUPON_MY_ORDER_V2, map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Common.println("tracer-getOrderInfo: " + result);

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    }
                });
    }

    /**
     * Takes the order id as a string straight from the payment callback.
     */
    public void grouponRefreshStatus(String oid) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", oid);
        WebAPI.getInstance(GrouponBuyActivity.this).requestPost(Constant.GROUPON_REFRESH_STATUS, map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            //判断连接网络的结果
                            int httpResult = CheckCallback.checkHttpResult(GrouponBuyActivity.this, jsonObject);
                            if (httpResult == 1) {
                                // A "gs" of 1 gives true and any other or missing value gives
                                // false; the result is passed on as "status" before this screen
                                // closes.
                                boolean status = (jsonObject.optInt("gs") == 1) ? true : false;
                                Intent intent = new Intent(GrouponBuyActivity.this, MyGrouponMainActivityV2.class);
                                intent.putExtra("status", status);
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    // Network errors are ignored, so the user stays on this screen after paying.
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    }
                });
    }

    private void getPayList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sid", "" + sid);
        // Sends the store id and a fixed "pt" of 3 with the request.
        map.put("pt", "" + 3);
        WebAPI.getInstance(GrouponBuyActivity.this).requestPost(Constant.GET_PAYTYPE, map,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {

                        Common.println(result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            //判断连接网络的结果
                            int httpResult = CheckCallback.checkHttpResult(GrouponBuyActivity.this, jsonObject);
                            if (httpResult == 1) {
                                payJsonArray = jsonObject.optJSONArray("d");
                                JSONObject payJsonObject;
                                // A single method is taken directly; with several, PaymentUtil
                                // chooses one. If "d" is absent, optJSONArray gives null and no
                                // method is taken.
                                if (payJsonArray == null) {
                                    payJsonObject = null;
                                } else if (payJsonArray.length() == 1) {
                                    payJsonObject = payJsonArray.optJSONObject(0);
                                } else {
                                    payJsonObject = PaymentUtil
                                            .getSelectPayment(GrouponBuyActivity.this, payJsonArray);
                                }
                                if (payJsonObject != null) {
                                    // Only the "pt" field of the chosen method is kept; the rest
                                    // of the object is dropped.
                                    paymnetType = payJsonObject.optInt("pt");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    }
                });
    }

    public void initData() {
        Intent intent = getIntent();
        // Missing int extras fall back to 0 for gid and sid, 0 for storeCount and 1 for type.
        gid = intent.getIntExtra("gid", 0);
        remainingQuantity = intent.getIntExtra("storeCount", 0);
        type = intent.getIntExtra("type", 1);
        // Even a type 2 launch must carry a parseable "price" string, or parsing throws here
        // before the order is loaded.
        price = Double.valueOf(intent.getStringExtra("price"));
        name = intent.getStringExtra("name");
        sid = intent.getIntExtra("sid", 0);
        Common.println("tracer-gid: " + gid + "---storeCount: " + remainingQuantity + "--type: " + type
                + "--price: " + price + "--name: " + name);
        // The quantity box starts at 1 and is capped by the remaining stock from the intent.
        numberText.setEditTextValue(1, remainingQuantity);

        if (type == 1) {
            // Parses the same extra again, so price does not change here.
            price = Double.parseDouble(intent.getStringExtra("price"));
            Common.println("number:" + number + "price" + price + ":phone:" + UserData.getUserPhone(this));
            nameText.setText(name);
            priceText.setText(price + "");
            totlePriceText.setText(R.dimen.size_14, new String[]{
                    "" + price, "元"
            }, new int[]{
                    R.color.text_df380f, R.color.text_666666
            });
        } else if (type == 2) {
            // A missing "oid" gives 0, and cancelOrder then does nothing because it needs a
            // positive id.
            oid = intent.getIntExtra("oid", 0);
            mHeader.setRightText("取消订单");
            mHeader.setRightClickListener(this);
            getConfirmpay();
        }
        // Prefills the buyer fields with the values submit last saved.
        buyerText.setText(GrouponData.getUserName(this));
        phoneText.setText(GrouponData.getUserPhone(this));
    }

    public void getConfirmpay() {
        // getView's retry handler also calls this method, so the loading state is set again on
        // each try.
        loadingpage.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", "" + oid);

        WebAPI.getInstance(GrouponBuyActivity.this).requestPost(Constant.PAY_CONFIRMPAY_V2,
                map, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        // The loading page is hidden on any response, including one the server
                        // marks as failed.
                        loadingpage.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            //判断连接网络的结果
                            int httpResult = CheckCallback.checkHttpResult(GrouponBuyActivity.this, jsonObject);
                            if (httpResult == 1) {
                                // If "d" is missing, the next line throws a NullPointerException,
                                // which the broad catch below absorbs, leaving the fields
                                // unchanged.
                                jsonObject = jsonObject.optJSONObject("d");
                                Common.println("" + jsonObject);
                                oid = jsonObject.optInt("oid");
                                gid = jsonObject.optInt("gid");
                                nameText.setText(jsonObject.optString("gn"));
                                // The server values replace the intent values: "gc" is the unit
                                // price, "bc" the quantity and "rc" the cap for the box.
                                price = jsonObject.optDouble("gc");
                                priceText.setText("" + price);
                                number = jsonObject.optInt("bc");
                                numberText.setEditTextValue(number, jsonObject.optInt("rc"));
                                // For example, gc 20 and bc 2 give a total shown as "40.0"
                                // followed by 元.
                                double total = price * number;
                                totlePriceText.setText(R.dimen.size_14, new String[]{
                                        "" + total, "元"
                                }, new int[]{
                                        R.color.text_df380f, R.color.text_666666
                                });
                            } else {
                                // When the server reports a failure, its message is shown on the
                                // loading page.
                                loadingpage.setMessage(CheckCallback.getMessage(GrouponBuyActivity.this,
                                        jsonObject));
                            }

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // A network error only stops the loading animation; the retry click
                        // handler set in getView can then request again.
                        loadingpage.setShowLoading(false);
                    }
                });
    }

    /**
     * 取消订单
     */
    public void cancelOrder() {
        // Only a positive order id sends a request, so new purchases and a missing "oid" extra do
        // nothing.
        if (oid > 0) {
            cancelDialog = new LoadingDialog();
            cancelDialog.progressDialogShow(GrouponBuyActivity.this, "处理中...",
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Closing the dialog does not stop the request; a late success still
                            // finishes the screen.
                            cancelDialog.progressDialogClose();
                        }
                    });

            Map<String, String> map = new HashMap<String, String>();
            map.put("oid", oid + "");

            WebAPI.getInstance(this).requestPost(Constant.PAY_CANCELORDER_V2, map,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            try {
                                // The dialog closes before parsing, so it also closes when the
                                // response is not valid JSON.
                                cancelDialog.progressDialogClose();
                                JSONObject jsonObject = new JSONObject(result);
                                //判断连接网络的结果
                                int httpResult = CheckCallback.checkHttpResult(GrouponBuyActivity.this,
                                        jsonObject);
                                if (httpResult == 1) {
                                    // The caller receives CENCELORDER only when the server accepts
                                    // the cancel; on failure this screen stays open.
                                    setResult(CENCELORDER);
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            cancelDialog.progressDialogClose();
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code alone decides the branch; requestCode is not checked.
        super.onActivityResult(requestCode, resultCode, data);
        // 2222: a payment method was selected
        if (resultCode == 2222) {
            // Chooses again from the list kept by getPayList; if that list was never loaded, the
            // choice is left to PaymentUtil with a null array.
            JSONObject payJsonObject = PaymentUtil.getSelectPayment(GrouponBuyActivity.this,
                    payJsonArray);
            if (payJsonObject != null) {
                paymnetType = payJsonObject.optInt("pt");
            }
        } else if (resultCode == BaiduPaymentWebView.BAI_DU_PAYMENT) {
            // A Baidu result with no data is ignored.
            if (data != null) {
                grouponPay.baiduPayResult(data);
            }
        } else if (data != null) {
            grouponPay.unionPayResult(data);
        }
    }

}
