/*
 * Shows a refund request form for one order, loads the order's details and refund reason choices,
 * and submits the chosen reason, quantity and text. onCreate reads oid, num and type from the
 * Intent, binds the views and click handlers, then getData requests the details; setData fills the
 * title, warning, unit price and reason rows, and selectRefund stores the tapped reason in
 * refundId. A click on the new_share view checks the input, asks for confirmation, then refund
 * sends the request through orderRefund. On success a confirmation screen opens for a result, and
 * its REFUND_REASON result is passed back with oid before this screen closes.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.groupon.GrouponDetailsActivity;
import com.garravio.brinotra.sale.SaleDetailsActivityV3;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.PlusMinusBox;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRefundReasonActivityV2 extends BaseActivity implements View.OnClickListener{

    //view
    private Header mHeader;

    /**
     * The quantity row; getView makes it visible.
     */
    private View mNumberView;

    /**
     * Filled with the "t" text from the details response.
     */
    private TextView mWarnText;

    /**
     * Shows the "gn" name; tapping it opens the item's details screen chosen by type.
     */
    private TextView mTitleText;

    /**
     * Shows the unit price times num with a ￥ prefix, redrawn whenever the quantity changes.
     */
    private TextView mPriceText;

    private PlusMinusBox mNumBox;

    /**
     * Looked up inside the quantity box so this activity handles its clicks; see the add/remove
     * branch of onClick.
     */
    private ImageButton mAdd;

    private ImageButton mReduce;

    private LoadingView mLoadingView;

    /**
     * Holds one row per refund reason, and each row is tagged with its reason key "k".
     */
    private LinearLayout refundListLin;

    /**
     * Free-text reason, sent as "r"; it must not be empty when refundId is 9999.
     */
    private TextView refundText;

    /**
     * Used as the request code for the confirmation screen, as the result code checked in
     * onActivityResult, and as the result code handed back to the caller.
     */
    public static final int REFUND_REASON = 1000;
    /**
     * Order id from the Intent (0 if absent), sent as "oid" and returned to the caller.
     */
    private int oid;
    /**
     * Starts from the Intent's "num" (0 if absent), is replaced by the quantity box callback, and
     * is sent as "c".
     */
    private int num;             //订单数量

    /**
     * Set from "gid" in the details response; passed as "gid" or as "pid" depending on type.
     */
    private int gid;             //对应详情跳转的id

    /**
     * Written only by selectRefund, and sent as "rid".
     */
    private int refundId = -1;    //退款原因，-1为未选择，9999为其他

    /**
     * Parsed from the "up" string in the details response.
     */
    private float price = 0.0f;     //订单单价

    /**
     * Read from the Intent, 0 if absent; picks the details request, the submit path and the
     * details screen.
     */
    private int type = 0;        //0表示团购退款申请,1表示特卖退款申请
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_group_refund_reason);

        // The Intent values are read before getView, because getView seeds the quantity box with
        // num.
        oid = getIntent().getIntExtra("oid", 0);
        num = getIntent().getIntExtra("num", 0);

        type = getIntent().getIntExtra("type", 0);
        getView();

        setOnClickListener();

        // Runs after the views are bound, since setData writes into them.
        getData();
    }


    private void getView() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setRightText("申请退款");

        mHeader.setHeaderText("提交申请");

        refundListLin = (LinearLayout) findViewById(R.id.refund_list);

        mNumberView = findViewById(R.id.refund_number_layout);
        mNumberView.setVisibility(View.VISIBLE);

        mWarnText = (TextView) findViewById(R.id.warn);

        mTitleText = (TextView) findViewById(R.id.name);

        mPriceText = (TextView) findViewById(R.id.price);

        refundText = (TextView) findViewById(R.id.refund_text);

        mNumBox = (PlusMinusBox) findViewById(R.id.refund_number);
        // The quantity box ranges from 1 to num and starts at num, the count the price and the
        // refund use until it is changed. With num 0 the range is empty, and the displayed
        // price comes out as 0.
        mNumBox.setEditTextValue(num, num);

        // Both buttons belong to the quantity box, so they are found through mNumBox and not the
        // activity layout.
        mAdd = (ImageButton) mNumBox.findViewById(R.id.add);

        mReduce = (ImageButton) mNumBox.findViewById(R.id.remove);

        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        // A failed load can be retried by tapping the loading view, which repeats the details
        // request.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }
    private void setOnClickListener() {
        mHeader.setLeftClickListener(this);
        mHeader.setRightClickListener(this);

        mTitleText.setOnClickListener(this);
        mAdd.setOnClickListener(this);
        mReduce.setOnClickListener(this);
    }
    private void setRefundList(JSONArray jsonArray) {
        // Old rows are cleared first, so a reload does not add the reasons twice.
        refundListLin.removeAllViews();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            // Each entry is an object with key "k" and label "v"; a missing "k" reads as 0.
            View view = LayoutInflater.from(this).inflate(R.layout.my_group_refund_reason_item, null);
            TextView refundText = (TextView) view.findViewById(R.id.refund_text);
            ImageView refundImg = (ImageView) view.findViewById(R.id.refund_img);

            refundText.setText(jsonObject.optString("v"));
            // The row tag is read by the click handler and the image tag by selectRefund; both
            // carry the same key.
            refundImg.setTag(jsonObject.optInt("k"));
            view.setTag(jsonObject.optInt("k"));
            
            View line = view.findViewById(R.id.line);
            // The last row hides its divider; with 3 reasons that is the row at i == 2.
            if (i == jsonArray.length() - 1) {
                line.setVisibility(View.GONE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds an Integer, so toString and parseInt give back the reason key.
                    selectRefund(Integer.parseInt(v.getTag().toString()));
                }
            });
            refundListLin.addView(view);
        }
    }
    /**
     * The argument is a reason key taken from a row tag, not a row index. Every row is checked:
     * the row whose image tag matches is marked selected and its key stored in refundId, and all
     * others are cleared, so at most one reason shows as selected.
     */
    private void selectRefund(int position) {
        for (int i = 0; i < refundListLin.getChildCount(); i++) {
            ImageView refundImg = (ImageView) refundListLin.getChildAt(i).findViewById(R.id.refund_img);
            if (Integer.parseInt(refundImg.getTag().toString()) == position) {
                refundId = position;
                refundImg.setImageResource(R.drawable.btn_selected);
            } else {
                refundImg.setImageResource(R.drawable.btn_unselected);
            }
        }
    }
    private void setData(String result) {
        try {
            // The loading view is hidden before parsing starts.
            mLoadingView.setVisibility(View.GONE);
            JSONObject resultObject = new JSONObject(result);
            Common.println(result);
            // A result of 1 means success, and the payload is read from "d"; any other result
            // shows the server message in the loading view.
            if (CheckCallback.checkHttpResult(this, resultObject) == 1) {
                JSONObject jsonObject = resultObject.getJSONObject("d");
                gid = jsonObject.optInt("gid");
                mWarnText.setText(jsonObject.optString("t"));
                mTitleText.setText(jsonObject.optString("gn"));
                price = Float.valueOf(jsonObject.optString("up"));
                // For example, "up" of "12.5" with num 2 shows "￥25.0".
                mPriceText.setText("￥" + price * num);
                setRefundList(jsonObject.optJSONArray("rl"));
            } else {
                mLoadingView.setMessage(CheckCallback.getMessage(this, resultObject));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        // new_back closes the screen without submitting anything.
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.new_share) {
            // Checks run in this order: no reason selected, then reason 9999 with empty text; only
            // when both pass is the confirmation dialog shown.
            if (refundId == -1) {
                Toast.makeText(this, "请选择一种退款原因", Toast.LENGTH_SHORT).show();
            } else if (refundId == 9999 && TextUtils.isEmpty(refundText.getText().toString())) {
                Toast.makeText(this, "请输入退款原因", Toast.LENGTH_SHORT).show();
            } else {
                new LoadingDialog().alertDialogCallback(this, "提示",
                        "提交退款申请后团购券将被冻结，无法使用", "继续", "不退了", new LoadingDialog.CallbackListener() {
                            @Override
                            public void callback(int result) {
                                // Only a callback value of 1 submits; any other value leaves the
                                // form as it is.
                                if (result == 1) {
                                    refund();
                                }
                            }
                        });
            }

        } else if (v.getId() == R.id.name) {
            // type 0 opens the groupon details with gid as "gid"; type 1 opens the sale details
            // with the same value as "pid".
            if (type == 0) {
                Intent intent=new Intent(this, GrouponDetailsActivity.class);
                intent.putExtra("gid",gid);
                startActivity(intent);
            }else if (type == 1) {
                Intent intent=new Intent(this, SaleDetailsActivityV3.class);
                intent.putExtra("pid",gid);
                startActivity(intent);
            }

        } else if (R.id.add == v.getId()|| v.getId() == R.id.remove) {
            // Plus adds one and minus takes one away; the box's callback reports the new count.
            // The count and total are then recomputed. The float product is widened to double
            // only for display.
            PlusMinusBox.IPlusMinusBoxInfoListener listener = new PlusMinusBox.IPlusMinusBoxInfoListener() {

                @Override
                public void PlusMinusBoxInfo(int iValue) {
                    num = iValue;
                     // For example, price 12.5 with a new count of 3 shows "￥37.5".
                     Double dPrice = (double) (price * num);// 售价
                    mPriceText.setText("￥" + dPrice);
                }
            };
            // One listener is built per click and handed to add or remove, which report the new
            // count through it.
            if (v.getId() == R.id.add) {
                mNumBox.add(listener);
            } else {
                mNumBox.remove(listener);
            }
        }
    }

    private void getData() {
        // The loading view shows before any request is made.
        mLoadingView.setShowLoading(true);
        Map<String, String> params = new HashMap<String, String>();
        String url = "";
        // For type 0 the details are requested through getOrderRefundReason; the type 1 branch
        // only picks a URL.
        if (type == 0) {
            url=Constant.GET_ORDER_REFUND_REASON_DETAILS;
            getOrderRefundReason();
        } else if (type == 1) {
            url=Constant.GET_SALE_REFUND_REASON_DETAILS;
        }
    }

    private void getOrderRefundReason() {
        Map<String, String> params = new HashMap<String, String>();
        // The order id is the only parameter; a successful response goes to setData.
        params.put("oid", "" + oid);
        WebAPI.getInstance(this).requestPost(Constant.GET_ORDER_REFUND_REASON_DETAILS, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Common.println(s);
                setData(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    // 退款
    private void refund() {
        // For type 0 the request is sent by orderRefund, which builds its own parameter map from
        // the fields.
        Map<String, String> params = new HashMap<String, String>();
        params.put("r", refundText.getText().toString());
        params.put("rid", "" + refundId);
        if (type == 0) {
            orderRefund();
        } else if (type == 1) {
        }
    }

    private void orderRefund() {

        Common.println("oid: " + oid + "--Num: " + num + "--RefundId: " + refundId + "--Reason: " + refundText.getText().toString());

        // Sends order id, current quantity, reason key and free text; the text is sent even when a
        // listed reason was picked.
        Map<String, String> params = new HashMap<String, String>();
        params.put("oid", "" + oid);
        params.put("c", "" + num);
        params.put("rid", "" + refundId);
        params.put("r", refundText.getText().toString());

        // The user action is recorded before the request goes out, so it is logged whether or not
        // the refund succeeds.
        Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.GrouponRefundAdd, getLocalClassName());

        WebAPI.getInstance(this).requestPost(Constant.REFUND_FROM_ORDER, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Common.println("orderRefund: " + s);
                try {
                    JSONObject response = new JSONObject(s);
                    // On success the confirmation screen opens for a result; a failed result or a
                    // network error shows a "退款失败！" toast and keeps the form open.
                    if (CheckCallback.checkHttpResult(MyRefundReasonActivityV2.this, response) == 1) {
                        Intent intent = new Intent(
                                MyRefundReasonActivityV2.this,
                                MyRefundComfirmActivity.class);
                        startActivityForResult(intent, REFUND_REASON);
                    } else {
                        Toast.makeText(MyRefundReasonActivityV2.this,
                                "退款失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(MyRefundReasonActivityV2.this,
                        "退款失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code. A REFUND_REASON result returns
        // oid with the same code and closes this screen.
        if (resultCode == REFUND_REASON) {
            Intent intent = new Intent();
            intent.putExtra("oid", oid);
            setResult(REFUND_REASON,intent);
            finish();
        }
    }

}
